package com.jalralin.mvp.base;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.jalralin.adjust.ItemRatioAdjuster;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.EditorParams;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.workspace.BaseWorkspace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the editing presenters. It saves the project workspace when the screen pauses (unless
 * shouldSaveWorkspace says no or the recorded operations were discarded) and when the editor
 * finishes, one save at a time off the main thread.
 */
public abstract class BaseEditPresenter<V> extends BasePresenter<V> {

    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    protected final EditorParams editorParams;
    protected final ExitSaver exitSaver = new ExitSaver(mContext);
    protected final OperationRecorder operationRecorder = new OperationRecorder();

    /**
     * Number of workspace saves still running.
     */
    private final AtomicInteger pendingSaves = new AtomicInteger();

    public BaseEditPresenter(@NonNull V view) {
        super(view);
        editorParams = EditorParams.getInstance(mContext);
    }

    protected abstract BaseWorkspace createWorkspace();

    protected boolean shouldSaveWorkspace() {
        return true;
    }

    @Override
    public void processPause() {
        super.processPause();
        if (shouldSaveWorkspace() && !operationRecorder.isDiscarded()) {
            saveWorkspaceAsync(null);
        }
    }

    /**
     * Writes the workspace on the save thread, then runs onSaved (may be null) on the main thread.
     */
    public void saveWorkspaceAsync(Runnable onSaved) {
        pendingSaves.incrementAndGet();
        SAVE_EXECUTOR.execute(() -> {
            try {
                BaseWorkspace workspace = createWorkspace();
                if (workspace != null) {
                    workspace.saveItemCount();
                }
            } catch (Throwable th) {
                AppLogger.logError(getTag(), "saveWorkspace failed: " + th);
            }
            mainHandler.post(() -> {
                pendingSaves.decrementAndGet();
                if (onSaved != null) {
                    onSaved.run();
                }
            });
        });
    }

    /**
     * Called when the editor finishes: the workspace is saved first when allowed, then runnable
     * (may be null) runs.
     */
    public void onFinishActivity(Runnable runnable) {
        if (shouldSaveWorkspace() && !operationRecorder.isDiscarded()) {
            saveWorkspaceAsync(runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    public boolean isProcessing() {
        return pendingSaves.get() > 0;
    }

    public boolean isBusy() {
        return isProcessing();
    }

    /**
     * Applies the edit; true when the screen may close.
     */
    public boolean processApply() {
        return true;
    }

    /**
     * True when the presenter consumed the back press.
     */
    public boolean handleBackPress() {
        return false;
    }

    /**
     * Keeps the rect the canvas is rendered into, where the items and the player read it, and
     * moves the items with it (scaled too when the project's canvas is resized).
     */
    public static class ExitSaver {
        private final Context context;

        ExitSaver(Context context) {
            this.context = context;
        }

        public void setRenderRect(Rect rect, boolean fromProjectRatio) {
            AppGlobals.renderRect.set(rect);
            ItemRatioAdjuster.create(context, null).adjustToRect(rect, fromProjectRatio);
        }
    }

    /**
     * Records whether the operations of this screen were discarded; discarded operations are not
     * saved into the workspace.
     */
    public static class OperationRecorder {
        private boolean discarded;

        public void discard() {
            discarded = true;
        }

        boolean isDiscarded() {
            return discarded;
        }
    }
}
