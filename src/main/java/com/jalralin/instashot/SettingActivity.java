/*
 * Wires the settings rows when the screen is created: back finishes, the folder row opens a picker
 * fragment, and the rate and feedback rows open dialogs. The path label shows SaveUtils' folder
 * and is read again when the picker reports a choice.
 */
package com.jalralin.instashot;

import android.os.Bundle;
import android.widget.TextView;

import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.RateUsUtils;
import com.jalralin.utils.SaveUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The settings screen: where videos are saved (the folder exports write to, SaveUtils; the one
 * chosen in FolderSelectorFragment is used before Android 10), rating the app (the star dialog of
 * RateUsUtils) and sending feedback.
 */
public class SettingActivity extends BaseActivity implements FolderSelectorFragment.OnFolderSelectedListener {

    private TextView savePathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.setting_back_btn).setOnClickListener(v -> finish());

        savePathView = findViewById(R.id.setting_save_folder_path);
        savePathView.setText(SaveUtils.getMoviesSavePath(this));
        findViewById(R.id.setting_save_folder_layout).setOnClickListener(v -> openFolderSelector());

        findViewById(R.id.setting_rate_us_layout).setOnClickListener(
                v -> RateUsUtils.showRateDialog(SettingActivity.this));
        findViewById(R.id.setting_feedback_layout).setOnClickListener(
                v -> DlgUtils.showEditableFeedbackDialog(SettingActivity.this));
    }

    private void openFolderSelector() {
        String tag = FolderSelectorFragment.class.getName();
        // Returns early when a picker is already added, so repeated taps don't stack two pickers.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        // The back stack lets Back remove the picker; commitAllowingStateLoss still commits after
        // state is saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, new FolderSelectorFragment(), tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onFolderSelected(String path) {
        // Reads the folder from SaveUtils again rather than showing the path argument.
        savePathView.setText(SaveUtils.getMoviesSavePath(this));
    }
}
