package com.jalralin.instashot;

import android.os.Bundle;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The home screen: the list of saved drafts and the new-project button.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
