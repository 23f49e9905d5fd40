/*
 * The editor activity lays the preview, play controls, clip strip, item tracks and menus out, and
 * turns every button and menu tap into a call on VideoEditPresenter2 or one of the presenters it
 * hands out. The presenters drive the screen back through the EditActivityView methods below. They
 * open screens by posting sticky FragmentLaunchParams, which onEvent adds to a container. Two menu
 * states are kept apart: currentMenu is a bit set the presenters read and write, while
 * secondaryMenu records which menu row is shown in the main menu's place. Back unwinds in a fixed
 * order: the top screen, then the back stack, then the audio menu, then the shown secondary menu,
 * and only then the save-draft question.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.event.ItemIndexPair;
import com.jalralin.event.RequestArgs;
import com.jalralin.event.SelectionExitEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.instashot.videoengine.SaveParams;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.delegate.ReceiverDelegate;
import com.jalralin.mvp.presenter.GraphicItemPresenter;
import com.jalralin.mvp.presenter.VideoEditPresenter2;
import com.jalralin.instashot.fragment.VideoResultFragment;
import com.jalralin.instashot.widget.AudioSecondaryMenuRv;
import com.jalralin.instashot.widget.StickerSecondaryMenuRv;
import com.jalralin.instashot.widget.TextSecondaryMenuRv;
import com.jalralin.instashot.widget.VideoSizeMenu;
import com.jalralin.mvp.view.EditActivityView;
import com.jalralin.track.TrackLayoutRv;
import com.jalralin.track.layouts.TimelinePanel;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.RationalFullConfig;
import pub.devrel.easypermissions.RationalFullFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The editor: the preview with the items over it, the time and play button, the clip timeline,
 * the track panel and the main menu. Every editing screen opens over it, in R.id.bottom_layout or
 * R.id.full_screen_layout, from the FragmentLaunchParams the presenters post. Back closes the top
 * screen first; on the editor itself it offers to save the draft and returns to the home screen.
 * Menu values (getCurrentMenu / hideMenus) are bits: 2 audio, 4 text, 8 sticker, 32 effect,
 * 128 record.
 */
