package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.VideoDraftFragment;
import com.jalralin.instashot.fragment.WorkspaceFragment;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.mvp.commonpresenter.MainPresenter;
import com.jalralin.mvp.view.MainView;
import com.jalralin.utils.CloudSettingUtils;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.MigrateFileUtil;
import com.jalralin.workspace.DraftProfileUtils;
import com.jalralin.workspace.VideoWorkspace;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The home screen: the saved drafts and the new-project button. Tapping a draft opens it in the
 * editor; edit mode selects drafts to delete; each draft's delete button offers delete, duplicate
 * and rename. MainView's method names are kept; each comment says what the presenter uses it for.
 */
public class MainActivity extends AbstractMvpActivity<MainView, MainPresenter> implements MainView {

    private static final String EDIT_ACTIVITY = "com.jalralin.instashot.VideoEditActivity";

    private TextView editButton;
    private TextView selectAllButton;
    private View emptyView;
    private View bottomBar;
    private View progressLayout;
    /** The draft opened is that of an export cut short, to be saved again. */
    private boolean retrySave;

    @Override
    protected MainPresenter createPresenter(@NonNull MainView view) {
        return new MainPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cloud settings are fetched again once updateFrequency has passed since the last load.
        if (System.currentTimeMillis() - CloudSettingUtils.getLastLoadTime(this) > CloudSettingUtils.getUpdateFrequency(this)) {
            CloudSettingUtils.fetchCloudSettings(this);
        }
        // The store's catalogue is read at start, so that the editor's lists (filters, effects,
        // transitions, music, fonts, animations) have it.
        OnlineStoreClient.getInstance().loadStoreData();
        // Files saved by older versions are moved under the app folder once, before drafts are read.
        if (!Preferences.isMigrateFileFinished(this)) {
            MigrateFileUtil.getInstance(this).start();
        }
        if (presenter == null) {
            return;
        }
        editButton = findViewById(R.id.btn_edit);
        selectAllButton = findViewById(R.id.btn_select_all);
        emptyView = findViewById(R.id.tv_empty_drafts);
        bottomBar = findViewById(R.id.bottom_bar);
        progressLayout = findViewById(R.id.progress_layout);

        findViewById(R.id.btn_new_project).setOnClickListener(v -> openGallery());
        findViewById(R.id.btn_continue_edit).setOnClickListener(v -> openScreen(VideoDraftFragment.class));
        findViewById(R.id.btn_workspaces).setOnClickListener(v -> openScreen(WorkspaceFragment.class));
        findViewById(R.id.btn_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        editButton.setOnClickListener(v -> presenter.toggleEditMode());
        selectAllButton.setOnClickListener(v -> presenter.toggleSelectAll());
        findViewById(R.id.btn_delete_selected).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.draft_delete_selected_confirm)
                .setPositiveButton(R.string.draft_delete, (dialog, which) -> presenter.deleteSelected())
                .setNegativeButton(android.R.string.cancel, null)
                .show());

        RecyclerView recyclerView = findViewById(R.id.rv_drafts);
        presenter.attachRecyclerView(recyclerView);
        // Sets the copy name, listens to the drafts and reads the draft folder.
        presenter.copyDraft();
        // An export cut short (the app was closed while saving) is offered again for a day.
        if (presenter.canRedo() && !presenter.hasDraftFor()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.draft_redo_save)
                    .setPositiveButton(R.string.retry, (dialog, which) -> redoSave())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> presenter.clearRedoInfo())
                    .show();
        } else {
            presenter.clearRedoInfo();
        }
    }

    /**
     * Reopens the project of the export cut short; the editor offers to save it again.
     */
    private void redoSave() {
        presenter.getDraftInfo();
        int result = new VideoWorkspace(this).openWorkspace();
        if (result != 1) {
            DlgUtils.postErrorDialog(this, false, DraftProfileUtils.getErrorMessage(this, result), result);
            return;
        }
        retrySave = true;
        showMainPage();
    }

    /**
     * The continue-last-edit entry or the workspace list, over the home screen until Back.
     */
    private void openScreen(Class<? extends Fragment> screen) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, Fragment.instantiate(this, screen.getName()), screen.getName())
                .addToBackStack(screen.getName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Picks up drafts saved while this screen was away (and, on the first start, any the
            // first read has not listed).
            presenter.loadDrafts();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && presenter != null && presenter.exitEditModeIfActive()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A new project: the editor opens with the gallery over it, which adds the picked clips.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setClassName(this, EDIT_ACTIVITY);
        intent.putExtra("Key.Show.File.Selection", true);
        startActivity(intent);
    }

    /**
     * A draft was opened into the workspace: on to the editor.
     */
    @Override
    public void showMainPage() {
        Intent intent = new Intent();
        intent.setClassName(this, EDIT_ACTIVITY);
        // The draft's clips are in the managers already: the editor restores them.
        intent.putExtra("Key.From.Restore.Action", true);
        intent.putExtra("Key.Retry.Save.Video", retrySave);
        startActivity(intent);
        finish();
    }

    /**
     * Whether every draft is selected: the select-all control then offers to unselect.
     */
    @Override
    public void setMainLoading(boolean loading) {
        selectAllButton.setText(loading ? R.string.draft_unselect_all : R.string.draft_select_all);
    }

    /**
     * The delete button of the draft at this position was tapped.
     */
    @Override
    public void setCurrentTab(final int tabValue) {
        String[] actions = {getString(R.string.draft_delete), getString(R.string.draft_duplicate),
                getString(R.string.draft_rename)};
        new AlertDialog.Builder(this)
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        confirmDelete(tabValue);
                    } else if (which == 1) {
                        presenter.insertDraft(tabValue);
                    } else {
                        presenter.showItemDetail(tabValue);
                    }
                })
                .show();
    }

    private void confirmDelete(final int position) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.draft_delete_confirm)
                .setPositiveButton(R.string.draft_delete, (dialog, which) -> presenter.deleteItem(position))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The progress overlay, shown while a draft is opened or deleted.
     */
    @Override
    public void setMainVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the list has drafts.
     */
    @Override
    public void setAdEnabled(boolean enabled) {
        emptyView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        editButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the list is in edit mode.
     */
    @Override
    public void setMenuEnabled(boolean enabled) {
        editButton.setText(enabled ? R.string.draft_done : R.string.draft_edit);
        selectAllButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether any draft is selected: the bottom bar with the delete button.
     */
    @Override
    public void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The home screen shows no notification of its own.
     */
    @Override
    public boolean isNotificationShown() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The draft at this position, with its title: rename it.
     */
    @Override
    public void showMainTip(final int type, String tip) {
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setText(tip);
        editText.selectAll();
        new AlertDialog.Builder(this)
                .setTitle(R.string.draft_rename)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String title = editText.getText().toString().trim();
                    if (!title.isEmpty()) {
                        presenter.renameDraft(type, title);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The layout has no data binding.
     */
    @Override
    public void initDataBinding() {
    }
}
