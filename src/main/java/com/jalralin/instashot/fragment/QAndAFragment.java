package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.commonpresenter.QAndAPresenter;
import com.jalralin.mvp.contract.StoreView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Help: the questions and answers of the store (type 6), opened over the editor with the colours
 * of the screen it helps with ("Key.QA.*") and the entry to open first ("Key.QA.Expend.Type").
 */
public class QAndAFragment extends CommonMvpFragment<StoreView, QAndAPresenter> implements StoreView {
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_qa_layout;
    }

    @Override
    protected QAndAPresenter onCreatePresenter(@NonNull StoreView view) {
        return new QAndAPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        listView = view.findViewById(R.id.qa_list);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        view.findViewById(R.id.qa_back_btn).setOnClickListener(v -> removeFragment(QAndAFragment.class));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean interceptBackPressed() {
        removeFragment(QAndAFragment.class);
        return true;
    }

    // The presenter hands over colour resources under these names: the title bar's, the list's
    // background and the title's text.

    @Override
    public void setStoreFilter(int colorRes) {
        getView().findViewById(R.id.qa_title_layout).setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
    }

    @Override
    public void setStoreItem(int colorRes) {
        getView().findViewById(R.id.qa_list_layout).setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
    }

    @Override
    public void setStoreTab(int colorRes) {
        ((TextView) getView().findViewById(R.id.qa_title_text)).setTextColor(ContextCompat.getColor(mContext, colorRes));
    }

    /**
     * The entries, the one at tabIndex (when there is one) selected and scrolled to.
     */
    @Override
    public void showStoreElements(List<StoreElement> elements, int tabIndex) {
        adapter.clear();
        for (StoreElement element : elements) {
            adapter.add(element.getName());
        }
        adapter.notifyDataSetChanged();
        if (tabIndex >= 0 && tabIndex < elements.size()) {
            listView.setSelection(tabIndex);
            listView.setItemChecked(tabIndex, true);
        }
    }
}
