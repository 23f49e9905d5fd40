/*
 * A dialog with two buttons. One launches QQ through the package manager's launch intent for its
 * package, and the other only closes the dialog. The builder is returned unchanged, so the base
 * class's default cancel behaviour applies.
 */
package com.jalralin.instashot.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.BaseDialogFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The customer-service dialog for users with QQ: opens QQ, where the support contact answers.
 */
public class QqCustomerFragment extends BaseDialogFragment {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    @Override
    protected Builder build(Builder builder) {
        return builder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qq_customer_layout, container, false);
        view.findViewById(R.id.btn_open_qq).setOnClickListener(v -> {
            Intent intent = requireContext().getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
            // getLaunchIntentForPackage gives null when QQ is not installed; then nothing is
            // started, but the dialog still closes.
            if (intent != null) {
                startActivity(intent);
            }
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state, instead of throwing.
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
