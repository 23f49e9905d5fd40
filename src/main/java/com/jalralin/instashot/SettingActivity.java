package com.jalralin.instashot;

import android.os.Bundle;
import android.widget.TextView;

import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.utils.DlgUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The settings screen: where videos are saved, rating the app and sending feedback. The rate
 * prompt opened from here leaves the automatic prompt's schedule alone (see DlgUtils).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.setting_back_btn).setOnClickListener(v -> finish());

        TextView savePathView = findViewById(R.id.setting_save_folder_path);
        savePathView.setText(PathUtils.getVideoDirectory(this));

        findViewById(R.id.setting_rate_us_layout).setOnClickListener(
                v -> DlgUtils.showEnjoyUsingAppDialog(SettingActivity.this));
        findViewById(R.id.setting_feedback_layout).setOnClickListener(
                v -> DlgUtils.showEditableFeedbackDialog(SettingActivity.this));
    }
}
