/*
 * Measures the soft keyboard's height with a zero-width, full-height popup whose window resizes
 * when the keyboard shows. On each global layout of the popup content, it subtracts the bottom of
 * the visible frame from the display height, stores the result per orientation and passes it to
 * the listener. showAtAnchor must succeed before any measurement arrives. The listener is called
 * on every layout pass, even when the height has not changed.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class KeyboardPopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;  // PopupWindow 的内容视图
    private View anchorView;  // 要绑定的 View
    private int portraitKeyboardHeight;  // 存储竖向键盘高度
    private int landscapeKeyboardHeight;  // 存储横向键盘高度
    private KeyboardListener listener; // 回调接口

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;

        // 初始化 PopupWindow 的内容视图
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_key_board, null, false);
        setContentView(contentView);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the popup window resize around the
        // keyboard, which is what moves the visible frame bottom measured below.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // 设置 PopupWindow 的大小
        anchorView = this.activity.findViewById(android.R.id.content);
        // A width of 0 keeps the popup from taking screen space, while full height lets its
        // visible frame reach the keyboard top.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 为了监听键盘高度的变化
        View decorView = contentView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (contentView != null) {
                updateKeyboardHeight();
            }
        });
    }

    // 获取屏幕的横竖屏状态
    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    // 更新键盘高度
    private void updateKeyboardHeight() {
        Point size = new Point();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getSize(size);

        Rect rect = new Rect();
        View view = contentView;
        view.getWindowVisibleDisplayFrame(rect);

        int screenHeight = size.y;
        int visibleFrameBottom = rect.bottom;
        // Example: a display height of 2000 and a visible frame bottom of 1200 give 800. A result
        // of 0 is sent as hidden without changing the stored heights.
        int keyboardHeight = screenHeight - visibleFrameBottom;

        int orientation = getScreenOrientation();

        // 如果键盘收起
        if (keyboardHeight == 0) {
            notifyKeyboardHeight(0, orientation);
        } else {
            // 根据屏幕方向存储键盘高度并通知监听器
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitKeyboardHeight = keyboardHeight;
                notifyKeyboardHeight(portraitKeyboardHeight, orientation);
            } else {
                landscapeKeyboardHeight = keyboardHeight;
                notifyKeyboardHeight(landscapeKeyboardHeight, orientation);
            }
        }
    }

    // 显示 PopupWindow
    public void showAtAnchor() {
        // The anchor needs a window token, which means the activity window is attached. Before
        // that, this call does nothing and has to be repeated later.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    // 设置键盘高度监听器
    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    // 通知监听器键盘高度变化
    private void notifyKeyboardHeight(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onKeyboardChanged(keyboardHeight, orientation);
        }
    }
}
