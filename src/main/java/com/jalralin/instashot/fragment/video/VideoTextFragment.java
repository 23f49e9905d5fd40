package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralin.event.FragmentLaunchParams;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.instashot.store.fragment.StoreAnimationDetailFragment;
import com.jalralin.mvp.presenter.VideoTextPresenter;
import com.jalralin.mvp.view.TextStyleView;
import com.jalralin.utils.EventBusUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Adds or edits a text item: the text field, and below it the style panel (font, colour, animation,
 * border, shadow, label, opacity and alignment tabs) for the item being edited. Apply (or Back)
 * keeps the text, Cancel drops a new text or rolls an edited one back. The item index arrives as
 * "Key.Selected.Text.Index"; without one a new text is made at the playhead.
 */
public class VideoTextFragment extends VideoMvpFragment<TextStyleView, VideoTextPresenter>
        implements TextStyleView {

    private EditText textInput;
    private View styleLayout;
    private TextItem textItem;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_text_layout;
    }

    @Override
    protected VideoTextPresenter onCreatePresenter(@NonNull TextStyleView view) {
        return new VideoTextPresenter(view, textInput);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        textInput = view.findViewById(R.id.text_input);
        styleLayout = view.findViewById(R.id.text_style_layout);
        view.findViewById(R.id.btn_text_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_text_cancel).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("Key.Selected.Item.Index", mPresenter.getSelectedItemIndex());
            VideoTextStylePanel panel = new VideoTextStylePanel();
            panel.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.text_style_layout, panel).commitNow();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_text_apply) {
            applyText();
        } else if (v.getId() == R.id.btn_text_cancel) {
            VideoAnimationFragment animation = animationTab();
            if (animation != null) {
                animation.cancelEditing();
            }
            mPresenter.closeTextEditor();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        applyText();
        return true;
    }

    private void applyText() {
        if (mPresenter.hasRestorableWorkspace()) {
            removeFragment(VideoTextFragment.class);
        }
    }

    @Override
    public boolean isPlayerVisible() {
        return true;
    }

    @Override
    public void setTextEnabled(boolean enabled) {
        styleLayout.setEnabled(enabled);
        styleLayout.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Apply refused for a members-only animation: it comes off the text and the animation store
     * page opens, as on the sticker screen.
     */
    @Override
    public void refreshTextStyle() {
        VideoAnimationFragment animation = animationTab();
        if (animation != null) {
            animation.resetAnimation();
        }
        EventBusUtils.getInstance().postSticky(new FragmentLaunchParams(StoreAnimationDetailFragment.class, null, true, true));
    }

    @Nullable
    private VideoAnimationFragment animationTab() {
        Fragment panel = getChildFragmentManager().findFragmentById(R.id.text_style_layout);
        if (panel != null) {
            for (Fragment tab : panel.getChildFragmentManager().getFragments()) {
                if (tab instanceof VideoAnimationFragment) {
                    return (VideoAnimationFragment) tab;
                }
            }
        }
        return null;
    }

    /**
     * Bold, italic and shadow are styles of the panel below, usable only with text.
     */
    @Override
    public void setTextBold(boolean bold) {
        setTextEnabled(bold);
    }

    @Override
    public void setTextItalic(boolean italic) {
        setTextEnabled(italic);
    }

    @Override
    public void setTextShadow(boolean enable) {
        setTextEnabled(enable);
    }

    /**
     * Opens the style panel at the tab of the given menu index (0 is the keyboard).
     */
    @Override
    public void setTextSpacing(int menuIndex) {
        VideoTextStylePanel panel = (VideoTextStylePanel) getChildFragmentManager().findFragmentById(R.id.text_style_layout);
        if (panel != null && menuIndex > 0) {
            panel.selectTab(menuIndex - 1);
        }
    }

    @Override
    public void hideTextPanel() {
        styleLayout.setVisibility(View.GONE);
    }

    @Override
    public void resetText() {
        textInput.setText("");
    }

    @Override
    public void setTextLayout(int lineCount, Layout.Alignment align) {
        int gravity = Gravity.CENTER_HORIZONTAL;
        if (align == Layout.Alignment.ALIGN_NORMAL) {
            gravity = Gravity.START;
        } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
            gravity = Gravity.END;
        }
        textInput.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setTextItem(TextItem item) {
        textItem = item;
    }
}
