/*
 * Lists saved workspace files and opens or deletes them by list position. The presenter owns the
 * list and hands it to the adapter through showFileList. A row tap shows the progress view and
 * asks the presenter to open that position. A successful open arrives as clearFiles, which
 * switches the host to its main page, and a failure arrives as showFileResult. The Delete button
 * goes through the adapter's child-click listener, and the adapter is refreshed afterwards because
 * it shares the presenter's list.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.mvp.commonpresenter.WorkspacePresenter;
import com.jalralin.mvp.contract.FileView;
import com.jalralin.mvp.view.MainView;
import com.jalralin.utils.DlgUtils;

import java.io.File;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The saved workspaces (WorkspacePresenter), opened from the home screen: the project files of the
 * draft folder by name. A tap opens one in the editor, its Delete button deletes it, and a file
 * that can't be opened says why.
 */
public class WorkspaceFragment extends CommonMvpFragment<FileView, WorkspacePresenter> implements FileView {

    private View progressView;
    /**
     * Each row shows only the file name. addOnClickListener registers the Delete view for the
     * child-click listener, so its taps do not count as a row tap.
     */
    private final BaseQuickAdapter<File, BaseViewHolder> adapter =
            new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_workspace_layout) {
                @Override
                protected void convert(BaseViewHolder helper, File item) {
                    helper.setText(R.id.workspace_name, item.getName()).addOnClickListener(R.id.workspace_delete);
                }
            };

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_workspace_layout;
    }

    @Override
    protected WorkspacePresenter onCreatePresenter(@NonNull FileView view) {
        return new WorkspacePresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressView = view.findViewById(R.id.workspace_progress);
        RecyclerView list = view.findViewById(R.id.workspace_list);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.bindToRecyclerView(list);
        // position indexes the presenter's list, which is the same list the adapter shows.
        adapter.setOnItemClickListener((a, v, position) -> {
            // The progress view appears before the open starts, so the user sees the work begin.
            setFileLoading(true);
            mPresenter.openWorkspace(position);
        });
        adapter.setOnItemChildClickListener((a, v, position) -> {
            mPresenter.deleteWorkspace(position);
            // The presenter removes the entry from the shared list itself, so the adapter only
            // needs a redraw.
            adapter.notifyDataSetChanged();
        });
        // Super runs last, so progressView, the adapter and the listeners are ready before the
        // presenter is created and may call showFileList or setFileLoading from its onCreate.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The workspace is open: on to the editor.
     */
    @Override
    public void clearFiles() {
        getRegisterListener(MainView.class).showMainPage();
    }

    /**
     * The presenter's list, which deleteWorkspace changes too.
     */
    @Override
    public void showFileList(List<File> files) {
        adapter.setNewData(files);
    }

    @Override
    public void showFileResult(boolean success, String savePath, int errorCode) {
        DlgUtils.postErrorDialogWithWrapper(mActivity, success, savePath, errorCode, getReportViewClickWrapper());
    }

    @Override
    public void setFileLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden view takes no space.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
