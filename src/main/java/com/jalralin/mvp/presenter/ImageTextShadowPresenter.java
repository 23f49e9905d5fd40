/*
 * Edits a text item's shadow (color, x and y offsets, radius) through playbackHelper and keeps the
 * view's controls in step. The x and y offsets are shown as a percent of maxRadius, from
 * TextMetrics.getTwelveDp. The value from getPlayerDuration is shown on a scale running from
 * minHeight, a quarter of the default height, up to defaultHeight. Turning the shadow on restores
 * savedShadowStyle, or applies starting values and snapshots them; while a snapshot exists, each
 * update call writes to both the live style and the snapshot. Turning it off drops the snapshot
 * and zeroes the shadow.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.view.ShadowView;
import com.jalralin.bitmap.text.ObservableTextStyle;
import com.jalralin.adjust.TextMetrics;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextShadowPresenter extends BaseTextStylePresenter<ShadowView> {

    private static final String TAG = "ImageTextShadowPresenter";

    /**
     * Copy of the shadow made when it is switched on without a snapshot; null means the next
     * enable applies the starting values.
     */
    private ObservableTextStyle savedShadowStyle;
    private float maxRadius;
    private float defaultHeight;
    private float minHeight;

    public ImageTextShadowPresenter(@NonNull ShadowView view) {
        super(view);
        defaultHeight = TextMetrics.getDefaultHeight(context);
        // Bottom of the offset scale: a default height of 40 px gives 10 px.
        minHeight = defaultHeight / 4.0f;
        maxRadius = TextMetrics.getTwelveDp(context);
    }

    @Override
    public List<ColorElement> getTextStoreElements() {
        return getStoreElements(new String[]{Preferences.getShadowStoreKey(context)});
    }

    public boolean hasShadow() {
        // Only positive values count, so a shadow with negative offsets and a zero radius reports
        // false.
        return playbackHelper.getShadowDx() > 0 ||
                playbackHelper.getShadowDy() > 0 ||
                playbackHelper.getShadowRadius() > 0;
    }

    public float getRadiusProgress() {
        return offsetToPercent(getPlayerDuration());
    }

    public int[] getShadowColors() {
        return new int[]{playbackHelper.getShadowColor(), playbackHelper.getShadowColor()};
    }

    public void resetSavedShadow() {
        savedShadowStyle = null;
    }

    public float getDxProgress() {
        return toPercent(playbackHelper.getShadowDx());
    }

    public float getDyProgress() {
        return toPercent(playbackHelper.getShadowDy());
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        ObservableTextStyle mTypefaceInfo = this.playbackHelper;
        if (mTypefaceInfo == null)  {
            return;
        }

        float currentRadius = getPlayerDuration();
        view.setRadiusProgress((int) offsetToPercent(currentRadius));
        view.setOffsetXProgress(getDxProgress());
        view.setShadowOffset(getDyProgress());
        if (hasShadow()) {
            view.setShadowColors(playbackHelper.getShadowColor(), playbackHelper.getShadowColor());
        } else {
            view.setShadowEnabled(true);
        }
    }

    public float toPercent(@SuppressLint("SupportAnnotationUsage") @Px float offset) {
        // Example with maxRadius at 24 px: an offset of 6 px gives 25.
        return offset * 100.f / maxRadius;
    }

    public float percentToOffset(float progress) {
        // Maps 0 to minHeight and 100 to defaultHeight; with 10 and 40 px, 50 gives 25 px.
        // offsetToPercent is its inverse: 25 px gives (15 / 30) * 100 = 50.
        return progress / 100.0f * (defaultHeight - minHeight) + minHeight;
    }

    public float percentToRadius(float p) {
        // The inverse of toPercent: 25 with maxRadius at 24 px gives 6 px.
        return p / 100 * maxRadius;
    }

    public float offsetToPercent(float offset) {
        return (offset - minHeight) / (defaultHeight - minHeight) * 100.0f;
    }

    public void updateShadowDx(float offset) {
        playbackHelper.setShadowDx(offset);
        // Keeps the snapshot in step, so a later enable restores the edited value.
        if (savedShadowStyle != null) {
            savedShadowStyle.setShadowDx(offset);
        }
        view.refresh();
    }

    public void updateShadowDy(float offset) {
        playbackHelper.setShadowDy(offset);
        if (savedShadowStyle != null) {
            savedShadowStyle.setShadowDy(offset);
        }
        view.refresh();
    }

    public void updateShadowRadius(float radius) {
        playbackHelper.setShadowRadius(radius);
        if (savedShadowStyle != null) {
            savedShadowStyle.setShadowRadius(radius);
        }
        view.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onShadowChanged(evt);
    }

    public void toggleShadow(boolean enabled) {
        if (enabled) {
            // restore saved shadow
            if (savedShadowStyle != null) {
                playbackHelper.setShadowDx(savedShadowStyle.getShadowDx());
                playbackHelper.setShadowDy(savedShadowStyle.getShadowDy());
                playbackHelper.setShadowRadius(savedShadowStyle.getShadowRadius());
            } else {
                playbackHelper.setShadowDx(0.0f);
                // Starting shadow: no x offset, a y offset of three tenths of maxRadius, and a
                // radius of three tenths of defaultHeight. For 24 and 40 px, that gives 7.2 px and
                // 12 px.
                playbackHelper.setShadowDy(3.0f * maxRadius / 10.f);
                playbackHelper.setShadowRadius(3.0f * defaultHeight / 10.0f);

                try {
                    // If cloning throws, savedShadowStyle stays null and the next enable applies
                    // these starting values again.
                    savedShadowStyle = playbackHelper.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Dropping the snapshot means the next enable starts from the starting values, not
            // from the last edit.
            resetSavedShadow();
            fontManager.setColors(new int[]{playbackHelper.getShadowColor(), playbackHelper.getShadowColor()});

            // With the color black and all three values at 0, hasShadow reports false afterwards.
            playbackHelper.setShadowColor(Color.BLACK);
            playbackHelper.setShadowDx(0.0f);
            playbackHelper.setShadowDy(0.0f);
            playbackHelper.setShadowRadius(0.0f);
        }

        view.refresh();
    }

    public void applyShadowElement(ColorElement element) {
        // The current shadow color pair goes to setColors before the new pair goes to applyColors.
        // Only colors[0] of the element is used, so the element needs at least one color.
        fontManager.setColors(new int[]{playbackHelper.getShadowColor(), playbackHelper.getShadowColor()});
        fontManager.applyColors(new int[]{element.colors[0], element.colors[0]});

        playbackHelper.setShadowColor(element.colors[0]);
        // The new color is set before enabling; afterwards the three controls are synced to the
        // resulting values.
        toggleShadow(true);

        view.setRadiusProgress((int) offsetToPercent(getPlayerDuration()));
        view.setOffsetXProgress(getDxProgress());
        view.setShadowOffset(getDyProgress());
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
