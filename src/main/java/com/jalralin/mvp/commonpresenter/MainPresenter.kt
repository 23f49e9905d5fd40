/*
 * Drives the draft grid on the main screen. attachRecyclerView binds a DraftListAdapter filled
 * from ProjectManager's drafts to a three-column grid, and child clicks pass a 500 ms throttle
 * before they open a draft or toggle its selection. Edit mode and selection are flags stored on
 * each DraftItem: the first item's editMode stands for the whole list, and the bottom bar and
 * loading state are recomputed from the selected count. Opening a draft runs
 * VideoWorkspace.openWorkspace on the IO dispatcher, with clicks detached until it fails.
 * loadDrafts and ProjectManager's listener callbacks put new drafts at the top, and onDestroy
 * cancels pending checks and releases the fetcher and ProjectManager.
 */
package com.jalralin.mvp.commonpresenter

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jalralin.baseutils.analytics.EventLogger2
import com.jalralin.baseutils.utils.DimensionUtils
import com.jalralin.gallery.provider.FetcherWrapper
import com.jalralin.instashot.AppSettings
import com.jalralin.instashot.adapter.DraftListAdapter
import com.jalralin.instashot.adapter.adjust.DraftItem
import com.jalralin.instashot.common.ProjectManager
import com.jalralin.instashot.data.Preferences
import com.jalralin.instashot.videoengine.VideoInfo
import com.jalralin.mvp.base.BasePresenter
import com.jalralin.mvp.view.MainView
import com.jalralin.track.utils.DebugLog
import com.jalralin.utils.AbstractClickWrapper
import com.jalralin.utils.AnalyticsHelper
import com.jalralin.utils.AppUtils
import com.jalralin.utils.DlgUtils
import com.jalralin.workspace.DraftProfileUtils
import com.jalralin.workspace.SaveRedoInfo
import com.jalralin.workspace.VideoWorkspace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import videoeditor.videoeditorforyoutube.videomaker.R

/**
 * Presenter for the draft list on the main screen.
 */
open class MainPresenter(view: MainView) : BasePresenter<MainView>(view), ProjectManager.DraftsListener {

