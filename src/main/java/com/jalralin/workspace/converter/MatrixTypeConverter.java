/*
 * Stores an android.graphics.Matrix in JSON as a flat array of its nine values and rebuilds a
 * Matrix from such an array.
 */
package com.jalralin.workspace.converter;

import android.graphics.Matrix;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MatrixTypeConverter implements JsonSerializer<Matrix>, JsonDeserializer<Matrix> {
    @Override
    public JsonElement serialize(Matrix src, Type typeOfSrc, JsonSerializationContext context) {
        // getValues fills nine values in row-major order, so the identity matrix serializes as
        // [1,0,0,0,1,0,0,0,1].
        float[] values = new float[9];
        src.getValues(values);
        int count = values.length;
        JsonArray floats = new JsonArray();
        for (int i = 0; i < count; i++) {
            floats.add(values[i]);
        }
        return floats;
    }

    @Override
    public Matrix deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Matrix mItemMatrix = new Matrix();
        JsonArray jsonArray = json.getAsJsonArray();
        // The array length comes from the JSON. setValues needs at least nine values and reads
        // only the first nine, so a shorter array makes it throw, and any extra entries are
        // ignored.
        float[] values = new float[jsonArray.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = jsonArray.get(i).getAsJsonPrimitive().getAsFloat();
        }
        mItemMatrix.setValues(values);
        return mItemMatrix;
    }
}
