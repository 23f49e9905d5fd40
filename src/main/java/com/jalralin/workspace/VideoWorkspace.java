/*
 * Video project workspace that keeps its profile JSON in a file whose path is held in preferences,
 * and rebuilds the editor from it. openWorkspace hands each profile section in turn to its shared
 * manager: media clips, audio, graphic items, track clips, records and effects. It then builds the
 * time mapping and trims open-ended text items. saveItemCount goes the other way: it has the
 * profile refresh itself and writes it as JSON. reset clears the stored path, draft info and item
 * count. The open status codes are the ones DraftProfileUtils turns into messages.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.adjust.ItemRestoreInfo;
import com.jalralin.bitmap.text.TextStyle;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AudioClipData;
import com.jalralin.instashot.data.EffectClipData;
import com.jalralin.instashot.data.MediaClipData;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.RecordClipData;
import com.jalralin.instashot.data.TrackClipData;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.ga.AnalyticsTracker;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.settings.AppSettings;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.workspace.config.VideoProjectProfile;

import java.util.List;

public class VideoWorkspace extends BaseWorkspace<VideoProjectProfile> {

    private FixedTimeToPxDiff fixedTimeToPxDiff;
    private MediaClipManager mediaClipManager;
    private AudioClipManager audioClipManager;
    private final AppClipManager appClipManager;
    private final RecordClipManager extraManager;
    private final FilterHelper filterHelper;

    /**
     * super runs first and calls the overridden hooks, so the fields below are still null during
     * those calls. The overrides use only mContext and preferences.
     */
    public VideoWorkspace(Context context) {
        super(context);

        fixedTimeToPxDiff = new FixedTimeToPxDiff(mContext);
        mediaClipManager = MediaClipManager.getInstance(mContext);
        audioClipManager = AudioClipManager.getInstance(mContext);

        appClipManager = AppClipManager.getInstance(mContext);
        extraManager = RecordClipManager.getInstance(mContext);
        filterHelper = FilterHelper.getInstance(mContext);
    }

    /**
     * 判断是否需要重置背景颜色到 -16777216 （黑色）
     * <p>
     * 影响版本：
     * <p>
     * mVersionCode < 85
     */
    private void resetBackgroundColor() {
        if (Preferences.getBackgroundColor(mContext) != -16777216) {
            Preferences.setBackgroundColor(mContext, -16777216);

            // Both entries are read back from the color just written, so the pair matches the
            // single color.
            Preferences.setBackgroundColors(mContext, new int[]{
                    Preferences.getBackgroundColor(mContext),
                    Preferences.getBackgroundColor(mContext)
            });
        }
    }

    /**
     * A text item ending at Long.MAX_VALUE is cut to end with the video. With a total of 10000 and
     * a start of 4000 the duration is 6000. A start past the end gets the layout minimum instead
     * of a negative duration.
     */
    private void updateUnboundedItems() {
        List<BaseItem> allTextItems = mItemManager.getTextItems();

        long videoDurationTimelineTime = mediaClipManager.getTotalDuration();
        for (int i = 0; i < allTextItems.size(); ++i) {
            BaseItem item = allTextItems.get(i);

            if (item.getEndTime() >= Long.MAX_VALUE) {
                long durationTime = Math.max(TimelineLayout.getMinDuration(),
                        videoDurationTimelineTime - item.startTime);

                item.setDuration(durationTime);
            }
        }
    }


    private void applyTextStyle() {
        // A null style leaves the saved text animation settings untouched.
        TextStyle textStyle = mProfile.textConfig.getTextProperties();

        if (textStyle != null) {
            AppSettings.saveTextAnimationProperty(mContext, textStyle);
        }
    }

    @Override
    public boolean saveItemCount() {
        // Stores the item count even when the profile can't be written afterwards.
        super.saveItemCount();

        try {
            // Writes the string from mHelper.toJson to the workspace file; otherwise the stored draft
            // and path are cleared.
            if (mProfile.restoreFromSettings(mContext)) {
                String text = mHelper.toJson(mProfile);
                FileUtils.writeStringToFile(mWorkspacePath, text);
            } else {
                // With the path cleared, the next getDefaultPath call creates a fresh timestamped
                // path.
                Preferences.setDraftInfo(mContext, null);
                Preferences.setWorkspacePath(mContext, null);

                return true;
            }

            // True both after writing and after clearing; only a thrown error returns false,
            // reported as code -5.
            return true;
        } catch(Throwable th) {
            th.printStackTrace();

            AnalyticsTracker.trackSaveWorkspace(true, -5);

            AppLogger.logErrorWithError(VideoWorkspace.class.getSimpleName(), "create Video workspace failed, occur exception", th);
            return false;
        }
    }

    @Override
    public String getDefaultPath() {
        // Creates and stores a timestamped path on first use, so later calls return the same path
        // until reset clears it.
        if (TextUtils.isEmpty(Preferences.getWorkspacePath(mContext))) {
            String path = DraftProfileUtils.getDefaultProfilePath(mContext);

            Preferences.setWorkspacePath(mContext, path);
        }

        return Preferences.getWorkspacePath(mContext);
    }

    @Override
    public String readConfigJson() {
        // A newly created path has no file yet; the base constructor checks the read result with
        // TextUtils.isEmpty.
        String path = getDefaultPath();
        if (path != null && path.length() > 0) {
            return FileUtils.readFileToString(path);
        }

        return null;
    }

    /**
     * Returns 1 on success, -1 when the media clip config is missing, -2 when a media clip path
     * check fails, and -6 on any exception. A failed audio path check is only logged.
     */
    @Override
    public int openWorkspace() {
        try {
            // VideoWorkspace 数据合法性检查
            if (mProfile.mediaClipConfig  == null || TextUtils.isEmpty(mProfile.mediaClipConfig.configJson)) {
                AppLogger.logError("VideoWorkspace", "Open video workspace failed: mMediaClipConfig == null || mConfigJson == null");
                AnalyticsTracker.trackOpenWorkspace(true, -1);

                return -1;
            }

            MediaClipData clipData = mProfile.mediaClipConfig.getMediaClipData();
            // Restored before the check because checkClipPaths works on the manager's restored
            // clips.
            mediaClipManager.restore(clipData);

            // Check the path of video
            if (!mediaClipManager.checkClipPaths(mContext)) {
                // Clears the stored path and draft info and writes -1, so isNeedRestoreFromGc then
                // returns false.
                reset();
                AppLogger.logError("VideoWorkspace", "Open video workspace failed, There is no need to restore the video scene: check media clips path failed");
                AnalyticsTracker.trackOpenWorkspace(true, -2);

                return -2;
            }

            AudioClipData audioClipData = mProfile.audioClipConfig.getAudioClipData();

            audioClipManager.restore(audioClipData);
            if (!audioClipManager.checkClipPaths()) {
                AppLogger.logError("VideoWorkspace", "Open audio clips failed, check audio clips path failed");
            }

            // Restore graphics items
            ItemRestoreInfo restoreInfo = new ItemRestoreInfo();
            restoreInfo.textItems = mProfile.textConfig.getTextItems();
            restoreInfo.emojiItems = mProfile.emojiConfig.getEmojiItems();
            restoreInfo.stickerItems = mProfile.stickerConfig.getStickerItems();
            restoreInfo.animationItems = mProfile.animationConfig.getAnimationItems();

            mItemManager.restoreItems(mContext, restoreInfo);
            mItemManager.setRestored(true);

            TrackClipData trackClipData = mProfile.trackClipConfig.toClipInfo();
            appClipManager.restore(trackClipData);

            RecordClipData recordClipData = mProfile.recordClipConfig.getRecordClipData();
            extraManager.restore(recordClipData);

            EffectClipData filterItems = mProfile.effectClipConfig.getEffectClipData();
            filterHelper.restore(filterItems);

            // 建立UI显示时间与时间轴时间的映射
            fixedTimeToPxDiff.buildMapping();

            // 更新无界文本的开始和结束时间
            updateUnboundedItems();
            // Runs after the text items are restored, so the saved style comes from the loaded
            // profile.
            applyTextStyle();
        } catch (Throwable th) {
            th.printStackTrace();
            AnalyticsTracker.trackOpenWorkspace(true, -6);

            AppLogger.logErrorWithError("VideoWorkspace", "Open video workspace occur exception", th);
            return -6;
        }

        AnalyticsTracker.trackOpenWorkspace(true, 1);

        return 1;
    }

    @Override
    public void reset() {
        // -1 is the "nothing recorded" value that isNeedRestoreFromGc checks for.
        Preferences.setItemCountForGc(mContext, -1);
        Preferences.setDraftInfo(this.mContext, null);
        Preferences.setWorkspacePath(mContext, null);
    }

    @Override
    public VideoProjectProfile createProfile() {
        return new VideoProjectProfile(mContext);
    }

    @Override
    protected void applyProfile(VideoProjectProfile profile, int preVersion, int curVersion) {
        super.applyProfile(profile, preVersion, curVersion);

        // Profiles saved before version 85 get the black background reset after the profile's own
        // upgrade. A saved version of 80 resets it; 85 or above doesn't.
        if (preVersion < 85) {
            resetBackgroundColor();
        }
    }
}
