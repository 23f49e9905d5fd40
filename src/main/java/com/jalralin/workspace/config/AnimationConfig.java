/*
 * Stores the animation items of a project as a JSON array in configJson and reads them back as
 * AnimationItem objects. Items are built with the context and then filled from JSON by the adapted
 * Gson. For projects older than version 74, onUpgrade rewrites the media paths inside the stored
 * JSON tree through migratePath, before any items are read.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnimationConfig extends BaseProfileConfig {

    public AnimationConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Every AnimationItem read from configJson is first built with this config's context, and
        // then its JSON fields are filled in.
        gsonBuilder.registerTypeAdapter((Type) AnimationItem.class, new BaseInstanceCreator<AnimationItem>(context) {
            @Override
            public AnimationItem createInstance(Type type) {
                return new AnimationItem(context);
            }
        });
        return gsonBuilder.create();
    }

    /**
     * Ignores src and toVersion; only the version being upgraded from decides whether paths are
     * rewritten.
     */
    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {
        upgradeItems(fromVersion);
    }

    /**
     * 版本 74 之前的工程需要转换媒体路径
     * */
    private void upgradeItems(int fromVersion) {
        if (fromVersion < 74) {
            // configJson must hold a JSON array of item objects. A null result, as for a null
            // configJson, leaves configJson untouched.
            final JsonArray json = gson.fromJson(configJson, JsonArray.class);
            if (json != null) {
                for (int i = 0; i < json.size(); i++) {
                    fixPaths(json.get(i).getAsJsonObject());
                }
                // The rewritten tree replaces configJson, so later reads such as getAnimationItems
                // see the migrated paths.
                configJson = json.toString();
            }
        }
    }

    private void fixPaths(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JsonElement jsonElement = jsonObject.get("AI_4");
        JsonElement jArray = jsonObject.get("AI_3");

        if (jsonElement != null) {
            String str = jsonElement.getAsString();

            // Removing and re-adding puts the AI_4 key at the end of the object, with the migrated
            // path as its value.
            jsonObject.remove("AI_4");
            jsonObject.addProperty("AI_4", migratePath(str));
        }

        if (jArray != null) {
            JsonArray jsonArray = jArray.getAsJsonArray();

            int count = jsonArray.size();
            List<String> strings = new ArrayList<>();
            // Each pass reads and removes the current first element, so after count passes the
            // array is empty. For example, [x, y] gives strings [m(x), m(y)], which the next loop
            // appends back in the same order.
            for (int i = 0; i < count; i++) {
                String str = jsonArray.get(0).getAsString();

                String d = migratePath(str);

                strings.add(d);
                jsonArray.remove(0);
            }

            for (String str1 : strings) {
                jsonArray.add(str1);
            }
        }
    }

    public List<AnimationItem> getAnimationItems() {
        try {
            Type type = new TypeToken<List<AnimationItem>>() {
            }.getType();
            // Returns null when configJson is null, and also when parsing fails, after printing
            // the stack trace.
            return gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
