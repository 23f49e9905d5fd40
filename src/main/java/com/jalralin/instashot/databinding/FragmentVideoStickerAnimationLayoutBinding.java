package com.jalralin.instashot.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalralin.utils.ViewClickListener;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Binding of fragment_video_sticker_animation_layout: its views, and the variable click, the
 * listener of the cancel, apply and help buttons.
 */
public class FragmentVideoStickerAnimationLayoutBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout flContent;
    @NonNull
    public final ImageView btnCancel;
    @NonNull
    public final ImageView btnApply;
    @NonNull
    public final ImageView btnQa;

    @Nullable
    private ViewClickListener mClick;

    private FragmentVideoStickerAnimationLayoutBinding(@NonNull View root) {
        super(root);
        flContent = root.findViewById(R.id.fl_content);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnApply = root.findViewById(R.id.btn_apply);
        btnQa = root.findViewById(R.id.btn_qa);
    }

    @NonNull
    public static FragmentVideoStickerAnimationLayoutBinding bind(@NonNull View root) {
        return new FragmentVideoStickerAnimationLayoutBinding(root);
    }

    @Nullable
    public ViewClickListener getClick() {
        return mClick;
    }

    public void setClick(@Nullable ViewClickListener click) {
        mClick = click;
        btnCancel.setOnClickListener(click);
        btnApply.setOnClickListener(click);
        btnQa.setOnClickListener(click);
    }

    @Override
    protected void clearBindings() {
        setClick(null);
    }
}
