/*
 * Works out which audio-menu entries can be used and sends a clicked entry to the screen it opens.
 * A click pauses the player and dismisses the menu, then branches on the item id. The
 * audio-selection and effect-wall branches first ask the timeline manager whether an item can be
 * added at the player's current position, then either post a sticky fragment-launch event or show
 * a can-not-add toast. The recording branch checks the audio-recording permission instead, and
 * asks the view to request it when it is missing.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.mvp.delegate.PresenterDelegate;
import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.EffectWallFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.widget.AudioPopupMenu;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class MainMenuPresenter extends PresenterDelegate {

    public MainMenuPresenter(@NonNull Context context, @NonNull EditActivityView view,
                             @NonNull PlaybackView playbackView) {
        super(context, view, playbackView);
    }

    /**
     * Boxes the varargs into a list so that contains() can be used; an empty call gives an empty
     * list.
     */
    private List<Integer> toIntegerList(int... ints) {
        List<Integer> list = new ArrayList<>(ints.length);
        for (int anInt : ints) {
            list.add(anInt);
        }
        return list;
    }

    /**
     * Returns one flag per entry of AudioPopupMenu.MENU_IDS, in that order: false where the id
     * appears among the given ids, true otherwise. With no arguments every flag is true, and
     * duplicate arguments change nothing. Example: if MENU_IDS held A, B, C and B were passed, the
     * result would be [true, false, true].
     */
    protected List<Boolean> buildMenuEnabledStates(int... unsupportedIdArray) {
        List<Integer> supportedArray = toIntegerList(AudioPopupMenu.MENU_IDS);
        List<Integer> unsupportedArray = toIntegerList(unsupportedIdArray);
        List<Boolean> selectItems = new ArrayList<>();
        for (int i = 0; i < supportedArray.size(); i++) {
            selectItems.add(!unsupportedArray.contains(supportedArray.get(i)));
        }
        return selectItems;
    }


    public List<Boolean> registerCloseDialogReceiver() {
        // When nothing can be added at the playhead every id is passed as unsupported, so all
        // entries are disabled; otherwise all are enabled.
        if (!timelineManager.canAddItem(2, player.getCurrentPosition())) {
            return buildMenuEnabledStates(AudioPopupMenu.MENU_IDS);
        }

        return buildMenuEnabledStates();
    }

    private void openEffectWall() {
        if (timelineManager.canAddItem(2, player.getCurrentPosition())) {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(EffectWallFragment.class, null, true, true));
        } else {
            AppUtils.showToast(context, (CharSequence) view.getLocalizedResources().getString(R.string.can_not_add_item));
        }
    }

    private void openAudioSelection() {
        if (timelineManager.canAddItem(2, player.getCurrentPosition())) {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(AudioSelectionFragment.class, null, true, true));
        } else {
            AppUtils.showToast(context, (CharSequence) view.getLocalizedResources().getString(R.string.can_not_add_item));
        }
    }

    private void openVideoRecord() {
        // When the permission is missing, only the view's permission request runs and no fragment
        // is posted by this call.
        if (!EasyPermissions.hasPermissions(this.context, "android.permission.RECORD_AUDIO")) {
            view.requestRecordAudioPermission();
        } else {
            EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(VideoRecordFragment.class, null, R.anim.bottom_in, R.anim.bottom_out, true, true));
        }
    }

    /**
     * The pause and the dismissal happen before the branch, so they also take effect for ids that
     * none of the branches below match.
     */
    public void onMenuItemClick(MenuItem menuItem) {
        player.pause();
        view.dismissAudioMenu();
        if (menuItem.getMenuId() == 13) {
            openAudioSelection();
        } else if (menuItem.getMenuId() == 25) {
            openEffectWall();
        } else if (menuItem.getMenuId() == 23) {
            openVideoRecord();
        }
    }
}
