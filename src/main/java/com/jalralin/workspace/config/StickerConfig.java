/*
 * Keeps a profile's sticker list as a JSON string in configJson and builds StickerItem objects
 * from it on demand. The Gson here has a creator that constructs each StickerItem with the
 * Context. onUpgrade rewrites the stored JSON in place, so items read after it carry SI_1 values
 * already passed through migratePath.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StickerConfig extends BaseProfileConfig {
    public StickerConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(final Context context) {
        // super.createGson is called only for its effect on gsonBuilder; its returned Gson is
        // dropped and a new one is built below, after the StickerItem creator is added.
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(StickerItem.class, new BaseInstanceCreator<StickerItem>(context) {
            @Override
            public StickerItem createInstance(Type type) {
                return new StickerItem(context);
            }
        });
        return gsonBuilder.create();
    }

    @Override
    public void onUpgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        upgradeStickers(oldVersion);
    }

    private void upgradeStickers(int oldVersion) {
        // Only profiles saved before version 74 are rewritten; a null parse result leaves
        // configJson as it was.
        if (oldVersion < 74) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    updateStickerItem(jsonObject);
                }
                configJson = jsonArray.toString();
            }
        }
    }

    private void updateStickerItem(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Items without SI_1 are left untouched; a present value is read as a string and replaced
        // by what migratePath returns.
        JsonElement locationInfo = jsonObject.get("SI_1");
        if (locationInfo != null) {
            String filePath = locationInfo.getAsString();
            jsonObject.remove("SI_1");
            jsonObject.addProperty("SI_1", migratePath(filePath));
        }
    }

    public List<StickerItem> getStickerItems() {
        try {
            // Returns null both when configJson is null and when parsing throws, so callers must
            // handle null.
            return (List<StickerItem>) gson.fromJson(configJson, new TypeToken<List<StickerItem>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
