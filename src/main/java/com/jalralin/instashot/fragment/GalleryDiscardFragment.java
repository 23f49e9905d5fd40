/*
 * Yes/no dialog for leaving the gallery and dropping the picked items. onClick handles both
 * buttons: on Yes it hands the target fragment its request code and the arguments, or an empty
 * Bundle, through onFragmentResult, and then either button dismisses.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Asks whether to leave the gallery and drop the picked items. Yes hands the target fragment its
 * request code through onFragmentResult; No only closes.
 */
public class GalleryDiscardFragment extends BaseDialogFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_discard_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_yes).setOnClickListener(this);
        view.findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            Fragment target = getTargetFragment();
            // Nothing is sent when there is no target or it is not a CommonMvpFragment; the dialog
            // closes all the same.
            if (target instanceof CommonMvpFragment) {
                ((CommonMvpFragment) target).onFragmentResult(getTargetRequestCode(), getArguments() != null ? getArguments() : new Bundle());
            }
        }
        // Allowing state loss lets the dialog close even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    protected Builder build(Builder builder) {
        // Cancelling is allowed and, like No, reaches the target with no result.
        return builder.setCancelable(true);
    }
}
