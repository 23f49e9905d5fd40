package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.instashot.store.element.QAElement;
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
    private ArrayAdapter<StoreElement> adapter;
    /** The row whose answer shows, -1 for none. */
    private int openRow = -1;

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
        adapter = new ArrayAdapter<StoreElement>(view.getContext(), R.layout.item_qa_layout, R.id.qa_question, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.qa_question)).setText(getItem(position).getName());
                TextView answer = row.findViewById(R.id.qa_answer);
                answer.setText(((QAElement) getItem(position)).answer);
                answer.setVisibility(position == openRow ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        // A tap shows the question's answer, a second tap closes it.
        listView.setOnItemClickListener((parent, row, position, id) -> {
            openRow = position == openRow ? -1 : position;
            adapter.notifyDataSetChanged();
        });
        view.findViewById(R.id.qa_back_btn).setOnClickListener(v -> removeFragment(QAndAFragment.class));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean interceptBackPressed() {
        removeFragment(QAndAFragment.class);
        return true;
    }

    // The presenter hands over colour resources under these names: the title bar's, the list's
    // background and the title's text (every caller asks for white on the dark bar).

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
     * The entries, the one whose expand type is tabIndex (when there is one) open and scrolled to.
     */
    @Override
    public void showStoreElements(List<StoreElement> elements, int tabIndex) {
        adapter.clear();
        adapter.addAll(elements);
        openRow = -1;
        for (int i = 0; i < elements.size(); i++) {
            if (((QAElement) elements.get(i)).expandType == tabIndex) {
                openRow = i;
                listView.setSelection(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
