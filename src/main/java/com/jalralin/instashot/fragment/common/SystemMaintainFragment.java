/*
 * Shows a dialog from a fixed layout in which both the OK text and the close icon only dismiss it.
 * The builder hook returns the builder unchanged.
 */
package com.jalralin.instashot.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class SystemMaintainFragment extends BaseDialogFragment {

    AppCompatTextView okButton;
    AppCompatImageView closeButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_system_maintain_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ids must exist in the inflated layout. A missing one gives null, and the
        // setOnClickListener call below then throws.
        okButton = view.findViewById(R.id.okTextView);
        closeButton = view.findViewById(R.id.closeImageView);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // dismiss can throw IllegalStateException if the fragment's state has already
                    // been saved. Catching it means a late tap only prints the error instead of
                    // crashing; the close icon handler below does the same.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returning the builder untouched leaves every builder option as the base class sets it.
     */
    @Override
    protected BaseDialogFragment.Builder build(final BaseDialogFragment.Builder builder) {
        return builder;
    }
}
