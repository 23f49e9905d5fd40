package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Tells that a picked file cannot be opened. Arguments: "Key.Gallery.Error.Url" (the file, as the
 * caller keys it), "Key.Gallery.Error.Type" (true for an image) and "Key.Gallery.Error.Code".
 * OK, its only way out, hands the target fragment its request code with these arguments, so the
 * caller drops the file.
 */
public class GalleryErrorFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_error_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean isImage = args.getBoolean("Key.Gallery.Error.Type", false);
        TextView messageView = view.findViewById(R.id.err_description_tv);
        messageView.setText(isImage ? R.string.open_image_failed_hint : R.string.open_video_failed_hint);
        TextView codeView = view.findViewById(R.id.info_code_tv);
        codeView.setText(getString(R.string.info_code) + " " + args.getInt("Key.Gallery.Error.Code", 0));
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            sendResult();
            dismissAllowingStateLoss();
        });
    }

    private void sendResult() {
        Fragment target = getTargetFragment();
        if (target instanceof CommonMvpFragment) {
            ((CommonMvpFragment) target).onFragmentResult(getTargetRequestCode(), getArguments() != null ? getArguments() : new Bundle());
        }
    }

    @Override
    protected Builder build(Builder builder) {
        return builder.setCancelable(false);
    }
}
