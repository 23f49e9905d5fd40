package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.UnsupportedItem;
import com.jalralin.settings.AppSettings;
import com.jalralin.adjust.ItemRestoreHelper;
import com.jalralin.adjust.ItemRestoreInfo;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;
import e.g.d.y.c_2;

import java.lang.reflect.Type;

/**
 * Top-level project profile. Each section config has its own serializer and is nested under its
 * serialized name.
 */
public abstract class BaseProjectProfile extends BaseProfileConfig {

    @c_2("Version")
    public int version;

    @c_2("EnabledDrawWatermarkLeft")
    public boolean enabledDrawWatermarkLeft = true;

    @c_2("EnabledDrawWatermarkLogo")
    public boolean enabledDrawWatermarkLogo = true;

    /**
     * Field initializers run after super(context), so the context field is already set here.
     * createGson has already run by this point.
     */
    @c_2("CoverConfig")
    public CoverConfig coverConfig = new CoverConfig(context);

    @c_2("TextConfig")
    public TextConfig textConfig = new TextConfig(context);

    @c_2("EmojiConfig")
    public EmojiConfig emojiConfig = new EmojiConfig(context);

    @c_2("StickerConfig")
    public StickerConfig stickerConfig = new StickerConfig(context);
    
    @c_2("AnimationConfig")
    public AnimationConfig animationConfig = new AnimationConfig(context);

    public BaseProjectProfile(Context context) {
        super(context);
    }

    /**
     * Creators for both profile types and for every nested config ensure that each deserialized
     * instance receives the context and builds its own serializer.
     */
    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) VideoProjectProfile.class, new BaseInstanceCreator<VideoProjectProfile>(context) {
            @Override
            public VideoProjectProfile a(Type type) {
                return new VideoProjectProfile(context);
            }
        });

        gsonBuilder.a((Type) ImageProjectProfile.class, new BaseInstanceCreator<ImageProjectProfile>(context) {
            @Override
            public ImageProjectProfile a(Type type) {
                return new ImageProjectProfile(context);
            }
        });

        gsonBuilder.a((Type) CoverConfig.class, new BaseInstanceCreator<CoverConfig>(context) {
            @Override
            public CoverConfig a(Type type) {
                return new CoverConfig(context);
            }
        });

        gsonBuilder.a((Type) TextConfig.class, new BaseInstanceCreator<TextConfig>(context) {
            @Override
            public TextConfig a(Type type) {
                return new TextConfig(context);
            }
        });

        gsonBuilder.a((Type) EmojiConfig.class, new BaseInstanceCreator<EmojiConfig>(context) {
            @Override
            public EmojiConfig a(Type type) {
                return new EmojiConfig(context);
            }
        });

        gsonBuilder.a((Type) StickerConfig.class, new BaseInstanceCreator<StickerConfig>(context) {
            @Override
            public StickerConfig a(Type type) {
                return new StickerConfig(context);
            }
        });

        gsonBuilder.a((Type) AnimationConfig.class, new BaseInstanceCreator<AnimationConfig>(context) {
            @Override
            public AnimationConfig a(Type type) {
                return new AnimationConfig(context);
            }
        });


        return gsonBuilder.a();
    }

    /**
     * Captures the current item state into each section's configJson and stamps the current app
     * version code.
     */
    public boolean restoreFromSettings(Context context) {
        ItemRestoreInfo info = ItemRestoreHelper.captureItemState(context);
        version = AppUtils.getVersionCode(context);

        textConfig.configJson = gson.a(info.textItems);

        // A text style stored in settings is applied on top, when one exists.
        TextStyle textProperty = AppSettings.getTextProperty(this.context);
        if (textProperty != null) {
            textConfig.setTextProperties(textProperty);
        }

        emojiConfig.configJson = gson.a(info.emojiItems);
        stickerConfig.configJson = gson.a(info.stickerItems);
        animationConfig.configJson = gson.a(info.animationItems);

        UnsupportedItem canvasInfo = info.canvasInfo;
        if (canvasInfo != null) {
            canvasInfo.isDrawWatermarkLeft();
            throw null;
        }
        enabledDrawWatermarkLeft = false;

        if (canvasInfo != null) {
            canvasInfo.isDrawWatermarkLogo();
            throw null;
        }
        enabledDrawWatermarkLogo = false;

        return true;
    }

    /**
     * from 以前 的version
     */
    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {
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
