/*
 * Extends the base project profile with video state: media, audio, track, record and effect
 * configs, each serialized under its own key. restoreFromSettings copies the live manager state
 * into these configs before saving. loadProfile parses saved JSON into a temporary profile and
 * copies its fields into this one, and onUpgrade then lets each config migrate its own data. The
 * Gson built here registers creators so that each nested config is constructed with the Context
 * when a profile is parsed.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.ga.AnalyticsTracker;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoProjectProfile extends BaseProjectProfile {
    /**
     * Field initializers run after super(context) returns, so the context they pass is the
     * inherited field's value at that point.
     */
    @SerializedName("MediaClipConfig")
    public MediaClipConfig mediaClipConfig = new MediaClipConfig(context);

    @SerializedName("AudioClipConfig")
    public AudioClipConfig audioClipConfig = new AudioClipConfig(context);

    @SerializedName("TrackClipConfig")
    public TrackClipConfig trackClipConfig = new TrackClipConfig(context);

    @SerializedName("RecordClipConfig")
    public RecordClipConfig recordClipConfig = new RecordClipConfig(context);

    @SerializedName("EffectClipConfig")
    public EffectClipConfig effectClipConfig = new EffectClipConfig(context);

    public VideoProjectProfile(Context context) {
        super(context);
    }

    private void deleteNicFiles(Context context) {
        // Deletes the files in the app cache directory whose names end in ".nic"; the filter looks
        // only at the file name.
        FileUtils.deleteFilesInDir(context, AppUtils.getCacheDir(context), (dir, name) -> name.endsWith(".nic"), false);
    }

    @Override
    protected Gson createGson(final Context context) {
        // super.createGson is called for its effect on gsonBuilder; the five creators below are
        // added to that builder, and a new Gson is built from it.
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(MediaClipConfig.class, new BaseInstanceCreator<MediaClipConfig>(context) {
            @Override
            public MediaClipConfig createInstance(Type type) {
                return new MediaClipConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(AudioClipConfig.class, new BaseInstanceCreator<AudioClipConfig>(context) {
            @Override
            public AudioClipConfig createInstance(Type type) {
                return new AudioClipConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(TrackClipConfig.class, new BaseInstanceCreator<TrackClipConfig>(context) {
            @Override
            public TrackClipConfig createInstance(Type type) {
                return new TrackClipConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter(RecordClipConfig.class, new BaseInstanceCreator<RecordClipConfig>(context) {
            @Override
            public RecordClipConfig createInstance(Type type) {
                return new RecordClipConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter(EffectClipConfig.class, new BaseInstanceCreator<EffectClipConfig>(context) {
            @Override
            public EffectClipConfig createInstance(Type type) {
                return new EffectClipConfig(context);
            }
        });
        return gsonBuilder.create();
    }

    @Override
    public boolean restoreFromSettings(Context context) {
        // The base state is restored first, even when this method later returns false because
        // there are no clips.
        super.restoreFromSettings(context);

        // Get media clips
        MediaClipManager mediaClipManager = MediaClipManager.getInstance(context);
        // With no media clips there is no project to save, so the method returns false before any
        // video config is touched.
        if (mediaClipManager.getClipCount() <= 0) {
            AppLogger.logError(VideoProjectProfile.class.getSimpleName(), "create video project profile failed, cancel import first video or other exception");
            return false;
        }
        mediaClipConfig.trimStart = mediaClipManager.getTrimStart();
        mediaClipConfig.trimEnd = mediaClipManager.getTrimEnd();
        mediaClipConfig.duration = mediaClipManager.getDuration();
        // positionMode is true only when the manager's mode equals 7; every other mode is stored
        // as false.
        mediaClipConfig.positionMode = mediaClipManager.getPositionMode() == 7;
        mediaClipConfig.configJson = gson.toJson(mediaClipManager.getClips());
        mediaClipConfig.muted = mediaClipManager.isMuted();

        // Get audio clips
        AudioClipManager audioClipManager = AudioClipManager.getInstance(context);
        audioClipConfig.configJson = gson.toJson(audioClipManager.getAudioClips());

        // Get cover
        List<String> mediaPaths = new ArrayList<>();
        // The cover list is read here, before coverConfig.configJson is replaced at the end of
        // this block.
        List<String> coversPaths = coverConfig.getCoverList();

        for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
            mediaPaths.add(mediaClipManager.getClip(i).getVideoClip().getPath());
        }

        if (coversPaths != null) {
            String draftDir = AppUtils.getDraftCoverDir(this.context);
            // Clip paths keep their order. Each cover that lies under the draft cover directory,
            // exists and is not already listed goes to the front: covers A then B with clips c1,
            // c2 give [B, A, c1, c2].
            for (String path : coversPaths) {
                if (path.startsWith(draftDir) && FileUtils.fileExists(path)) {
                    if (!mediaPaths.contains(path)) {
                        mediaPaths.add(0, path);
                    }
                }
            }
        }
        coverConfig.configJson = gson.toJson(mediaPaths);

        // Get track clip
        trackClipConfig.trackIndex = AppClipManager.getInstance(this.context).getTrackIndex();

        recordClipConfig.recordIndex = RecordClipManager.getInstance(context).getRecordIndex();

        // Get effect clips
        FilterHelper filterHelper = FilterHelper.getInstance(context);
        // Effects are taken from FilterHelper's current filters and serialized as they are.
        effectClipConfig.configJson = gson.toJson(filterHelper.getFilters(context));

        return true;
    }

    @Override
    public boolean loadProfile(Context context, String jsonStr) {
        VideoProjectProfile videoProjectProfile = null;
        try {
            // Parsing into a separate instance leaves this profile unchanged if the JSON fails to
            // parse; the failure is reported to analytics, logged, and the method returns false.
            videoProjectProfile = gson.fromJson(jsonStr, VideoProjectProfile.class);
        } catch (Throwable e) {
            e.printStackTrace();

            AnalyticsTracker.trackError(true, -3);
            AppLogger.logErrorWithError("VideoProjectProfile", "Open image profile occur exception", e);
        }

        if (videoProjectProfile == null) {
            return false;
        }

        // Copy the loaded values
        version = videoProjectProfile.version;
        coverConfig = videoProjectProfile.coverConfig;
        textConfig = videoProjectProfile.textConfig;
        emojiConfig = videoProjectProfile.emojiConfig;
        stickerConfig = videoProjectProfile.stickerConfig;
        animationConfig = videoProjectProfile.animationConfig;

        mediaClipConfig = videoProjectProfile.mediaClipConfig;
        audioClipConfig = videoProjectProfile.audioClipConfig;
        trackClipConfig = videoProjectProfile.trackClipConfig;

        recordClipConfig = videoProjectProfile.recordClipConfig;

        effectClipConfig = videoProjectProfile.effectClipConfig;

        enabledDrawWatermarkLeft = videoProjectProfile.enabledDrawWatermarkLeft;
        enabledDrawWatermarkLogo = videoProjectProfile.enabledDrawWatermarkLogo;
        return true;
    }

    public int getClipCount() {
        // Returns zero when mediaClipConfig is null.
        return mediaClipConfig != null ? mediaClipConfig.getClipCount() : 0;
    }

    @Override
    public void onUpgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        // The base profile upgrades first, then each video config in a fixed order, skipping any
        // that is null.
        super.onUpgrade(profile, oldVersion, newVersion);

        if (mediaClipConfig != null) {
            mediaClipConfig.onUpgrade(profile, oldVersion, newVersion);
        }

        if (audioClipConfig != null) {
            audioClipConfig.onUpgrade(profile, oldVersion, newVersion);
        }

        if (trackClipConfig != null) {
            trackClipConfig.onUpgrade(profile, oldVersion, newVersion);
        }

        if (recordClipConfig != null) {
            recordClipConfig.onUpgrade(profile, oldVersion, newVersion);
        }

        if (effectClipConfig != null) {
            effectClipConfig.onUpgrade(profile, oldVersion, newVersion);
        }

        // For profiles saved before version 49, leftover .nic cache files are removed, using this
        // profile's context field.
        if (oldVersion < 49) {
            deleteNicFiles(context);
        }
    }
}
