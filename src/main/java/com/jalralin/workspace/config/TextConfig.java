/*
 * Keeps a profile's text items as a JSON array in configJson, plus one TextStyle stored under
 * TC_1. onUpgrade migrates old JSON in place in two steps: upgradeTextColor adds a default TI_9
 * style to older items and fills it from TI_2, then upgradeTextItems passes each TI_6 path through
 * migratePath. Each step parses configJson afresh and writes it back, so the second step sees the
 * first step's changes. getTextItems then builds TextItem objects through a Gson whose creator
 * supplies the Context.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TextConfig extends BaseProfileConfig {
    @SerializedName("TC_1")
    public TextStyle textProperties;

    public TextConfig(Context context) {
        super(context);
    }

    /**
     * Builds the TI_9 value added to old items: a reset TextStyle is serialized with this config's
     * Gson and parsed back into a tree, so it has the same keys a saved style would have.
     */
    private JsonElement createDefaultTextElement() {
        TextStyle textStyle = new TextStyle();
        textStyle.resetValues();
        return new JsonParser().parse(gson.toJson(textStyle));
    }

    public void setTextProperties(TextStyle textStyle) {
        // The clone is stored rather than the argument; if cloning throws, including for a null
        // argument, the exception is printed and the previous value stays.
        try {
            textProperties = (TextStyle) textStyle.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextStyle getTextProperties() {
        return textProperties;
    }

    private void upgradeTextItems(int oldVersion) {
        // Only profiles saved before version 74 are changed; by this point upgradeTextColor has
        // already rewritten configJson.
        if (oldVersion < 74) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement element = jsonArray.get(i);
                    JsonObject jsonObject = element.getAsJsonObject();
                    updateTextItem(jsonObject);
                }
                configJson = jsonArray.toString();
            }
        }
    }

    @Override
    protected Gson createGson(final Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(TextItem.class, new BaseInstanceCreator<TextItem>(context) {
            @Override
            public TextItem createInstance(Type type) {
                return new TextItem(context);
            }
        });
        return gsonBuilder.create();
    }

    @Override
    public void onUpgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        // A null configJson skips both upgrade steps; the case is logged as an error.
        if (configJson == null) {
            AppLogger.logError("TextConfig", "onUpgrade: mConfigJson is null");
            return;
        }
        // Order matters: each step re-reads configJson and writes it back, so upgradeTextItems
        // works on the output of upgradeTextColor.
        upgradeTextColor(oldVersion);

        upgradeTextItems(oldVersion);
    }

    public void upgradeTextColor(int oldVersion) {
        // Only profiles saved before version 37 are changed, and every array element is treated as
        // an object.
        if (oldVersion < 37) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement element = jsonArray.get(i);
                JsonObject jsonObject = element.getAsJsonObject();
                JsonElement textColorElement = jsonObject.get("TI_2");
                JsonElement gradientElement = jsonObject.get("TI_9");
                if (jsonObject.get("BOI_4") != null) {
                    jsonObject.remove("BOI_4");
                    // An existing BOI_4 is replaced by 25 dp converted to pixels for this context;
                    // an item without BOI_4 stays without it.
                    jsonObject.addProperty("BOI_4", DimensionUtils.dpToPx(context, 25.0f));
                }
                // Only items that lack TI_9 get the default style; items that already have one
                // keep it unchanged.
                if (gradientElement == null) {
                    jsonObject.add("TI_9", createDefaultTextElement());
                    if (jsonObject.get("TI_9") != null) {
                        if (jsonObject.get("TI_9").isJsonObject()) {
                            JsonArray jsonElements = jsonObject.get("TI_9").getAsJsonObject().get("TP_8").getAsJsonArray();
                            for (int index = 0; index < jsonElements.size(); index++) {
                                // Every TP_8 entry is overwritten with the item's TI_2 value, so a
                                // default style with three TP_8 entries ends up holding three
                                // copies of it.
                                jsonElements.set(index, textColorElement);
                            }
                        }
                    }
                }
            }
            configJson = jsonArray.toString();
            AppLogger.logError("TextConfig", "upgrade: textColor");
        }
    }

    private void updateTextItem(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JsonElement backgroundPicPath = jsonObject.get("TI_6");
        // Items without TI_6 are skipped; a present value is read as a string path and replaced by
        // what migratePath returns.
        if (backgroundPicPath != null) {
            String filePath = backgroundPicPath.getAsString();
            filePath = migratePath(filePath);

            jsonObject.remove("TI_6");
            jsonObject.addProperty("TI_6", filePath);
        }
    }

    public List<TextItem> getTextItems() {
        try {
            // Returns null when configJson is null or when parsing throws.
            return (List<TextItem>) gson.fromJson(configJson, new TypeToken<List<TextItem>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
