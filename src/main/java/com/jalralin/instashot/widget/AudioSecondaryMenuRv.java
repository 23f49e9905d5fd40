package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of the selected audio clip's menu. MENU_ITEM_IDS holds its entries in display order
 * (17 copy, 18 delete, 19 split, 20 volume, 21 fade, 22 beat marks, 23 trim, 24 replace);
 * AudioMenuPresenter builds one enabled flag per entry in this order.
 */
public class AudioSecondaryMenuRv extends RecyclerView {
    public static final int[] MENU_ITEM_IDS = {17, 18, 19, 20, 21, 22, 23, 24};

    public AudioSecondaryMenuRv(@NonNull Context context) {
        super(context);
    }

    public AudioSecondaryMenuRv(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
