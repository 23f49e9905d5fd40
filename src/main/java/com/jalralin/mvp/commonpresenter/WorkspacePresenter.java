package com.jalralin.mvp.commonpresenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.instashot.data.Preferences;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.FileView;
import com.jalralin.utils.AnalyticsHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.VideoWorkspace;
import com.jalralin.workspace.DraftProfileUtils;
import com.jalralin.baseutils.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Presenter for the saved-workspace list. Each listed file is a workspace (a draft's project file)
 * to open.
 */
public class WorkspacePresenter extends BasePresenter<FileView> {
    private List<File> workspaceFiles;

    public WorkspacePresenter(@NonNull FileView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        String profileDir = AppUtils.getDraftProfileDir(context);
        // The list is copied into an ArrayList because the fixed-size list from Arrays.asList
        // cannot remove, and deleteWorkspace needs to. The folders beside the files (covers,
        // configs) are not workspaces.
        workspaceFiles = new ArrayList<>(Arrays.asList(new File(profileDir).listFiles(File::isFile)));
        view.showFileList(workspaceFiles);
    }

    public void deleteWorkspace(int position) {
        // Out-of-range positions are ignored. The entry is removed from the list before the file
        // is deleted, whatever the delete result.
        if (position >= 0 && position < workspaceFiles.size()) {
            File file = workspaceFiles.remove(position);
            FileUtils.deleteFile(file.getPath());
        }
    }

    public void openWorkspace(int position) {
        if (workspaceFiles == null || position < 0 || position >= workspaceFiles.size()) return;

        File file = workspaceFiles.get(position);
        // The file is the workspace. Empty contents stop here without changing the preference.
        String path = file.getPath();
        if (TextUtils.isEmpty(FileUtils.readFileToString(path))) return;

        // The path preference is written before the new VideoWorkspace is opened.
        Preferences.setWorkspacePath(context, path);

        int result = new VideoWorkspace(context).openWorkspace();
        // Only 1 counts as success. Other codes stop the loading state and show the message for
        // that code, and the SelectDraft event is logged either way.
        if (result == 1) {
            AnalyticsHelper.trackEventWhenEnabled(context, getTag(), "VideoWorkspace", "OpenVideoWSSuccess");
            view.clearFiles();
        } else {
            view.setFileLoading(false);
            view.showFileResult(true, DraftProfileUtils.getErrorMessage(context, result), result);
        }

        AnalyticsHelper.trackDetail(context, "VideoWorkspace", "SelectDraft", "");
    }

    @Override
    public String getTag() {
        return "WorkspacePresenter";
    }
}
