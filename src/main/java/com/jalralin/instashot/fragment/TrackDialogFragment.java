/*
 * Builds the rows in code, one for each TrackView in the list given to the constructor, labelled
 * with its item's start and end time. A tap calls selectTrackView on the host activity when that
 * is VideoEditActivity, and the dialog is dismissed either way. The list is held only in memory.
 * The no-argument constructor, which the framework uses when it recreates a fragment, gives an
 * empty list, so a recreated dialog shows no rows.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackView;
import com.jalralin.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the overlapping track items under a tap on the selected one (the selected one first).
 * The picked item is selected on the timeline through the editor screen; the dialog then closes.
 */
public class TrackDialogFragment extends BaseDialogFragment {

    /**
     * The rows follow this list's order; it is read only when the view is created.
     */
    private final List<TrackView> trackViews;

    public TrackDialogFragment() {
        this(new ArrayList<>());
    }

    public TrackDialogFragment(List<TrackView> trackViews) {
        this.trackViews = trackViews;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (TrackView trackView : trackViews) {
            VideoClip item = trackView.getItem();
            TextView row = new TextView(inflater.getContext());
            // The padding is in raw pixels, not density-independent units.
            row.setPadding(32, 24, 32, 24);
            row.setText(TimeFormatUtils.formatClipTime(item.getStartTime()) + " - "
                    + TimeFormatUtils.formatClipTime(item.getEndTime()));
            row.setOnClickListener(v -> {
                if (getActivity() instanceof VideoEditActivity) {
                    ((VideoEditActivity) getActivity()).selectTrackView(trackView);
                }
                dismissAllowingStateLoss();
            });
            list.addView(row);
        }
        return list;
    }

    @Override
    protected Builder build(Builder builder) {
        // Unlike the other dialogs it can be cancelled, so Back or a tap outside closes it without
        // changing the selection.
        return builder.setCancelable(true);
    }
}
