/*
 * Keeps three counters (files done, total files, files failed) and mirrors them into a text, a
 * progress bar and a failure line. onCreate seeds done and total from the arguments, onViewCreated
 * binds the views and draws once, and setProgress and updateProgress change the counters and
 * redraw. Calls that arrive before the view exists only store their values, and the first draw in
 * onViewCreated then shows them.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.BaseDialogFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Shown while the picked files are examined before they are added: "progress of size" files are
 * done. Arguments "progress" and "size" give the starting values. It cannot be cancelled; the
 * picker dismisses it when the examination ends.
 */
public class GalleryProcessFragment extends BaseDialogFragment {

    private TextView progressText;
    private TextView failedText;
    private ProgressBar progressBar;
    /**
     * progress and size come from the arguments and later from updateProgress; failed starts at 0
     * and changes only through setProgress.
     */
    private int progress;
    private int size;
    private int failed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            progress = getArguments().getInt("progress", 0);
            size = getArguments().getInt("size", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_process_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressText = view.findViewById(R.id.process_progress_text);
        failedText = view.findViewById(R.id.process_failed_text);
        progressBar = view.findViewById(R.id.process_progress_bar);
        refresh();
    }

    /**
     * The number of files that could not be opened so far.
     */
    public void setProgress(int failedCount) {
        // Only the failed count changes here; done and total keep their last values.
        failed = failedCount;
        refresh();
    }

    public void updateProgress(int progress, int size) {
        this.progress = progress;
        this.size = size;
        refresh();
    }

    private void refresh() {
        // The views are bound in onViewCreated, so an earlier call just keeps the counters for the
        // draw made there.
        if (progressText == null) {
            return;
        }
        progressText.setText(progress + "/" + size);
        // The maximum is at least 1, so a total of 0 still gives a valid bar: size 0 and progress
        // 0 show "0/0" with an empty bar whose maximum is 1.
        progressBar.setMax(Math.max(size, 1));
        progressBar.setProgress(progress);
        // The failure line stays hidden while failed is 0, although its text is still set on every
        // draw.
        failedText.setVisibility(failed > 0 ? View.VISIBLE : View.GONE);
        failedText.setText(getString(R.string.gallery_process_failed) + " " + failed);
    }

    @Override
    protected Builder build(Builder builder) {
        return builder.setCancelable(false);
    }
}