    /**
     * Also used as the analytics category when a draft opens successfully.
     */
    private val tag = "MainPresenter"
    /**
     * Stays null until attachRecyclerView runs; until then updateList and insertDraft skip
     * scrolling.
     */
    private var recyclerView: RecyclerView? = null
    private val redoInfo: SaveRedoInfo by lazy { SaveRedoInfo(mContext) }
    private val draftAdapter: DraftListAdapter by lazy { DraftListAdapter(mContext) }
    private val fetcherWrapper: FetcherWrapper by lazy { FetcherWrapper(mContext) }
    /** The pending-draft checks loadDrafts starts, cancelled at destroy so none adds to a later screen's list. */
    private val draftChecks = SupervisorJob()
    /**
     * A cover tap opens the draft, or toggles its selection in edit mode. A delete-icon tap hands
     * the position to mView.setCurrentTab.
     */
    private val itemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
            if (isThrottled()) {
                return
            }
            when (view?.id) {
                R.id.iv_cover -> handleItemClick(position)
                R.id.iv_delete -> mView.setCurrentTab(position)
            }
        }
    }
    /**
     * Starting at 0 means the first click is always accepted, because the gap from 0 exceeds 500.
     */
    private var lastClickTime: Long = 0
    private val clickIntervalMs: Long = 500

    /**
     * Returns true when called again within [clickIntervalMs] of the last accepted click.
     */
    fun isThrottled(): Boolean {
        val currentTime = System.currentTimeMillis()
        // If the clock has moved backwards, the stored time is reset and the click accepted.
        // Otherwise the negative gap would keep every click throttled until the clock caught up.
        if (lastClickTime > currentTime) {
            lastClickTime = currentTime
            return false
        }
        // Suppose the last accepted click was at 1000. A click at 1400 gives 400, which is 500 or
        // less, so it is throttled and the time stays 1000. A click at 1501 gives 501 and is
        // accepted. Throttled clicks never extend the window.
        val isThrottled = currentTime - lastClickTime <= clickIntervalMs
        if (!isThrottled) {
            lastClickTime = currentTime
        }
        return isThrottled
    }

    private fun updateList() {
        draftAdapter.notifyDataSetChanged()
        recyclerView?.smoothScrollToPosition(0)
        // Ads are enabled only while at least one draft is listed.
        mView.setAdEnabled(draftAdapter.data.size > 0)
    }

    private fun updateSelectionState() {
        val selectedDrafts = getSelectedItems()
        mView.setBottomBarVisible(selectedDrafts.isNotEmpty())
        // This passes true exactly when the selected count equals the list size, which includes an
        // empty list.
        mView.setMainLoading(selectedDrafts.size == draftAdapter.data.size)
    }

    private fun getSelectedItems(): List<DraftItem> {
        val selectedDrafts = mutableListOf<DraftItem>()
        for (draft in draftAdapter.data) {
            if (draft.selected) {
                selectedDrafts.add(draft)
            }
        }
        return selectedDrafts
    }

    private fun clearItemStates() {
        // Exceptions are printed and swallowed, so attachRecyclerView still goes on to set the
        // data.
        try {
            for (item in ProjectManager.instance.drafts) {
                item.selected = false
                item.editMode = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleItemClick(position: Int) {
        val item = draftAdapter.getItem(position)
        // A position with no item is ignored.
        if (item != null) {
            if (item.editMode) {
                toggleSelection(position)
            } else {
                openDraft(position)
            }
        }
    }

    private fun openDraft(position: Int) {
        mView.setMainVisible(true)
        val item = draftAdapter.getItem(position)
        if (item != null) {
            val path = item.path
            Preferences.setDraftOpened(mContext, true)
            item.isNew = false
            Preferences.setLastDraftPath(mContext, path)
            // With the listener detached, a second tap can't start another open while the
            // workspace loads. Only the failure branch reattaches it.
            draftAdapter.setOnItemChildClickListener(null)
            GlobalScope.launch(Dispatchers.Main) {
                // The open runs on IO; the result is handled back on Main.
                val errorType = async(Dispatchers.IO) {
                    VideoWorkspace(mContext).openWorkspace()
                }.await()
                // Only errorType 1 takes the success branch. Any other value selects the error
                // message and is passed to the dialog.
                if (errorType == 1) {
                    ProjectManager.instance.setCurrentIndex(position)
                    ProjectManager.instance.setCurrentDraft(item)
                    AnalyticsHelper.trackEventWhenEnabled(mContext, tag, "VideoWorkspace", "OpenVideoWSSuccess")
                    EventLogger2.logEvent(mContext, "draft_menu_click", "click_open_draft")
                    mView.showMainPage()
                } else {
                    mView.setMainVisible(false)
                    draftAdapter.setOnItemChildClickListener(itemChildClickListener)
                    // This requires the view's context to be an Activity.
                    val activity = mView.context as Activity
                    DlgUtils.postErrorDialogWithWrapper(activity, true, DraftProfileUtils.getErrorMessage(mContext, errorType), errorType, createReportClickWrapper())
                }
                // Logged on both branches.
                AnalyticsHelper.trackDetail(mContext, "VideoWorkspace", "SelectDraft", "")
            }
        }
    }

    private fun toggleSelection(position: Int) {
        val item = draftAdapter.getItem(position)
        if (item != null) {
            item.selected = !item.selected
            // Only this cell is rebound, then the bottom bar and loading state are recomputed.
            draftAdapter.notifyItemChanged(position)
            updateSelectionState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        fetcherWrapper.destroy()
        // Cancelling the parent job stops any loadDrafts coroutine still running, so its result is
        // never added.
        draftChecks.cancel()
        // Matches the addListener call in copyDraft.
        ProjectManager.instance.removeListener(this)
        ProjectManager.instance.release()
    }

    fun canRedo(): Boolean {
        // A saved config and saved data must both be present.
        return redoInfo.savedConfig != null && redoInfo.hasSavedData()
    }

    /**
     * The first item's editMode is taken as the list-wide state. Returns true only when this call
     * left edit mode.
     */
    fun exitEditModeIfActive(): Boolean {
        if (draftAdapter.data.size > 0 && draftAdapter.data[0].editMode) {
            toggleEditMode()
            return true
        }
        return false
    }

    fun loadDrafts() {
        // Children of draftChecks, so onDestroy cancels them.
        GlobalScope.launch(Dispatchers.Main + draftChecks) {
            val updatedDrafts = async(Dispatchers.IO) {
                delay(500)
                val pendingDrafts = ProjectManager.instance.pendingPaths()
                // No pending paths gives null, and the list is left untouched.
                if (pendingDrafts == null || pendingDrafts.isEmpty()) {
                    return@async null
                }
                val filesToSave = ProjectManager.instance.toFiles(pendingDrafts)
                // The value saveDrafts returns becomes the async result.
                ProjectManager.instance.saveDrafts(filesToSave)
            }.await()
            if (updatedDrafts != null && updatedDrafts.isNotEmpty()) {
                DebugLog.logDebug("拷贝完毕，执行更新草稿列表")
                // Inserted at index 0 so the new drafts appear first; updateList then redraws and
                // scrolls to the top.
                ProjectManager.instance.drafts.addAll(0, updatedDrafts)
                updateList()
            }
        }
    }

    fun deleteSelected() {
        val selectedDrafts = getSelectedItems()
        if (selectedDrafts.isEmpty()) {
            return
        }
        mView.setMainVisible(true)
        for (draft in selectedDrafts) {
            // Drafts that canDelete refuses stay in the list with their selection kept.
            if (ProjectManager.instance.canDelete(draft)) {
                ProjectManager.instance.removeDraft(draft)
            }
        }
        draftAdapter.notifyDataSetChanged()
        mView.setMainVisible(false)
        mView.setAdEnabled(draftAdapter.data.size > 0)
    }

    override fun getTag(): String = tag

    fun getDraftInfo(): VideoInfo {
        if (redoInfo.savedConfig != null) {
            // Redo is marked used only when a saved config exists.
            Preferences.setRedoUsed(mContext, true)
        }
        return redoInfo.savedConfig
    }

    fun hasDraftFor(): Boolean {
        // Returns whatever redoInfo.isExpired reports.
        return redoInfo.isExpired(mContext)
    }

    fun clearRedoInfo() {
        redoInfo.clearSavedData(mContext)
    }

    fun copyDraft() {
        var copyName = mContext.getString(R.string.copy)
        copyName = AppUtils.capitalizeFirst(copyName, mContext)
        AppSettings.instance.setCopyName(copyName)
        // Registering here lets ProjectManager's onDraftsLoaded and onDraftsUpdated refresh the
        // list. onDestroy removes the listener.
        ProjectManager.instance.addListener(this)
        ProjectManager.instance.startNewWorkspace(9)
    }

    fun toggleSelectAll() {
        if (draftAdapter.data.size > 0) {
            // The flag is recomputed from per-item selection: select all unless all are selected.
            val allSelected = getSelectedItems().size != draftAdapter.data.size
            for (item in draftAdapter.data) {
                // With 5 drafts and 2 selected, 2 != 5 gives true and all become selected. With 5
                // of 5 selected, the flag is false and all are cleared.
                item.selected = allSelected
            }
            draftAdapter.notifyDataSetChanged()
            mView.setBottomBarVisible(allSelected)
            mView.setMainLoading(allSelected)
        }
    }

    fun toggleEditMode() {
        if (draftAdapter.data.size > 0) {
            // Leaving edit mode also clears every selection.
            val editMode = !draftAdapter.data[0].editMode
            for (item in draftAdapter.data) {
                item.editMode = editMode
                if (!editMode) {
                    item.selected = false
                }
            }
            draftAdapter.notifyDataSetChanged()
            mView.setMenuEnabled(editMode)
        } else {
            // On an empty list the menu is disabled and no flags change.
            mView.setMenuEnabled(false)
        }
        // Runs on both branches, so the bar and loading state always match the flags.
        updateSelectionState()
    }

    fun deleteItem(position: Int) {
        mView.setMainVisible(true)
        val item = draftAdapter.getItem(position)
        if (ProjectManager.instance.canDelete(item)) {
            draftAdapter.remove(position)
            // Cells from the removed position to the end are rebound. Removing position 2 of 6
            // leaves 5, so the range is (2, 3).
            draftAdapter.notifyItemRangeChanged(position, draftAdapter.data.size - position)
            mView.setAdEnabled(draftAdapter.data.size > 0)
            updateSelectionState()
        }
        // The main view is shown and hidden even when the deletion is refused.
        mView.setMainVisible(false)
    }

    fun showItemDetail(position: Int) {
        val item = draftAdapter.getItem(position)
        if (item != null) {
            mView.showMainTip(position, item.meta.title)
        }
    }

    override fun onDraftsLoaded(draftItems: List<DraftItem>) {
        // The passed list is ignored; the adapter is simply redrawn.
        updateList()
    }

    override fun onDraftsUpdated(draftItems: List<DraftItem>) {
        updateList()
    }

    fun insertDraft(position: Int) {
        val item = draftAdapter.getItem(position)
        val duplicatedDraft = ProjectManager.instance.duplicateDraft(item)
        if (duplicatedDraft != null) {
            // The copy goes to the top, not beside its source.
            draftAdapter.addData(0, duplicatedDraft)
            // With 7 items after the insert, this rebinds position 3 and then the range (3, 4),
            // which covers positions 3 to 6.
            if (draftAdapter.data.size > 3) {
                draftAdapter.notifyItemChanged(3)
                draftAdapter.notifyItemRangeChanged(draftAdapter.data.size - 4, 4)
            }
            recyclerView?.smoothScrollToPosition(0)
        }
    }

    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?, bundle: Bundle?) {
        // Only delegates to the base presenter.
        super.onCreate(intent, savedInstanceState, bundle)
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        draftAdapter.setFetcherWrapper(fetcherWrapper)
        val animator = recyclerView.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        recyclerView.adapter = draftAdapter
        // Flags are cleared before the data is set, so the grid starts out of edit mode with
        // nothing selected.
        clearItemStates()
        draftAdapter.setNewData(ProjectManager.instance.drafts)
        draftAdapter.setOnItemChildClickListener(itemChildClickListener)
        draftAdapter.setOnItemChildLongClickListener(ItemChildLongClickListener.instance)
        // Outer columns get a wider edge margin, mirrored for right-to-left layouts
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
                // The column is position % 3. In left-to-right layout, position 4 is column 1 and
                // gets 10dp on each side, while position 5 gets 20dp on the right. NO_POSITION
                // gives -1 % 3 = -1 and falls to the else branch.
                when (position % 3) {
                    0 -> if (isRtl) {
                        outRect.set(0, 0, DimensionUtils.dpToPx(mContext, 20f), 0)
                    } else {
                        outRect.set(DimensionUtils.dpToPx(mContext, 20f), 0, 0, 0)
                    }
                    1 -> {
                        val halfSpacing = DimensionUtils.dpToPx(mContext, 10f)
                        outRect.set(halfSpacing, 0, DimensionUtils.dpToPx(mContext, 10f), 0)
                    }
                    else -> if (isRtl) {
                        outRect.set(DimensionUtils.dpToPx(mContext, 20f), 0, 0, 0)
                    } else {
                        outRect.set(0, 0, DimensionUtils.dpToPx(mContext, 20f), 0)
                    }
                }
            }
        })
        mView.isNotificationShown()
    }

    fun renameDraft(position: Int, newTitle: String) {
        val item = draftAdapter.getItem(position)
        // Renaming goes through ProjectManager, then only that cell is redrawn.
        ProjectManager.instance.renameItem(item, newTitle)
        draftAdapter.notifyItemChanged(position)
    }

    protected fun createReportClickWrapper(): AbstractClickWrapper {
        return object : AbstractClickWrapper() {
            override fun onClick() {
                super.onClick()
                val report = getString("Msg.Report")
                val subject = getString("Msg.Subject")
                // The feedback email is sent only when the Msg.Report string is non-empty.
                if (report != null && report.length > 0) {
                    val activity = mView.context as Activity
                    AppUtils.sendFeedbackEmail(activity, report, subject)
                }
            }
        }
    }
}
