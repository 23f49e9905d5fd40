/*
 * The JSON profile of a whole project. It holds the version, watermark flags and the shared cover,
 * text, emoji, sticker and animation sections, and each section is its own BaseProfileConfig
 * serialized under its own key. createGson registers context creators for the two concrete profile
 * types and for every shared section, so Gson rebuilds them with this context. restoreFromSettings
 * fills the sections from the current editing state. onUpgrade passes version upgrades on to the
 * sections, and subclasses parse saved JSON in loadProfile.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.UnsupportedItem;
import com.jalralin.settings.AppSettings;
import com.jalralin.adjust.ItemRestoreHelper;
import com.jalralin.adjust.ItemRestoreInfo;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public abstract class BaseProjectProfile extends BaseProfileConfig {

    /**
     * App version code the profile was saved with; restoreFromSettings stamps the current one.
     */
    @SerializedName("Version")
    public int version;

    @SerializedName("EnabledDrawWatermarkLeft")
    public boolean enabledDrawWatermarkLeft = true;

    @SerializedName("EnabledDrawWatermarkLogo")
    public boolean enabledDrawWatermarkLogo = true;

    /**
     * These initializers run after the base constructor has set context, so each default section
     * gets the profile's context. Loading replaces them with the parsed sections.
     */
    @SerializedName("CoverConfig")
    public CoverConfig coverConfig = new CoverConfig(context);

    @SerializedName("TextConfig")
    public TextConfig textConfig = new TextConfig(context);

    @SerializedName("EmojiConfig")
    public EmojiConfig emojiConfig = new EmojiConfig(context);

    @SerializedName("StickerConfig")
    public StickerConfig stickerConfig = new StickerConfig(context);
    
    @SerializedName("AnimationConfig")
    public AnimationConfig animationConfig = new AnimationConfig(context);

    public BaseProjectProfile(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Top-level profiles are built through their context constructors, which also create
        // default sections; Gson then overwrites the fields found in the JSON.
        gsonBuilder.registerTypeAdapter((Type) VideoProjectProfile.class, new BaseInstanceCreator<VideoProjectProfile>(context) {
            @Override
            public VideoProjectProfile createInstance(Type type) {
                return new VideoProjectProfile(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) ImageProjectProfile.class, new BaseInstanceCreator<ImageProjectProfile>(context) {
            @Override
            public ImageProjectProfile createInstance(Type type) {
                return new ImageProjectProfile(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) CoverConfig.class, new BaseInstanceCreator<CoverConfig>(context) {
            @Override
            public CoverConfig createInstance(Type type) {
                return new CoverConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) TextConfig.class, new BaseInstanceCreator<TextConfig>(context) {
            @Override
            public TextConfig createInstance(Type type) {
                return new TextConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) EmojiConfig.class, new BaseInstanceCreator<EmojiConfig>(context) {
            @Override
            public EmojiConfig createInstance(Type type) {
                return new EmojiConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) StickerConfig.class, new BaseInstanceCreator<StickerConfig>(context) {
            @Override
            public StickerConfig createInstance(Type type) {
                return new StickerConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) AnimationConfig.class, new BaseInstanceCreator<AnimationConfig>(context) {
            @Override
            public AnimationConfig createInstance(Type type) {
                return new AnimationConfig(context);
            }
        });


        return gsonBuilder.create();
    }

    /**
     * Takes one snapshot of the current items and stores each kind as a JSON string in its
     * section. The result is always true.
     */
    public boolean restoreFromSettings(Context context) {
        ItemRestoreInfo info = ItemRestoreHelper.captureItemState(context);
        version = AppUtils.getVersionCode(context);

        textConfig.configJson = gson.toJson(info.textItems);

        // Reads the saved text style with the profile's own context, not the argument; a style is
        // passed to textConfig only when one exists.
        TextStyle textProperty = AppSettings.getTextProperty(this.context);
        if (textProperty != null) {
            textConfig.setTextProperties(textProperty);
        }

        emojiConfig.configJson = gson.toJson(info.emojiItems);
        stickerConfig.configJson = gson.toJson(info.stickerItems);
        animationConfig.configJson = gson.toJson(info.animationItems);

        UnsupportedItem canvasInfo = info.canvasInfo;
        // A missing canvas snapshot turns both watermark flags off.
        enabledDrawWatermarkLeft = canvasInfo != null && canvasInfo.isDrawWatermarkLeft();

        enabledDrawWatermarkLogo = canvasInfo != null && canvasInfo.isDrawWatermarkLogo();

        return true;
    }

    /**
     * from 以前 的version
     */
    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {
        // Only these four sections are upgraded here; coverConfig is not. The null checks skip
        // sections that loaded as null.
        if (textConfig != null) {
            textConfig.onUpgrade(src, fromVersion, toVersion);
        }

        if (emojiConfig != null) {
            emojiConfig.onUpgrade(src, fromVersion, toVersion);
        }

        if (stickerConfig != null) {
            stickerConfig.onUpgrade(src, fromVersion, toVersion);
        }

        if (animationConfig != null) {
            animationConfig.onUpgrade(src, fromVersion, toVersion);
        }
    }

    /**
     * 解析工程文件
     */
    abstract public boolean loadProfile(Context context, String jsonContent);

}
