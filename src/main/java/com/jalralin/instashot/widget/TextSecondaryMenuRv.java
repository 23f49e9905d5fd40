package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of the selected text item's menu. MENU_LIST holds its entries in display order
 * (51 edit, 52 font, 53 color, 48 animation, 50 adjust, 54 split, 55 copy, 56
 * delete); GraphicItemPresenter builds one enabled flag per entry in this order.
 */
public class TextSecondaryMenuRv extends RecyclerView {
    public static final int[] MENU_LIST = {51, 52, 53, 48, 50, 54, 55, 56};

    public TextSecondaryMenuRv(@NonNull Context context) {
        super(context);
    }

    public TextSecondaryMenuRv(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
