/*
 * Lists the items of one store type whose unlockType is not 0, taken from the store client's
 * cached catalogue or, when that is empty, from the client's later load report. The page registers
 * with the client for catalogue and download events in onViewCreated and unregisters in
 * onDestroyView; download events feed the adapter's per-item percentage. Subclasses supply the
 * store type, the list view and the source tag for the membership screen. Remove, the background,
 * the arrow and Back close the page, while buy opens the membership screen on top.
 */
package com.jalralin.instashot.store.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.event.RemoveProEvent;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.online.store.StoreDownloadListener;
import com.jalralin.instashot.store.adapter.StoreElementAdapter;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * A store page shown as a bottom sheet over R.id.full_screen_layout: the pro items of one store
 * type from the catalogue, each downloaded into the store folder on a tap; "remove" drops the pro
 * items from the project (a sticky RemoveProEvent), "buy" opens the membership screen. The views
 * are bound by the subclass's _ViewBinding.
 */
public abstract class StoreProDetailFragment extends CommonFragment
        implements StoreDataListener, StoreDownloadListener, View.OnClickListener {

    View mEffectProLayout;
    View mEffectProBgLayout;
    View mEffectProArrowLayout;
    FrameLayout mEffectProRemove;
    FrameLayout mEffectProBuy;
    View mFullMask;
    TextView mRemoveText;
    ImageView mRemoveImg;

    private StoreElementAdapter mAdapter;
    private OnlineStoreClient mStoreClient;

    /** The store type listed (OnlineStoreClient). */
    protected abstract int getStoreType();

    protected abstract RecyclerView getListView();

    /** Where the membership screen is opened from ("Key.Enter.Pro.From"). */
    protected abstract String getProFrom();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_store_pro_detail_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new StoreElementAdapter(mContext);
        RecyclerView listView = getListView();
        listView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, itemView, position) -> download(mAdapter.getItem(position)));
        mEffectProRemove.setOnClickListener(this);
        mEffectProBuy.setOnClickListener(this);
        mEffectProBgLayout.setOnClickListener(this);
        mEffectProArrowLayout.setOnClickListener(this);

        // The listeners are added only after mAdapter exists, because the download callbacks use
        // it without a null check.
        mStoreClient = OnlineStoreClient.getInstance();
        mStoreClient.addListener(this);
        mStoreClient.addDownloadListener(this);
        List<StoreElement> elements = getProElements(mStoreClient.getElements(getStoreType()));
        // With nothing cached for this type, the list stays empty until onStoreElementsLoaded
        // delivers it; a cache holding only free items also filters down to empty and so triggers
        // a reload.
        if (elements.isEmpty()) {
            mStoreClient.loadStoreData();
        } else {
            mAdapter.setNewData(elements);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before the client was looked up; removing both
        // listeners keeps events from reaching an adapter whose list is gone.
        if (mStoreClient != null) {
            mStoreClient.removeListener(this);
            mStoreClient.removeDownloadListener(this);
        }
    }

    /**
     * Keeps catalogue order: unlock types [0, 1, 0, 1] keep the second and fourth item, and an
     * empty input gives an empty list.
     */
    private static List<StoreElement> getProElements(List<StoreElement> elements) {
        List<StoreElement> result = new ArrayList<>();
        for (StoreElement element : elements) {
            if (element.getUnlockType() != 0) {
                result.add(element);
            }
        }
        return result;
    }

    private void download(StoreElement element) {
        // A tap on an item that is already available, or a null item, does nothing, so a finished
        // item is not downloaded again.
        if (element != null && !element.isAvailable()) {
            mStoreClient.download(element);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mEffectProRemove) {
            EventBusUtils.getInstance().postSticky(new RemoveProEvent());
            close();
        } else if (v == mEffectProBuy) {
            showSubscribeProFragment();
        } else {
            close();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true marks Back as handled, so it only closes this page.
        close();
        return true;
    }

    private void close() {
        // getClass() gives the concrete subclass, so each page removes itself.
        removeFragment(getClass());
    }

    private void showSubscribeProFragment() {
        // Skips when the activity is gone or the membership screen is already shown, so repeated
        // taps don't stack copies.
        if (mActivity == null || isShowFragment(SubscribeProFragment.class)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Key.Enter.Pro.From", getProFrom());
        Fragment fragment = Fragment.instantiate(mContext, SubscribeProFragment.class.getName(), bundle);
        // Added under its class name as tag and back-stack name, so Back pops it;
        // commitAllowingStateLoss doesn't throw if the activity state was already saved.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                .addToBackStack(SubscribeProFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onStoreElementsLoaded(int type, List<StoreElement> elements) {
        // Loads of other store types are ignored; mAdapter is null only before onViewCreated has
        // set it.
        if (type == getStoreType() && mAdapter != null) {
            mAdapter.setNewData(getProElements(elements));
        }
    }

    @Override
    public void onDownloadStart(StoreElement element) {
        // Shows 0 percent at once, before the first progress report arrives.
        mAdapter.setProgress(element, 0);
    }

    @Override
    public void onDownloadProgress(StoreElement element, int progress) {
        mAdapter.setProgress(element, progress);
    }

    @Override
    public void onDownloadFinished(StoreElement element, String path) {
        // -1 clears the entry, so the row falls back to downloaded or download depending on
        // whether the file now exists; a cancel does the same.
        mAdapter.setProgress(element, -1);
    }

    @Override
    public void onDownloadCancelled(StoreElement element, int progress) {
        mAdapter.setProgress(element, -1);
    }
}
