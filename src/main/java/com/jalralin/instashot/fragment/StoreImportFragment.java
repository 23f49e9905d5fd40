package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.fragment.common.CommonFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The panel shown when the gallery cart is full (20 items): more items come with Pro. Subscribe
 * closes the panel and tells the listener, which opens the Pro page; Cancel, the dimmed area
 * around it and Back close it and tell the listener onCancel.
 */
public class StoreImportFragment extends CommonFragment implements View.OnClickListener {

    private Listener listener;

    public interface Listener {
        void onCancel();

        void onSubscribe();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_store_import_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.store_import_root).setOnClickListener(this);
        view.findViewById(R.id.store_import_subscribe).setOnClickListener(this);
        view.findViewById(R.id.store_import_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Listener target = listener;
        removeFragment(StoreImportFragment.class);
        if (target == null) {
            return;
        }
        if (v.getId() == R.id.store_import_subscribe) {
            target.onSubscribe();
        } else {
            target.onCancel();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        Listener target = listener;
        removeFragment(StoreImportFragment.class);
        if (target != null) {
            target.onCancel();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }
}
