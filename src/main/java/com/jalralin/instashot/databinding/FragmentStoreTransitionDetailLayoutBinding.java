package com.jalralin.instashot.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.utils.ViewClickListener;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Binding of fragment_store_transition_detail_layout: its views, and the variable click, the
 * listener of the remove and buy buttons, the background and the arrow.
 */
public class FragmentStoreTransitionDetailLayoutBinding extends ViewDataBinding {

    @NonNull
    public final View fullMaskLayout;
    @NonNull
    public final View effectProBgLayout;
    @NonNull
    public final View dialogEditLayout;
    @NonNull
    public final ImageView storeProEditArrow;
    @NonNull
    public final RecyclerView storeProRv;
    @NonNull
    public final TextView storeProBuy;
    @NonNull
    public final TextView storeProRemove;

    @Nullable
    private ViewClickListener mClick;

    private FragmentStoreTransitionDetailLayoutBinding(@NonNull View root) {
        super(root);
        fullMaskLayout = root.findViewById(R.id.full_mask_layout);
        effectProBgLayout = root.findViewById(R.id.effect_pro_bg_layout);
        dialogEditLayout = root.findViewById(R.id.dialog_edit_layout);
        storeProEditArrow = root.findViewById(R.id.store_pro_edit_arrow);
        storeProRv = root.findViewById(R.id.store_pro_rv);
        storeProBuy = root.findViewById(R.id.store_pro_buy);
        storeProRemove = root.findViewById(R.id.store_pro_remove);
    }

    @NonNull
    public static FragmentStoreTransitionDetailLayoutBinding bind(@NonNull View root) {
        return new FragmentStoreTransitionDetailLayoutBinding(root);
    }

    @Nullable
    public ViewClickListener getClick() {
        return mClick;
    }

    public void setClick(@Nullable ViewClickListener click) {
        mClick = click;
        storeProRemove.setOnClickListener(click);
        storeProBuy.setOnClickListener(click);
        effectProBgLayout.setOnClickListener(click);
        storeProEditArrow.setOnClickListener(click);
    }

    @Override
    protected void clearBindings() {
        setClick(null);
    }
}
