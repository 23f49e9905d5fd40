/*
 * Reads the typed text when Send is tapped, passes it to AppUtils.sendFeedbackEmail with the
 * feedback string as the subject, then closes the page.
 */
package com.jalralin.instashot.fragment.common;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.utils.AppUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The feedback page: the text typed goes into the feedback e-mail, with the logs attached.
 */
public class SendFeedbackFragment extends CommonFragment {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_send_feedback_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is read only at tap time, so what is sent is what was typed by then.
        EditText text = view.findViewById(R.id.feedback_edit);
        view.findViewById(R.id.btn_send_feedback).setOnClickListener(v -> {
            AppUtils.sendFeedbackEmail(mActivity, text.getText().toString(), getString(R.string.feedback));
            // Pops the top back-stack entry, which closes this page when it was the one added
            // last.
            mActivity.getSupportFragmentManager().popBackStack();
        });
    }
}
