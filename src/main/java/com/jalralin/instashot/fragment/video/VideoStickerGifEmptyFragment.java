/*
 * Runs a paged GIF search through GifStickerPresenter and shows the results in a 3-column grid,
 * with a search field added to the bar at runtime. search clears the grid and resets paging before
 * querying, and reaching the bottom while scrolling asks for the next page. The presenter answers
 * through the GifListView callbacks. It appends items, reports whether the last page has come, and
 * reports download progress, which the cell with the matching preview url shows. downloadingUrl,
 * downloadProgress and loadOver are shared between those callbacks, the scroll listener and the
 * cell binding.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.entity.GifData;
import com.jalralin.libhttputil.retrofit.LifecycleProvider;
import com.jalralin.mvp.presenter.GifStickerPresenter;
import com.jalralin.mvp.view.GifListView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The GIF tab: GIF stickers found by a search (all of them for an empty one), page by page, each
 * cell showing its preview picture; a tapped GIF is downloaded and added as a sticker at the
 * playhead (or in place of the selected one). A cell shows the download progress while it runs.
 */
public class VideoStickerGifEmptyFragment extends VideoMvpFragment<GifListView, GifStickerPresenter>
        implements GifListView {

    private EditText searchText;
    private BaseQuickAdapter<GifData, BaseViewHolder> adapter;
    /**
     * The preview url of the GIF being downloaded; only the cell bound to this url shows a
     * percentage.
     */
    private String downloadingUrl;
    /**
     * -1 means no download is running; 0..100 is shown as a percent label.
     */
    private int downloadProgress = -1;
    /**
     * True while a page request is pending or once the last page came; either way no further page
     * is requested on scroll.
     */
    private boolean loadOver;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_sticker_list_layout;
    }

    @Override
    protected GifStickerPresenter onCreatePresenter(@NonNull GifListView view) {
        return new GifStickerPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        searchText = new EditText(view.getContext());
        searchText.setSingleLine(true);
        searchText.setHint(R.string.gif_search_hint);
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(0xFF9E9E9E);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action runs the search, not only IME_ACTION_SEARCH. Returning true consumes
        // it.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        ((LinearLayout) view.findViewById(R.id.sticker_bar)).addView(searchText,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adapter = new BaseQuickAdapter<GifData, BaseViewHolder>(R.layout.sticker_item_layout, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, GifData item) {
                // A GIF without a preview bean gets a null url; it can never match downloadingUrl,
                // so its label stays empty.
                String url = item.getImages().getPreviewBean() != null ? item.getImages().getPreviewBean().getUrl() : null;
                // Example: after showGifError(40, u), the cell whose preview url equals u reads
                // "40%"; after showGifError(-1, u), the label is empty again.
                boolean loading = url != null && url.equals(downloadingUrl) && downloadProgress >= 0;
                ImageView image = helper.getView(R.id.sticker_item_image);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(VideoStickerGifEmptyFragment.this).load(url).into(image);
                helper.setText(R.id.sticker_item_text, loading ? downloadProgress + "%" : "");
                ((TextView) helper.getView(R.id.sticker_item_text)).setTextColor(Color.WHITE);
            }
        };
        // The presenter gets the GifData of the tapped position and does the download.
        adapter.setOnItemClickListener((a, v, position) -> mPresenter.downloadGif(adapter.getItem(position)));
        final RecyclerView list = view.findViewById(R.id.sticker_list);
        list.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) is false only
                // at the bottom. loadOver is set before the request so that further scroll events
                // during the same fling don't ask for the page again. setGifRefreshState later
                // decides whether loading resumes.
                if (!loadOver && dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadOver = true;
                    // The page is advanced before reload, so reload fetches the new page, not the
                    // current one again.
                    mPresenter.nextPage();
                    mPresenter.reload();
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
        // The first page loads once the base setup has run and the grid exists.
        mPresenter.reload();
    }

    /**
     * A new search starts again from the first page.
     */
    public void search(String key) {
        // The grid is cleared and loadOver is reset before the query, so the new results don't mix
        // with the old ones and scrolling can page again. resetPage comes before search so the
        // search starts at page one.
        adapter.setNewData(new ArrayList<>());
        loadOver = false;
        mPresenter.resetPage();
        mPresenter.search(key);
    }

    @Override
    public void setGifRefresh(boolean refresh) {
        searchText.setEnabled(!refresh);
    }

    @Override
    public void showGifList(List<GifData> list) {
        // Appends rather than replaces, so a fresh result list relies on search having cleared the
        // grid first.
        appendGifList(list);
    }

    @Override
    public void appendGifList(List<GifData> list) {
        for (GifData gif : list) {
            adapter.addData(gif);
        }
    }

    /**
     * The download progress of the GIF with this preview url: 0..100, -1 once it ended.
     */
    @Override
    public void showGifError(int progress, String url) {
        downloadingUrl = url;
        downloadProgress = progress;
        // Every cell is rebound, so the cell that showed the last percentage loses it when the url
        // or progress changes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showGifEmpty() {
        refresh();
    }

    @Override
    public void setGifVisible(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the grid's space in the layout.
        getView().findViewById(R.id.sticker_list).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setGifLoading(boolean loading) {
        setLoading(loading);
    }

    /**
     * loadOver: the last page came, no more are asked for.
     */
    @Override
    public void setGifRefreshState(boolean refresh, boolean loadOver) {
        // The presenter's value replaces the flag the scroll listener set: false re-enables
        // paging, true stops it.
        this.loadOver = loadOver;
    }

    @Override
    public void setGifSearchable(boolean searchable) {
        searchText.setEnabled(true);
    }

    @Override
    public LifecycleProvider getLifecycleProvider() {
        // Gives the network layer the fragment's Lifecycle through a lambda, so each request can
        // be tied to this fragment's lifecycle.
        return () -> getLifecycle();
    }
}
