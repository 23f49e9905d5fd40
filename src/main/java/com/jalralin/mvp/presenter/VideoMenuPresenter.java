/*
 * Turns menu requests in the video editor into direct actions or fragment launches.
 * processSwitchMenuEvent pauses playback, finds the clip at the player position, writes its index
 * and the position into the request bundle, then switches on the request code. Some codes call the
 * ClipEditView data object or the view directly. Others choose a fragment class that is posted as
 * a sticky FragmentLaunchParams through EventBusUtils, and the private helpers post their own
 * launch events. The view, data, context, player and clip managers are inherited fields.
 */
package com.jalralin.mvp.presenter;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ThrottleUtils;
import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.RequestArgs;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.EffectWallFragment;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import pub.devrel.easypermissions.EasyPermissions;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoMenuPresenter extends ReceiverDelegate<EditActivityView, ClipEditView> {

    public VideoMenuPresenter(@NonNull Context context, @NonNull EditActivityView view, @NonNull ClipEditView data) {
        super(context, view, data);
    }

    /**
     * Any exception thrown on the way is caught, printed and sent to Crashlytics as a log message
     * rather than rethrown.
     */
    public void processSwitchMenuEvent(RequestArgs openArgs) {
        try {
            view.dismissPopups();
            if (!view.isReadyForMenu()) {
                view.resetMenu();
                return;
            }

            // Only codes 22, 10, 3, 18 and 9 set this; all other codes leave it null and end at
            // the tag == null log.
            Class tag = null;
            view.cancelPendingActions();
            // The position is read after the pause, so it is where the player stopped.
            videoPlayer.pause();

            long currentPosition = videoPlayer.getCurrentPosition();
            // The clip can be null; codes 22, 10 and 18 return early in that case.
            MediaClip clip = mediaClipManager.getClipAt(currentPosition);
            int selectedIndex = mediaClipManager.indexOf(clip);

            // 提取菜单码
            int menuCode = -1;
            // When shouldRun returns false, menuCode stays -1, no case matches, and the method
            // stops at the tag == null log.
            if ( openArgs != null && ThrottleUtils.shouldRun("sclick:button-click")) {
                menuCode = openArgs.getCode();
            }
            // This bundle is what codes 16, 6, 19 and the final generic launch hand to their
            // fragments.
            openArgs.getArgs().putInt("Key.Selected.Clip.Index", selectedIndex);
            openArgs.getArgs().putLong("Key.Player.Current.Position", currentPosition);
            view.hideItemEditing();
            view.hideBottomPanel();
            // This second check runs after the panels are hidden; it resets the menu but, unlike
            // the first check, does not return.
            if (!view.isReadyForMenu()) {
                view.resetMenu();
            }
            switch (menuCode) {
                case 21:
                    data.onClipReset();
                    break;
                case 15:
                    data.onClipUpdated(clip);
                    break;
                case 17:
                    data.onClipSelected(clip);
                    break;
                case 22:
                    if (clip == null) {
                        return;
                    }
                    if (clip.isImage()) {
                        AppUtils.showToastOnUiThread(view.getActivity(), context.getResources().getString(R.string.photo_not_adjust_volume));
                        break;
                    }
                    // Example: a clip at speed 10 gets the audio-loss toast and no volume screen,
                    // while one at 9.5 reaches the volume fragment.
                    if (clip.getSpeed() >= 10) {
                        AppUtils.showToastOnUiThread(view.getActivity(), context.getResources().getString(R.string.speed_exceeding_10x_loss_audio));
                        break;
                    }
                    tag = VideoVolumeFragment.class;
                    break;
                case 23:
                    openRecordAudio();
                    break;
                case 10:
                    if (clip == null) {
                        return;
                    }

                    tag = clip.isImage() ? ImageTrimFragment.class : VideoTrimFragment.class;
                    AppLogger.logError("VideoMenuDelegate", "MSG_SWITCH_TO_CUT, index:" + selectedIndex);
                    break;
                // The selection is cleared and the preview refreshed before the effect screen is
                // posted.
                case 24:
                    data.cancelSelection();
                    data.updatePreview();
                    openVideoEffect();
                    break;
                case 3:
                    tag = VideoFilterFragment.class;
                    break;
                case 18:
                    if (clip == null) {
                        return;
                    }

                    // For images, code 18 opens the same ImageTrimFragment as code 10.
                    tag = clip.isImage() ? ImageTrimFragment.class : VideoSpeedFragment.class;
                    break;
                case 9:
                    tag = VideoCropFragment.class;
                    break;
                case 16:
                    // Unlike the generic launch at the end, this launch uses the bottom slide
                    // animations.
                    openFragment(VideoRatioFragment.class, openArgs);
                    break;
                // Only toggles the menus; no fragment is launched.
                case 13:
                    view.showMainMenu(false);
                    view.showSubMenu(true);
                    view.showMenuBackButton(true);
                    break;
                case 6:
                    addText(openArgs);
                    break;
                case 19:
                    addSticker(openArgs);
                    break;
                case 25:
                    registerCloseDialogReceiver();
                    break;
            }

            // Only the tag-setting codes get past this point to the generic launch, which passes
            // openArgs' bundle.
            if (tag == null) {
                AppLogger.logError("VideoMenuDelegate", "processSwitchMenuEvent failed: tag == null");
                return;
            }
            // 开启界面
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(tag, openArgs.getArgs(), true));
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Without RECORD_AUDIO the view is asked to request it and nothing is launched; with it, the
     * record screen gets a null bundle, so it receives no clip index or position.
     */
    private void openRecordAudio() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
            view.requestRecordAudioPermission();
        } else {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoRecordFragment.class, null, R.anim.bottom_in, R.anim.bottom_out, true, true));
        }
    }

    /**
     * The effect screen gets no arguments, so it also receives no clip index or position.
     */
    private void openVideoEffect() {
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoEffectFragment.class, null, R.anim.bottom_in, R.anim.bottom_out, true, true));
    }

    // 添加文本
    private void addText(RequestArgs requestArgs) {
        // Returns silently while the player reports that it has started.
        if( videoPlayer.isStarted()) {
            return;
        }
        // canAddItem is asked with type 4 at the data object's current position; on refusal, a
        // toast is shown instead of the text screen.
        if (appClipManager.canAddItem(4, data.getCurrentPosition())) {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoTextFragment.class, requestArgs.getArgs(), true));
        } else {
            AppUtils.showToast(context, (CharSequence) view.getLocalizedResources().getString(R.string.can_not_add_item));
        }

    }

    // 添加贴纸
    private void addSticker(RequestArgs requestArgs) {
        if( videoPlayer.isStarted()) {
            return;
        }

        // The sticker screen gets the request's own bundle, now also holding the add type from
        // Preferences next to the clip index and position.
        Bundle bundle = requestArgs.getArgs();
        bundle.putInt("Key.Add.Type", Preferences.getAddType(context));
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoStickerFragment.class, bundle, true));
    }

    private void registerCloseDialogReceiver() {
        // A fresh bundle holds only the selected music index, so EffectWallFragment does not get
        // the values written into openArgs.
        int selectedMusicIndex = AudioClipManager.getInstance(context).getSelectedIndex();
        BundleBuilder builder = BundleBuilder.create();
        builder.putInt("Key.Selected.Music.Index", selectedMusicIndex);
        Bundle bundle = builder.build();
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(EffectWallFragment.class, bundle, true,true));
    }

    /**
     * Used by code 16; passes the request's bundle along with the bottom slide animations.
     */
    private void openFragment(Class fragment, RequestArgs requestArgs) {
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(fragment, requestArgs.getArgs(), R.anim.bottom_in, R.anim.bottom_out, true, true));
    }
}