public class VideoEditActivity extends AbstractMvpActivity<EditActivityView, VideoEditPresenter2>
        implements EditActivityView, EasyPermissions.PermissionCallbacks {

    /**
     * This class name is used three ways: to instantiate the gallery, as its tag and as its
     * back-stack name. That lets showVideoSelection find a gallery that is already open.
     */
    private static final String GALLERY_FRAGMENT = "com.jalralin.gallery.fragments.VideoSelectionFragment";

    /**
     * The main menu's entries and the menu codes VideoMenuPresenter switches on.
     */
    private static final int[] MENU_VIEW_IDS = {R.id.menu_trim, R.id.menu_speed, R.id.menu_volume,
            R.id.menu_crop, R.id.menu_ratio, R.id.menu_filter, R.id.menu_effect, R.id.menu_music,
            R.id.menu_text, R.id.menu_sticker};
    /**
     * Parallel to MENU_VIEW_IDS: the code at index i belongs to the view at index i. onCreate
     * walks MENU_VIEW_IDS and reads MENU_CODES at the same index, so both arrays need the same
     * length. getTabCount reports this length.
     */
    private static final int[] MENU_CODES = {10, 18, 22, 9, 16, 3, 24, 13, 6, 19};
    /** The audio menu (music's sub menu), in the order of AudioPopupMenu.MENU_IDS. */
    private static final int[] AUDIO_MENU_VIEW_IDS = {R.id.audio_menu_music, R.id.audio_menu_effects, R.id.audio_menu_record};
    /**
     * The menu of the clip selected on the strip and the ids VideoSecondaryMenuPresenter switches on
     * (35 trim, 37 split, 38 speed, 41 volume, 33 crop, 34 rotate, 39 copy, 40 delete, 42 sort).
     */
    private static final int[] CLIP_MENU_VIEW_IDS = {R.id.clip_menu_trim, R.id.clip_menu_split, R.id.clip_menu_speed,
            R.id.clip_menu_volume, R.id.clip_menu_crop, R.id.clip_menu_rotate, R.id.clip_menu_copy,
            R.id.clip_menu_delete, R.id.clip_menu_sort};
    /**
     * Parallel to CLIP_MENU_VIEW_IDS. showMenuEntries matches these ids against the ids a caller
     * wants shown, and selectClip passes this whole array, so every clip entry appears.
     */
    private static final int[] CLIP_MENU_IDS = {35, 37, 38, 41, 33, 34, 39, 40, 42};
    /** The selected item's menu, one entry per id of TextSecondaryMenuRv.MENU_LIST; a sticker shows its own subset. */
    private static final int[] ITEM_MENU_VIEW_IDS = {R.id.item_menu_edit, R.id.item_menu_font, R.id.item_menu_color,
            R.id.item_menu_animation, R.id.item_menu_adjust, R.id.item_menu_split, R.id.item_menu_copy,
            R.id.item_menu_delete};
    /**
     * The value is 1, which shares no bit with 2, 4 or 8. The masks in hideMenus and
     * clearSelection therefore never close the clip menu; only cancelClipSelection and Back do.
     */
    private static final int CLIP_MENU = 1;

    /**
     * Bits as in the class comment. setMenuMode, setTabSelected, setSelectedTab,
     * updateSecondaryMenu and showAudioPanel replace the whole value, while the hide methods clear
     * single bits.
     */
    private int currentMenu;
    /**
     * Set just before the presenter saves a draft from the Back dialog, so isDraftSaving answers
     * true during that save. showMainScreen clears it.
     */
    private boolean draftSaving;
    private boolean interactive = true;
    /**
     * Set through setRecordMode; hideMenus clears it whenever the audio menu is closed.
     */
    private boolean voiceRecording;
    /**
     * Index of the clip whose menu is shown, or -1 when none is. isClipSelected and
     * getSelectedClipIndex read it.
     */
    private int selectedClipIndex = -1;
    /** The menu shown in place of the main menu: CLIP_MENU, 2 an audio clip's, 4 a text's or 8 a sticker's menu, 0 none. */
    private int secondaryMenu;
    /**
     * Taken from updateSecondaryMenu when a text or sticker menu opens. It stays null until then,
     * and onItemMenuClick ignores taps while it is null.
     */
    private GraphicItemPresenter itemMenuPresenter;
    /** The item menu goes once no item is selected, e.g. when the selected item is removed. */
    private final com.jalralin.bitmap.NoOpListener itemSelectionListener = new com.jalralin.bitmap.NoOpListener() {
        @Override
        public void onItemRemoved(com.jalralin.instashot.videoengine.VideoClip item) {
            // clearSelection closes the item menu only if GraphicItemManager reports no selected
            // item, so removing an item that was not selected leaves the menu open.
            clearSelection();
        }

        @Override
        public void onClipDeselected(com.jalralin.instashot.videoengine.VideoClip item) {
            clearSelection();
        }
    };
    /**
     * The dialog Back last opened. dismissSaveDialog closes it and forgets it; onDestroy only
     * closes it, so the activity does not leave its window behind.
     */
    private AlertDialog saveDialog;

    @Override
    protected VideoEditPresenter2 createPresenter(@NonNull EditActivityView view) {
        return new VideoEditPresenter2(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every listener below calls into the presenter, so without one nothing is wired and the
        // editor stays inert.
        if (presenter == null) {
            return;
        }
        findViewById(R.id.btn_edit_play).setOnClickListener(v -> presenter.onPlayPauseClick());
        findViewById(R.id.btn_edit_full_screen).setOnClickListener(v -> presenter.showFullScreenPreview());
        findViewById(R.id.btn_edit_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_edit_help).setOnClickListener(v -> presenter.showHelp());
        // The size menu gets the current output ratio and the project's total duration, and calls
        // saveVideo with the choice. showRetrySave reopens it by clicking this button.
        findViewById(R.id.btn_edit_save).setOnClickListener(v -> new VideoSizeMenu(this, v, presenter.getOutputRatio(),
                MediaClipManager.getInstance(this).getTotalDuration(), presenter::saveVideo).show());
        findViewById(R.id.menu_add_clip).setOnClickListener(v -> presenter.addClip());
        for (int i = 0; i < MENU_VIEW_IDS.length; i++) {
            // A per-iteration final copy, because the lambda cannot capture the changing loop
            // index.
            final int code = MENU_CODES[i];
            findViewById(MENU_VIEW_IDS[i]).setOnClickListener(v ->
                    presenter.handleMenuRequest(this, new RequestArgs(code)));
        }
        for (int i = 0; i < AUDIO_MENU_VIEW_IDS.length; i++) {
            // The id comes from AudioPopupMenu.MENU_IDS at the same index, so that array must list
            // its ids in the order of AUDIO_MENU_VIEW_IDS and hold at least as many.
            final int id = com.jalralin.instashot.widget.AudioPopupMenu.MENU_IDS[i];
            findViewById(AUDIO_MENU_VIEW_IDS[i]).setOnClickListener(v ->
                    presenter.getMainMenuPresenter().onMenuItemClick(new com.jalralin.instashot.adapter.MenuItem(id, 0, 0)));
        }
        for (int i = 0; i < CLIP_MENU_VIEW_IDS.length; i++) {
            final int id = CLIP_MENU_IDS[i];
            // Goes through onClipMenuClick rather than straight to the presenter, so that a
            // deletion can also clear the selection.
            findViewById(CLIP_MENU_VIEW_IDS[i]).setOnClickListener(v -> onClipMenuClick(id));
        }
        for (int i = 0; i < ITEM_MENU_VIEW_IDS.length; i++) {
            // TextSecondaryMenuRv.MENU_LIST is read at the view's index, so its first eight ids
            // must match ITEM_MENU_VIEW_IDS in order. A sticker's list then shows a subset by id
            // match in showMenuEntries.
            final int id = TextSecondaryMenuRv.MENU_LIST[i];
            findViewById(ITEM_MENU_VIEW_IDS[i]).setOnClickListener(v -> onItemMenuClick(v, id));
        }
        // Paired with unregisterListener in onDestroy, so the manager stops calling into this
        // activity once it is gone.
        GraphicItemManager.getInstance(this).registerListener(itemSelectionListener);
        ItemView itemView = findViewById(R.id.item_view);
        itemView.setItemListener(presenter.getItemViewListener());
        getTimelineSeekBar().addTimelineListener(presenter.getSeekBarListener());
        TrackLayoutRv trackLayout = findViewById(R.id.track_layout);
        trackLayout.setTrackLayoutListener(presenter.getTrackLayoutListener());
        trackLayout.initAdapter(getTimelineSeekBar());
        TimelinePanel timelinePanel = findViewById(R.id.timeline_panel);
        timelinePanel.bindTimeline(getTimelineSeekBar(), presenter.getTimelineEventListener(), presenter.getTimelineMarker());
        // Fires after every layout pass. Comparing the new width and height with the old ones
        // reacts only to real size changes, for example 1080x1500 shrinking to 1080x900 when a
        // screen opens below.
        findViewById(R.id.video_view_layout).addOnLayoutChangeListener((area, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (r - l != oldR - oldL || b - t != oldB - oldT) {
                // Posted so that resizing and scaling the canvas happens after the current layout
                // pass instead of inside it.
                area.post(() -> onPreviewAreaLaidOut(area));
            }
        });

        // Sticky launches posted before the editor existed are delivered on registering.
        EventBusUtils.getInstance().registerSafely(this);
        // Loads the project from the launching intent, or from the saved state after a recreation.
        presenter.handleIntent(getIntent(), savedInstanceState);
        updateTotalTimeText(TimeFormatUtils.formatClipTime(presenter.getPosition()));
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no launch is delivered while the activity is being torn down.
        EventBusUtils.getInstance().unregisterSafely(this);
        GraphicItemManager.getInstance(this).unregisterListener(itemSelectionListener);
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // The result's Uri is passed separately, and is null when the result carried no
            // intent.
            presenter.processActivityResult(this, requestCode, resultCode, data, data != null ? data.getData() : null);
        }
    }

    /**
     * Opens a screen the presenters asked for: into params.containerId, with its animations, on
     * the back stack under its class name when asked, in the place of the timeline and menus when
     * it asks for full screen. A screen already shown is not added again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(FragmentLaunchParams params) {
        // Removed before the checks below, so a launch that is dropped here is also not delivered
        // again on a later registration, for example after a recreation.
        EventBus.getDefault().removeStickyEvent(params);
        // A finishing activity adds no screens, since the transaction would outlive it.
        if (params.targetClass == null || isFinishing()) {
            return;
        }
        // The class name doubles as the fragment tag and as the back-stack name.
        String tag = params.targetClass.getName();
        FragmentManager fm = getSupportFragmentManager();
        if (FragmentFactory.getFragmentFromManager(fm, params.targetClass) != null) {
            return;
        }
        // Built by class name through the manager's FragmentFactory. The arguments are set before
        // the add, so the screen sees them from its first callback.
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), tag);
        fragment.setArguments(params.args);
        // The pop animations repeat the enter and exit ones, so Back plays the same transition in
        // reverse order.
        FragmentTransaction transaction = fm.beginTransaction()
                .setCustomAnimations(params.enterAnim, params.exitAnim, params.enterAnim, params.exitAnim)
                .add(params.containerId, fragment, tag);
        if (params.addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Allows a launch after the state was saved instead of throwing; such a transaction can be
        // lost on recreation.
        transaction.commitAllowingStateLoss();
        if (params.fullScreen && fragment instanceof VideoMvpFragment) {
            // Runs the add at once so the fragment is attached before setFullScreen is called on
            // it.
            fm.executePendingTransactions();
            ((VideoMvpFragment<?, ?>) fragment).setFullScreen(true);
        }
    }

    /**
     * "Use" in the music or sound effect screen: the presenter puts the clip on the timeline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemIndexPair event) {
        // The presenter places the chosen music or effect clip on the timeline.
        presenter.addAudioClip(event);
    }

    /** The gallery that Add opened over the editor has closed: its menu, hidden by Add, comes back. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectionExitEvent event) {
        showEditPanel();
    }

    /**
     * The top screen first (it may consume Back itself); with none left, the draft is saved on
     * request and the home screen returns.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Walks from the most recently added fragment down. Only the first visible CommonFragment
        // is asked; if it declines, the break means lower fragments are not asked.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof CommonFragment && fragment.isVisible()) {
                if (((CommonFragment) fragment).interceptBackPressed()) {
                    return;
                }
                break;
            }
        }
        // An entry on the back stack is popped synchronously, so the screen is gone before this
        // method returns.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            return;
        }
        // The audio menu closes before any secondary menu, matching the order in which they open.
        if (findViewById(R.id.audio_menu).getVisibility() == View.VISIBLE) {
            dismissAudioMenu();
            return;
        }
        // Each secondary menu undoes its own selection: the strip's clip for CLIP_MENU, the audio
        // clip for 2, and the item selection for 4 or 8. Then the main menu returns.
        if (secondaryMenu != 0) {
            if (secondaryMenu == CLIP_MENU) {
                cancelClipSelection();
            } else if (secondaryMenu == 2) {
                presenter.deselectAudio();
                dismissAudioMenu();
            } else {
                presenter.clearItemSelection();
            }
            showSecondaryMenu(0, null, null);
            return;
        }
        // Without a presenter there is no project to save, so the default Back finishes the
        // activity.
        if (presenter == null) {
            super.onBackPressed();
            return;
        }
        // Playback stops before the question is asked.
        presenter.pause();
        // An empty project has nothing to save, so the home screen returns without a dialog.
        if (MediaClipManager.getInstance(this).size() <= 0) {
            showMainScreen();
            return;
        }
        saveDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.editor_save_draft_title)
                .setPositiveButton(R.string.editor_save, (dialog, which) -> {
                    // Set before saveDraft, so the presenter can already see the save in progress
                    // through isDraftSaving.
                    draftSaving = true;
                    presenter.saveDraft(this);
                })
                .setNegativeButton(R.string.editor_discard, (dialog, which) -> showMainScreen())
                .show();
    }

    /**
     * The gallery added clips at clipIndex: the timeline and the player take them, and the
     * playhead goes to clipPosition in that clip.
     */
    public void restorePlayer(int clipIndex, long clipPosition) {
        if (presenter == null) {
            return;
        }
        // The presenter reloads the player from the clip list first, and only then seeks into the
        // given clip.
        presenter.restoreVideoState();
        presenter.setPlaybackPosition(clipIndex, clipPosition, true, true);
        updateTotalTimeText(TimeFormatUtils.formatClipTime(presenter.getPosition()));
    }

    /** Selects the track item picked in TrackDialogFragment. */
    public void selectTrackView(com.jalralin.track.TrackView trackView) {
        presenter.setTrackView(trackView);
    }

    /** A tap in the clip menu; a deleted clip takes the selection with it. */
    private void onClipMenuClick(int menuId) {
        // The clip count is compared before and after the tap. A drop means a clip was deleted,
        // for example 3 clips becoming 2, so the selected index may no longer name a clip and the
        // selection is cancelled. A copy raises the count and keeps the selection.
        int count = getClipCount();
        presenter.getVideoSecondaryMenuPresenter().onMenuItemClick(new com.jalralin.instashot.adapter.MenuItem(menuId, 0, 0));
        if (getClipCount() < count) {
            cancelClipSelection();
        }
    }

    /** A tap on an enabled entry of the item menu; a deleted item takes the menu with it. */
    private void onItemMenuClick(View entry, int menuId) {
        // A disabled entry does nothing. clearSelection still runs after every tap, and closes the
        // menu only when the tap left no item selected.
        if (entry.isEnabled() && itemMenuPresenter != null) {
            itemMenuPresenter.onSecondaryMenuClick(new com.jalralin.instashot.adapter.MenuItem(menuId, 0, 0));
        }
        clearSelection();
    }

    private void cancelClipSelection() {
        // Both the stored index and the strip's mark are reset. Only the clip menu is closed, so
        // an audio or item menu that is showing stays.
        selectedClipIndex = -1;
        getTimelineSeekBar().setSelectIndex(-1);
        if (secondaryMenu == CLIP_MENU) {
            showSecondaryMenu(0, null, null);
        }
    }

    /**
     * Shows the entries of the clip and item menus whose ids are in menuIds, in place of the main
     * menu, each enabled by its flag in states (all when null); type 0 brings the main menu back.
     */
    private void showSecondaryMenu(int type, int[] menuIds, List<Boolean> states) {
        // Both entry groups are filtered with the same id list. Type 2 only shows the audio clip
        // menu, so called with null ids it hides every clip and item entry.
        secondaryMenu = type;
        showMenuEntries(CLIP_MENU_VIEW_IDS, CLIP_MENU_IDS, menuIds, states);
        showMenuEntries(ITEM_MENU_VIEW_IDS, TextSecondaryMenuRv.MENU_LIST, menuIds, states);
        // Types 1, 4 and 8 show R.id.secondary_menu, type 2 shows the audio clip menu, and any
        // non-zero type hides the main menu's row.
        findViewById(R.id.secondary_menu).setVisibility(type != 0 && type != 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.audio_secondary_menu).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ((View) findViewById(R.id.main_menu).getParent()).setVisibility(type != 0 ? View.GONE : View.VISIBLE);
    }

    private void showMenuEntries(int[] viewIds, int[] ids, int[] shownIds, List<Boolean> states) {
        for (int i = 0; i < viewIds.length; i++) {
            // Finds where the entry's id sits in shownIds; if it appears twice, the last position
            // wins. An id that is not found leaves -1, which hides the entry.
            int at = -1;
            for (int j = 0; shownIds != null && j < shownIds.length; j++) {
                if (shownIds[j] == ids[i]) {
                    at = j;
                }
            }
            View entry = findViewById(viewIds[i]);
            entry.setVisibility(at >= 0 ? View.VISIBLE : View.GONE);
            // The flag at the same position enables the entry, and a missing list or a short list
            // leaves it enabled. Example: shownIds {35, 37} with states [true, false] shows 35
            // enabled, shows 37 disabled and hides the rest.
            entry.setEnabled(at >= 0 && (states == null || at >= states.size() || states.get(at)));
        }
    }

    /**
     * The generic findViewById infers TextView from the return type, so the cast happens here.
     */
    private TextView textView(int id) {
        return findViewById(id);
    }

    // ---- EditActivityView ----

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void setTimelineEnabled(boolean enabled) {
        getTimelineSeekBar().setEnabled(enabled);
    }

    @Override
    public void setPlaybackControls(boolean earphoneMode, boolean playing) {
        // Only the playing flag picks the icon.
        findViewById(R.id.btn_edit_play).setBackgroundResource(playing ? R.drawable.icon_video_stop : R.drawable.icon_video_play);
    }

    @Override
    public View getPlayerContainer() {
        return findViewById(R.id.video_view_layout);
    }

    @Override
    public void setTabSelected(int selectTab) {
        currentMenu = selectTab;
    }

    @Override
    public int getTabCount() {
        // The number of main menu entries.
        return MENU_CODES.length;
    }

    @Override
    public void updateMediaUri(Uri uri, int storageTarget, int durationMs) {
        // A long shared video is trimmed first, in the import screen.
        Bundle args = new Bundle();
        args.putParcelable("Key.Selected.Uri", uri);
        args.putInt("Key.Current.Clip.Index", storageTarget);
        args.putInt("Key.Append.Clip.Index", durationMs);
        // Calls the launch handler directly rather than posting, so the import screen goes through
        // the same duplicate check within this call.
        onEvent(new FragmentLaunchParams(com.jalralin.instashot.fragment.video.VideoImportFragment.class, args, true, true));
    }

    @Override
    public void setPlaybackSpeed(float multiplier) {
    }

    @Override
    public void setEmptyStateVisible(boolean visible) {
        findViewById(R.id.tv_edit_message).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayButtonEnabled(boolean enabled) {
        findViewById(R.id.btn_edit_play).setEnabled(enabled);
    }

    @Override
    public boolean isPlaying() {
        // Read from the shared VideoPlayer instance rather than from the presenter.
        return com.jalralin.mvp.presenter.VideoPlayer.getInstance().isPlaying();
    }

    @Override
    public void seekToPosition(int position, long durationMs, boolean fromUser) {
        // Forwarded to scrollToClip, which ignores a negative index.
        scrollToClip(position, durationMs, fromUser);
    }

    @Override
    public void updateTrackVisibility(int trackIndex, ReceiverDelegate delegate, List<Boolean> visibilityList) {
    }

    @Override
    public void setItemVisible(int trackIndex, boolean visible, boolean enabled) {
    }

    @Override
    public TimelineSeekBar getTimelineSeekBar() {
        // Looked up again on every call; nothing caches the view.
        return findViewById(R.id.timeline_seekbar);
    }

    @Override
    public void hideTimeline() {
        // INVISIBLE rather than GONE, so the strip keeps its space and the layout around it does
        // not shift.
        getTimelineSeekBar().setVisibility(View.INVISIBLE);
    }

    @Override
    public void setSelectedTab(int index) {
        currentMenu = index;
    }

    @Override
    public void setCurrentTime(long time) {
        updateCurrentTimeText(TimeFormatUtils.formatClipTime(time));
        // The audio clip menu follows the playhead only while it is the menu shown.
        if (secondaryMenu == 2) {
            ((AudioSecondaryMenuRv) findViewById(R.id.audio_secondary_menu)).setPosition(time);
        }
    }

    @Override
    public void setTrackHeight(int trackHeight) {
    }

    @Override
    public boolean isDraftSaving() {
        return draftSaving;
    }

    @Override
    public void showPrompt(boolean error, String message, int duration) {
        // Any positive duration picks the long toast, and zero or less picks the short one.
        Toast.makeText(this, message, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTypeface(Typeface typeface) {
    }

    @Override
    public void dismissSaveDialog() {
        if (saveDialog != null) {
            saveDialog.dismiss();
            // Cleared after dismissing, so a second call does nothing.
            saveDialog = null;
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        findViewById(R.id.btn_edit_save).setEnabled(enabled);
    }

    @Override
    public int getViewIndex(View view) {
        // Returns the main menu position of the view, which is also its index into MENU_CODES, or
        // -1 for any other view.
        for (int i = 0; i < MENU_VIEW_IDS.length; i++) {
            if (view.getId() == MENU_VIEW_IDS[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void refreshCurrentTab() {
    }

    @Override
    public int getClipCount() {
        return MediaClipManager.getInstance(this).size();
    }

    @Override
    public void updatePosition(long proposedItemStartTime) {
        ((ItemView) findViewById(R.id.item_view)).invalidate();
    }

    @Override
    public long[] getClipDurations() {
        // One play duration per clip, in the manager's order; an empty project gives an empty
        // array.
        List<MediaClip> clips = MediaClipManager.getInstance(this).getClips();
        long[] durations = new long[clips.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = clips.get(i).getPlayDuration();
        }
        return durations;
    }

    @Override
    public void hideTip() {
    }

    @Override
    public Resources getLocalizedResources() {
        return getResources();
    }

    @Override
    public void hideAudioSeekBar() {
    }

    @Override
    public void setProgressMax(int progressMax) {
    }

    @Override
    public void showAdLoading() {
    }

    @Override
    public void setTrackVisible(boolean visible) {
        findViewById(R.id.track_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The engine is missing: the editor cannot work, so the home screen returns.
     */
    @Override
    public void showStartPage() {
        showMainScreen();
    }

    @Override
    public void showSaveState(Bundle setupDescriptor) {
    }

    @Override
    public void showAudioPanel() {
        // Sets the value to exactly 2, so any text or sticker bit is dropped.
        currentMenu = 2;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
    }

    @Override
    public void showMediaPath(String path) {
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
    }

    @Override
    public void refreshPreview() {
        findViewById(R.id.item_view).invalidate();
    }

    @Override
    public void showVideoInfo(VideoFileInfo statisticsInfo) {
    }

    @Override
    public void hideEditPanel() {
        // INVISIBLE keeps the menu's room; showEditPanel and resetMenu bring it back.
        findViewById(R.id.main_menu).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTrackIndex(int selectTrackIndex) {
    }

    @Override
    public void refreshTrackLayout() {
        findViewById(R.id.track_layout).requestLayout();
    }

    @Override
    public void clearSelection() {
        // The items' selection, cleared on every pause too (the strip's clip stays selected); the
        // item menu goes once no item is selected.
        if ((secondaryMenu & (4 | 8)) != 0 && GraphicItemManager.getInstance(this).getSelectedItem() == null) {
            // The mask 4|8 matches only a text or sticker menu, so the clip and audio menus are
            // left alone here.
            showSecondaryMenu(0, null, null);
        }
    }

    @Override
    public void showEmptyState() {
        // The empty message follows the clip count: shown at zero clips, hidden otherwise.
        setEmptyStateVisible(getClipCount() == 0);
    }

    @Override
    public void showEditPanel() {
        findViewById(R.id.main_menu).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAudioPanel() {
        // Clears only the audio bit; for example 6 (audio and text) becomes 4.
        currentMenu &= ~2;
    }

    @Override
    public void showCropView() {
    }

    @Override
    public boolean isBackPressedHandled() {
        return false;
    }

    @Override
    public void dismissPopups() {
    }

    @Override
    public boolean isReadyForMenu() {
        // Menus open fragment transactions, which are not allowed once the activity is finishing
        // or its state has been saved.
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void resetMenu() {
        currentMenu = 0;
        showEditPanel();
    }

    @Override
    public void cancelPendingActions() {
    }

    @Override
    public void hideItemEditing() {
        // The bits are cleared here, and hideMenus then closes a text or sticker menu if one is
        // showing.
        currentMenu &= ~(4 | 8);
        hideMenus(4 | 8);
    }

    @Override
    public void hideBottomPanel() {
    }

    @Override
    public void showMainMenu(boolean show) {
        findViewById(R.id.main_menu).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // The menu shown instead (the audio menu) takes its row, and the preview keeps its room; a
        // clip or item menu shown meanwhile keeps the row hidden.
        ((View) findViewById(R.id.main_menu).getParent()).setVisibility(show && secondaryMenu == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSubMenu(boolean show) {
        // Showing the audio menu also sets currentMenu to the audio bit alone.
        findViewById(R.id.audio_menu).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            showAudioPanel();
        }
    }

    @Override
    public void showMenuBackButton(boolean show) {
    }

    /**
     * The full-screen explanation first; its button asks through EasyPermissions, whose answer
     * comes to onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void requestRecordAudioPermission() {
        RationalFullFragment explanation = new RationalFullFragment();
        explanation.setArguments(RationalFullConfig.toArguments(getString(R.string.record_permission_rationale),
                getString(R.string.record_permission_allow), 1, android.Manifest.permission.RECORD_AUDIO));
        // Shown as a dialog fragment tagged with its class name. The permission request itself
        // starts from the explanation's button.
        explanation.show(getSupportFragmentManager(), RationalFullFragment.class.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /** The microphone was allowed: the voice-over screen opens as from the audio menu. */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The same kind of click the audio menu sends, passed to the main menu presenter.
        presenter.getMainMenuPresenter().onMenuItemClick(new com.jalralin.instashot.adapter.MenuItem(23, 0, 0));
    }

    /** Refused: no screen opens. */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void dismissAudioMenu() {
        // Mask 2 closes both the audio menu and an audio clip's menu, and brings back the main
        // menu, the top bar and the non-recording state.
        hideMenus(2);
    }

    @Override
    public boolean isClipSelected() {
        return selectedClipIndex >= 0;
    }

    @Override
    public void showSelectClipTip() {
    }

    @Override
    public int getSelectedClipIndex() {
        return selectedClipIndex;
    }

    @Override
    public void resetSecondaryMenu() {
    }

    @Override
    public void refreshMenu() {
    }

    @Override
    public void updateCurrentTimeText(String text) {
        textView(R.id.tv_current_time).setText(text);
    }

    @Override
    public void updateTotalTimeText(String text) {
        textView(R.id.tv_total_time).setText(text);
    }

    @Override
    public void scrollToClip(int clipIndex, long offsetUs, boolean smooth) {
        if (clipIndex >= 0) {
            // A negative index leaves the strip where it is.
            getTimelineSeekBar().scrollToTime(clipIndex, offsetUs);
        }
    }

    /** The strip's cells and its audio line, which spans the project. */
    @Override
    public void refreshTimeline() {
        getTimelineSeekBar().updateCellItems();
        // The cells are rebuilt first, then the audio line is redrawn over the new length.
        getTimelineSeekBar().refreshAudioLine();
    }

    @Override
    public void refreshClips() {
        // Only the cells; the audio line is left as it is.
        getTimelineSeekBar().updateCellItems();
    }

    @Override
    public void selectClip(int clipIndex) {
        // A selection made by code: this method marks the strip itself, then shows every clip
        // entry enabled because the states are null.
        selectedClipIndex = clipIndex;
        getTimelineSeekBar().setSelectIndex(clipIndex);
        showSecondaryMenu(CLIP_MENU, CLIP_MENU_IDS, null);
    }

    /**
     * A tap on the strip: the strip marks the tapped clip before this call, and has no clip marked
     * when the tap cancelled the selection.
     */
    @Override
    public void selectClip(int clipIndex, boolean blank, boolean animate) {
        // Both the index and the strip's own mark are needed. A tap that left the strip with no
        // mark cancels the selection even when the index is valid.
        if (clipIndex >= 0 && getTimelineSeekBar().getSelectedIndex() >= 0) {
            selectedClipIndex = clipIndex;
            showSecondaryMenu(CLIP_MENU, CLIP_MENU_IDS, null);
        } else {
            cancelClipSelection();
        }
    }

    // ---- editing timeline (VideoEditPresenter) ----

    @Override
    public void setMenuMode(int mode) {
        currentMenu = mode;
    }

    @Override
    public void invalidateItems() {
        findViewById(R.id.item_view).invalidate();
    }

    @Override
    public void refreshAudioTrack() {
        refreshTrackLayout();
        getTimelineSeekBar().refreshAudioLine();
    }

    @Override
    public void setItemMenuVisible(boolean visible) {
        // Routed to showSubMenu, so it shows or hides R.id.audio_menu.
        showSubMenu(visible);
    }

    @Override
    public void setEditBarVisible(boolean visible) {
        findViewById(R.id.edit_toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRecordMode(boolean recording) {
        voiceRecording = recording;
    }

    @Override
    public boolean isVoiceRecording() {
        return voiceRecording;
    }

    @Override
    public long[] getCurrentScrollInfo() {
        return getTimelineSeekBar().getCurrentClipTimestamp();
    }

    @Override
    public void setPlaybackPosition(long positionUs) {
        updateCurrentTimeText(TimeFormatUtils.formatClipTime(positionUs));
        // The canvas shows, and lets a finger take, only the items inside their time range.
        ((ItemView) findViewById(R.id.item_view)).setTimestamp(positionUs);
    }

    @Override
    public void dismissHints() {
        hideTip();
    }

    @Override
    public void setAudioToolsVisible(boolean visible) {
        // Hiding runs the same path as Back from the audio menu. Showing hides the main menu row
        // first, then opens the audio menu in its place.
        if (!visible) {
            // As Back from the audio menu: an audio clip's menu goes too, and the main menu is back.
            hideMenus(2);
            return;
        }
        showMainMenu(false);
        showSubMenu(true);
    }

    @Override
    public void setAnimating(boolean animating) {
        // Stored inverted: an animation in progress means the screen is not interactive.
        interactive = !animating;
    }

    @Override
    public void setSelectedItem(BaseItem item) {
        invalidateItems();
    }

    @Override
    public void setTrackControlsEnabled(boolean enabled) {
        findViewById(R.id.track_layout).setEnabled(enabled);
    }

    @Override
    public int getTrackType(View host) {
        // A view tagged with an Integer gives that value; any other tag, or none, gives -1.
        return host.getTag() instanceof Integer ? (Integer) host.getTag() : -1;
    }

    @Override
    public boolean isTimelineEnabled() {
        return getTimelineSeekBar().isEnabled();
    }

    /**
     * The item rows and their time ruler follow the strip: they scroll with it, and once it has
     * moved they are set to its offset (laid out anew when the project's length changed).
     */
    @Override
    public void onTimelineScrolled(int scrollX) {
        TrackLayoutRv rows = findViewById(R.id.track_layout);
        // Posted so that the strip's scroll has been applied before its offset is read. A negative
        // offset leaves the rows where they are.
        rows.post(() -> {
            float offset = getTimelineSeekBar().getScrollOffset();
            if (offset >= 0) {
                rows.syncOffsetFromTime(offset);
            }
        });
        // Items appear and disappear with time, so the canvas is redrawn on every scroll.
        invalidateItems();
    }

    @Override
    public void scrollToOffset(int offsetPx) {
        // Horizontal only; the vertical offset is always 0.
        getTimelineSeekBar().scrollBy(offsetPx, 0);
    }

    @Override
    public void updateItemTrimState(boolean init) {
        invalidateItems();
    }

    @Override
    public void updateTimelineLayout() {
        getTimelineSeekBar().requestLayout();
    }

    @Override
    public void updateTrimIndicator(boolean visible, boolean left) {
        findViewById(R.id.track_layout).invalidate();
    }

    @Override
    public void highlightClip(int clipIndex) {
        // Marks the strip only, without changing selectedClipIndex or the shown menu.
        getTimelineSeekBar().setSelectIndex(clipIndex);
    }

    @Override
    public void onClipAdded(int clipIndex, boolean isImage, boolean select) {
        if (select) {
            // Only when asked, the new clip's menu opens through the same path as a selection made
            // by code.
            selectClip(clipIndex);
        }
    }

    @Override
    public long[] getSplitPosition() {
        // The same value as getCurrentScrollInfo, the strip's current clip and time.
        return getTimelineSeekBar().getCurrentClipTimestamp();
    }

    @Override
    public void setTimelineLocked(boolean locked) {
        // Locking is expressed as disabling the strip.
        getTimelineSeekBar().setEnabled(!locked);
    }

    @Override
    public void requestRender() {
        findViewById(R.id.item_view).invalidate();
    }

    @Override
    public void setFooterVisible(boolean visible) {
    }

    @Override
    public void setToolbarEnabled(boolean enabled) {
        findViewById(R.id.edit_toolbar).setEnabled(enabled);
    }

    @Override
    public void resetUi() {
        resetMenu();
    }

    @Override
    public void setTopMargin(int marginDp) {
    }

    @Override
    public void updateEmojiState(int emojiCount) {
    }

    @Override
    public boolean isEditPanelShowing() {
        return findViewById(R.id.main_menu).getVisibility() == View.VISIBLE;
    }

    @Override
    public void updateSecondaryMenu(int itemType, ReceiverDelegate presenter, List<Boolean> menuStates) {
        currentMenu = itemType;
        // The cast fails with a ClassCastException if a presenter of another type is passed.
        itemMenuPresenter = (GraphicItemPresenter) presenter;
        // Type 8 uses the sticker list and every other type uses the text list. The positions in
        // menuStates follow the chosen list.
        showSecondaryMenu(itemType, itemType == 8 ? StickerSecondaryMenuRv.MENU_LIST : TextSecondaryMenuRv.MENU_LIST, menuStates);
    }

    @Override
    public boolean isInEditMode() {
        // Edit mode here means that the audio clip menu is the one shown.
        return secondaryMenu == 2;
    }

    @Override
    public void enterEditMode() {
        showSecondaryMenu(2, null, null);
    }

    @Override
    public void setMenuStates(int menuType, com.jalralin.mvp.presenter.AudioMenuPresenter presenter, List<Boolean> menuStates) {
        currentMenu = menuType;
        ((AudioSecondaryMenuRv) findViewById(R.id.audio_secondary_menu)).setMenuStates(presenter, menuStates);
        showSecondaryMenu(menuType, null, null);
    }

    @Override
    public void showMissingMediaDialog(int requestCode, int errorCode, String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public int getCurrentMenu() {
        return currentMenu;
    }

    @Override
    public void hideMenus(int mask) {
        currentMenu &= ~mask;
        // A secondary menu closes only when its type is in the mask and is 2, 4 or 8. For example,
        // mask 2 closes an audio clip menu, while mask 4|8 with type 2 showing leaves it open.
        if ((secondaryMenu & mask & (2 | 4 | 8)) != 0) {
            showSecondaryMenu(0, null, null);
        }
        // The audio menu, or an audio clip's menu, goes with the main menu and the top bar back.
        if ((mask & 2) != 0) {
            showSubMenu(false);
            showMainMenu(true);
            setRecordMode(false);
            setEditBarVisible(true);
        }
    }

    @Override
    public void showNoSpaceDialog(long neededMb) {
        DlgUtils.showNoEnoughSpaceDialog(this, neededMb);
    }

    @Override
    public void showSaveErrorDialog(boolean report, String message, int errorCode) {
        if (report) {
            // The failed-save dialog: report it, or save again.
            DlgUtils.showSaveVideoFailedDialog(this, errorCode, v -> showRetrySave());
            return;
        }
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void showLoadError(int errorCode, String message) {
        // Only the error code is shown, formatted into the string; the message is not displayed.
        Toast.makeText(this, getString(R.string.editor_load_failed, errorCode), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMainScreen() {
        // The flag is reset before leaving. finish removes the editor, so Back on the home screen
        // does not return to it.
        draftSaving = false;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Offers the save again (after a failed save, or an export cut short that the home screen
     * reopened): the save menu, as the save button opens it.
     */
    @Override
    public void showRetrySave() {
        View save = findViewById(R.id.btn_edit_save);
        // Posted so the click runs after the current work, for example after a dialog has closed.
        save.post(save::performClick);
    }

    @Override
    public void showVideoSelection(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        // An open gallery is found by its tag and not added twice.
        if (fm.findFragmentByTag(GALLERY_FRAGMENT) != null) {
            return;
        }
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), GALLERY_FRAGMENT);
        fragment.setArguments(args);
        // Added to the back stack under its name, so Back pops it before anything else.
        fm.beginTransaction()
                .add(R.id.full_screen_layout, fragment, GALLERY_FRAGMENT)
                .addToBackStack(GALLERY_FRAGMENT)
                .commitAllowingStateLoss();
    }

    @Override
    public void showResultPage(SaveParams params) {
        // The result screen runs the save of the parameters the presenter kept, then offers to share.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, new VideoResultFragment(), VideoResultFragment.class.getName())
                .commitAllowingStateLoss();
    }

    // ---- BaseView / IBaseVideoView / FragmentView ----

    @Override
    public void setBackgroundRes(int id) {
        findViewById(R.id.btn_edit_play).setBackgroundResource(id);
        // The stop look, while playing, offers Pause.
        textView(R.id.btn_edit_play).setText(id == R.drawable.icon_video_stop ? R.string.editor_pause : R.string.editor_play);
    }

    @Override
    public void setVisibleState(boolean visible) {
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public void setEnabledState(boolean visible) {
    }

    @Override
    public void setPlayable(boolean playable) {
        setPlayButtonEnabled(playable);
    }

    @Override
    public int getCurrentIndex() {
        return getTimelineSeekBar().getCurrentClipIndex();
    }

    /**
     * The project's clips, on the timeline (which lists them from the clip manager).
     */
    @Override
    public void showClips(List<MediaClip> list) {
        getTimelineSeekBar().updateCellItems();
        // The total time comes from the manager, while the empty state follows the list it was
        // given.
        updateTotalTimeText(TimeFormatUtils.formatClipTime(MediaClipManager.getInstance(this).getTotalDuration()));
        setEmptyStateVisible(list.isEmpty());
    }

    @Override
    public void setItemText(int index, String name) {
    }

    @Override
    public void showItemName(int i, int index, String name) {
    }

    /** The strip goes to the time in clip i, and the time text reads it. */
    @Override
    public void updateItemTime(int i, long time) {
        scrollToClip(i, time, false);
        if (i >= 0) {
            // The text shows project time, which is the clip's start plus the offset inside it.
            // For example, a clip starting at 5000000 with an offset of 1200000 shows 6200000,
            // formatted.
            updateCurrentTimeText(TimeFormatUtils.formatClipTime(MediaClipManager.getInstance(this).getClipStartTime(i) + time));
        }
    }

    @Override
    public void setItemDuration(int i, long durationUs) {
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Updates the time text, and moves the canvas to the same time so it shows only the items
        // live at that moment.
        updateCurrentTimeText(TimeFormatUtils.formatClipTime(timestamp));
        ((ItemView) findViewById(R.id.item_view)).setTimestamp(timestamp);
    }

    @Override
    public void showItemInfo(BaseItem baseItem) {
    }

    /**
     * The presenters hand the total duration here.
     */
    @Override
    public void showMessage(String message) {
        updateTotalTimeText(message);
    }

    @Override
    public void hideLoadingDialog() {
    }

    @Override
    public void showToast(String s) {
        updateCurrentTimeText(s);
    }

    /**
     * The preview area with no screen below it is the editor's (EditorParams), and the canvas is
     * sized in it; while a screen takes room from it, the canvas keeps its size, shown scaled to fit.
     */
    private void onPreviewAreaLaidOut(View area) {
        // A finishing activity, or an area not yet measured, is skipped.
        if (isFinishing() || area.getWidth() <= 0 || area.getHeight() <= 0) {
            return;
        }
        // Only with no screen in R.id.bottom_layout is the area the editor's full preview, so only
        // then is it recorded and the canvas rect recomputed.
        if (((ViewGroup) findViewById(R.id.bottom_layout)).getChildCount() == 0) {
            EditorParams.getInstance(this).setSize(area.getWidth(), area.getHeight());
            presenter.updateCanvasRect();
        }
        View canvas = findViewById(R.id.video_view);
        ViewGroup.LayoutParams size = canvas.getLayoutParams();
        // The scale is the smaller ratio of area to canvas, capped at 1. For example, a 1080x1080
        // canvas in a 1080x720 area gives min(1, 1, 0.667) = 0.667. A width of zero or less, such
        // as a match_parent or wrap_content value, leaves the scale at 1.
        float scale = size.width <= 0 ? 1f : Math.min(1f, Math.min(area.getWidth() / (float) size.width,
                area.getHeight() / (float) size.height));
        // The video and the item canvas get the same scale, so the items stay aligned over the
        // frame.
        for (View view : new View[]{canvas, findViewById(R.id.item_view)}) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /** The video and the items take the canvas's size, centred in the preview area. */
    @Override
    public void setCanvasSize(int width, int height) {
        // New FrameLayout params are given to each view, centred, so both views keep the same size
        // and position.
        findViewById(R.id.video_view).setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        findViewById(R.id.item_view).setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    @Override
    public int getRatioIndex() {
        // Falls back to 1 when there is no presenter.
        return presenter != null ? presenter.getRatioType() : 1;
    }

    @Override
    public void refresh() {
        findViewById(R.id.item_view).invalidate();
    }

    @Override
    public void updateRange(int position, int count) {
    }

    @Override
    public void setLoading(boolean show) {
    }

    @Override
    public int getCurrentState() {
        return com.jalralin.mvp.presenter.VideoPlayer.getInstance().getState();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
    }

    @Override
    public boolean isRemoving() {
        return isFinishing();
    }

    @Override
    public void removeFragment(Class fragmentCls) {
        // Both fragment checks go through FragmentFactory by class.
        FragmentFactory.removeFragment(this, fragmentCls);
    }

    @Override
    public boolean isShowFragment(Class fragmentCls) {
        return FragmentFactory.getFragment(this, fragmentCls) != null;
    }

    @Override
    public void initDataBinding() {
    }
}
