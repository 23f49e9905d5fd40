/*
 * Handles the secondary menu for text and sticker items on the edit screen. A menu click goes to
 * onSecondaryMenuClick, which pauses playback and then either edits the timeline directly (split,
 * duplicate, delete) or posts a sticky FragmentLaunchParams event that opens an editor fragment
 * with the item's index in its arguments. The availability methods turn each menu's id list into
 * one enabled flag per entry. All item and timeline state lives in the graphicItemManager,
 * mediaClipManager, appClipManager and videoPlayer inherited from ReceiverDelegate.
 */
package com.jalralin.mvp.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import com.jalralin.animation.AnimationEndAdapter
import com.jalralin.baseutils.analytics.EventLogger2
import com.jalralin.baseutils.utils.BundleBuilder
import com.jalralin.event.FragmentLaunchParams
import com.jalralin.graphicproc.graphicsitems.BaseItem
import com.jalralin.graphicproc.graphicsitems.BorderItem
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils
import com.jalralin.instashot.adapter.MenuItem
import com.jalralin.instashot.fragment.video.VideoStickerAnimationFragment
import com.jalralin.instashot.fragment.video.VideoStickerFragment
import com.jalralin.instashot.fragment.video.VideoTextFragment
import com.jalralin.instashot.widget.StickerSecondaryMenuRv
import com.jalralin.instashot.widget.TextSecondaryMenuRv
import com.jalralin.mvp.delegate.ReceiverDelegate
import com.jalralin.mvp.view.EditActivityView
import com.jalralin.utils.AppUtils
import com.jalralin.utils.EventBusUtils
import videoeditor.videoeditorforyoutube.videomaker.R

class GraphicItemPresenter(context: Context, view: EditActivityView, data: PlaybackView) : ReceiverDelegate<EditActivityView, PlaybackView>(context, view, data) {
    /**
     * Pulses the item's vertical scale from scaleY up by 20% and back over 300 ms, so 1.0 goes to
     * 1.2 and returns to 1.0, around a center read once before starting. The cast below requires a
     * BorderItem.
     */
    private fun pulseBorderItem(borderItem: BaseItem) {
        val center = borderItem.centerPointArray
        val scaleY = borderItem.displayScaleY
        (borderItem as BorderItem).releaseRenderer()
        val pulseAnim = ValueAnimator.ofFloat(scaleY, scaleY * 1.2f, scaleY)
        pulseAnim.duration = 300
        // Each frame applies the animated scale and requests a render so the pulse is visible
        // while it runs.
        pulseAnim.addUpdateListener { animation: ValueAnimator ->
            val newScaleY = animation.animatedValue as Float
            borderItem.scaleSavedBy(newScaleY, center[0], center[1])
            view.requestRender()
        }
        // State is saved when the animation starts and cleared on both end and cancel, so a
        // cancelled pulse does not leave a saved state behind.
        pulseAnim.addListener(object : AnimationEndAdapter() {
            override fun onAnimationStart(animation: Animator) {
                borderItem.saveCurrentState()
            }

            override fun onAnimationEnd(animation: Animator) {
                borderItem.clearStateSaved()
                view.requestRender()
            }

            override fun onAnimationCancel(animation: Animator) {
                borderItem.clearStateSaved()
                view.requestRender()
            }
        })
        pulseAnim.start()
    }

    /**
     * The emoji count sent to the view is read before the new item is added, so it does not
     * include that item.
     */
    private fun addGraphicItem(borderItem: BaseItem) {
        if (ItemTypeUtils.isEmojiItem(borderItem)) {
            view.updateEmojiState(graphicItemManager.emojiCount)
        }
        graphicItemManager.addItem(borderItem)
    }

    fun deleteItem(borderItem: BaseItem) {
        graphicItemManager.removeItem(borderItem)
        view.requestRender()
        data.showEmptyState()
        view.hideLoadingDialog()
    }

    /**
     * Returns silently for an item the manager does not hold. Posting the event as sticky lets a
     * subscriber that registers later still receive it.
     */
    fun showStickerEditor(borderItem: BaseItem) {
        val index = graphicItemManager.indexOf(borderItem)
        if (index == -1) {
            return
        }
        val builder = BundleBuilder.create()
        builder.putInt("Key.Selected.Text.Index", index)
        builder.putInt("Key.Add.Type", -1)
        val args = builder.build()
        EventBusUtils.getInstance().postSticky(FragmentLaunchParams(VideoStickerFragment::class.java, args, true, false, true))
    }

    fun showStickerAnimation(borderItem: BaseItem) {
        val index = graphicItemManager.indexOf(borderItem)
        if (index == -1) {
            return
        }
        val builder = BundleBuilder.create()
        builder.putInt("Key.Selected.Text.Index", index)
        val args = builder.build()
        EventBusUtils.getInstance().postSticky(FragmentLaunchParams(VideoStickerAnimationFragment::class.java, args, true, false, true))
    }

    /**
     * Cuts the item at the playhead into two items. Only runs while the player is not started.
     */
    fun splitItem(borderItem: BaseItem) {
        if (videoPlayer.isStarted) {
            return
        }
        val currentPosition = videoPlayer.currentPosition
        // Both parts must be longer than 0.3 s (times are in microseconds)
        if (currentPosition - borderItem.startTime <= 300000.0f ||
                borderItem.endTime - currentPosition <= 300000.0f) {
            val tip = String.format(context.getString(R.string.clip_is_least_than_xs), 0.3)
            AppUtils.showToast(context, tip)
            return
        }
        // Worked example: start 1000000, cutStart 0, old cutEnd 4000000, playhead 3000000 gives
        // the first part cutEnd 1999999 and the second part cutEnd 4000000 - 1999999 = 2000001,
        // starting at 3000000.
        val oldTrimDuration = borderItem.cutEndTime
        val trimmedDuration = currentPosition - borderItem.startTime + borderItem.cutStartTime - 1
        borderItem.cutEndTime = trimmedDuration
        // The copy is made after the first part's cutEndTime changes. Its own cut values are
        // overwritten below.
        val item = borderItem.copyShallow(false)
        if (borderItem is BorderItem) {
            borderItem.clampAnimationDuration()
        }
        // Refreshes the first part in the manager after its trim and animation clamp change.
        graphicItemManager.refreshItem(borderItem)
        item.startTime = currentPosition
        item.cutStartTime = 0
        item.cutEndTime = oldTrimDuration - borderItem.cutEndTime
        item.trackIndex = borderItem.trackIndex
        // Keeps the track of the original and sits one z-order above it.
        item.zOrder = borderItem.zOrder + 1
        if (item is BorderItem) {
            item.clampAnimationDuration()
        }
        // The track is assigned before the second part is added to the manager.
        graphicItemManager.assignTrack(item, appClipManager.trackList)
        graphicItemManager.addItem(item)
        data.updateTimeline(currentPosition, true, true)
        view.requestRender()
        data.showEmptyState()
    }

    /**
     * Places a copy at its own start time. The view gets the clip that contains that time and the
     * offset into that clip, for example clip start 2000000 and item start 2500000 give 500000. A
     * start before the clip start gives 0.
     */
    fun duplicateItem(borderItem: BaseItem) {
        val item = borderItem.duplicate()
        val currentClip = mediaClipManager.getClipIndex(item.startTime)
        val startTime = mediaClipManager.getClipStartTime(currentClip)
        val offset = (item.startTime - startTime).coerceAtLeast(0L)
        view.updateItemTime(currentClip, offset)
        // The timeline seek is clamped so it never goes past the total media duration.
        data.updateTimeline(item.startTime.coerceAtMost(mediaClipManager.totalDuration), true, true)
        graphicItemManager.assignTrack(item, appClipManager.trackList)
        addGraphicItem(item)
        graphicItemManager.selectItem(item)
        // Emoji, sticker and animation items are only re-rendered. Every other item is pulsed,
        // which needs a BorderItem.
        if (ItemTypeUtils.isEmojiStickerOrAnimation(item)) {
            view.requestRender()
        } else {
            pulseBorderItem(item)
        }
        data.showEmptyState()
    }

    /**
     * The menu index is stored in the arguments under "Key.Selected.Text.Menu.Index". Callers in
     * this class pass 0 to 4.
     */
    fun showTextFragment(menuIndex: Int) {
        val args = Bundle()
        args.putInt("Key.Selected.Text.Menu.Index", menuIndex)
        args.putInt("Key.Selected.Text.Index", graphicItemManager.indexOf(graphicItemManager.selectedItem))
        EventBusUtils.getInstance()
                .postSticky(FragmentLaunchParams(VideoTextFragment::class.java, args, true))
    }

    /**
     * Maps a menu id to the label used for analytics. Unknown ids give an empty string, which is
     * still logged.
     */
    private fun getTrackingName(menuId: Int): String {
        return when (menuId) {
            51 -> "graphics_edit"
            52 -> "graphics_font"
            53 -> "graphics_color"
            55 -> "graphics_copy"
            56 -> "graphics_delete"
            57 -> "graphics_replace"
            50 -> "graphics_adjust"
            48 -> "graphics_animation"
            54 -> "graphics_split"
            else -> ""
        }
    }

    /**
     * Does nothing when no item is selected. Otherwise pending actions are cancelled, playback is
     * paused and the edit panel is shown before the action runs.
     */
    fun onSecondaryMenuClick(menuItem: MenuItem) {
        val borderItem = graphicItemManager.selectedItem
        if (borderItem != null) {
            view.cancelPendingActions()
            videoPlayer.pause()
            if (!view.isEditPanelShowing()) {
                view.showEditPanel()
            }
            EventLogger2.logEvent(context, "text_sticker_menu_click", getTrackingName(menuItem.menuId))
            when (menuItem.menuId) {
                54 -> splitItem(borderItem)
                52 -> showTextFragment(1)
                55 -> duplicateItem(borderItem)
                56 -> deleteItem(borderItem)
                51 -> showTextFragment(0)
                // Ids 48 and 50 open the sticker screens for emoji, sticker and animation items
                // and the text fragment tabs 3 and 4 for all others.
                48 -> {
                    if (ItemTypeUtils.isEmojiStickerOrAnimation(borderItem)) {
                        showStickerAnimation(borderItem)
                    } else {
                        showTextFragment(3)
                    }
                }
                50 -> {
                    if (ItemTypeUtils.isEmojiStickerOrAnimation(borderItem)) {
                        showStickerEditor(borderItem)
                    } else {
                        showTextFragment(4)
                    }
                }
                53 -> showTextFragment(2)
                else -> {
                }
            }
        }
    }

    /**
     * Returns one flag per entry of TextSecondaryMenuRv.MENU_LIST, in list order, false only when
     * that entry's id is in menuIds. For a list of 51 and 54 with 54 disabled, the result is true,
     * false. Ids not in the list are ignored, and no ids means all true.
     */
    protected fun getTextMenuStates(vararg menuIds: Int): List<Boolean> {
        val menuIdArray = TextSecondaryMenuRv.MENU_LIST
        val enableMenuIds: List<Int> = menuIdArray.toList()
        val disableMenuIds = menuIds.toList()
        val menuStates: MutableList<Boolean> = ArrayList()
        for (i in enableMenuIds.indices) {
            menuStates.add(!disableMenuIds.contains(enableMenuIds[i]))
        }
        return menuStates
    }

    fun refreshTextMenu(vararg disableMenus: Int) {
        view.updateSecondaryMenu(4, this, getTextMenuStates(*disableMenus))
    }

    fun refreshStickerMenu(vararg disableMenus: Int) {
        view.updateSecondaryMenu(8, this, getStickerMenuStates(*disableMenus))
    }

    /**
     * With no selection every menu stays enabled. An item starting at or after the total duration
     * loses six menus. Otherwise only split (54) is disabled when the playhead is outside
     * start..end, with both ends inclusive.
     */
    fun getTextMenuAvailability(currentPos: Long): List<Boolean> {
        val disableMenus: MutableList<Int> = ArrayList()
        val borderItem = graphicItemManager.selectedItem
        if (borderItem != null) {
            if (borderItem.startTime >= mediaClipManager.totalDuration) {
                disableMenus.add(51)
                disableMenus.add(52)
                disableMenus.add(53)
                disableMenus.add(48)
                disableMenus.add(50)
                disableMenus.add(54)
            } else if (currentPos < borderItem.startTime || currentPos > borderItem.endTime) {
                disableMenus.add(54)
            }
        }
        return getTextMenuStates(*disableMenus.toIntArray())
    }

    /**
     * Same mapping as getTextMenuStates but over StickerSecondaryMenuRv.MENU_LIST.
     */
    protected fun getStickerMenuStates(vararg menuIds: Int): List<Boolean> {
        val menuIdArray = StickerSecondaryMenuRv.MENU_LIST
        val enableMenuIds: List<Int> = menuIdArray.toList()
        val disableMenuIds = menuIds.toList()
        val menuStates: MutableList<Boolean> = ArrayList()
        for (i in enableMenuIds.indices) {
            menuStates.add(!disableMenuIds.contains(enableMenuIds[i]))
        }
        return menuStates
    }

    /**
     * Stickers starting at or past the total duration lose only animation, adjust and split (48,
     * 50, 54). A playhead outside the item disables only split.
     */
    fun getStickerMenuAvailability(currentPos: Long): List<Boolean> {
        val disableMenus: MutableList<Int> = ArrayList()
        val borderItem = graphicItemManager.selectedItem
        if (borderItem != null) {
            if (borderItem.startTime >= mediaClipManager.totalDuration) {
                disableMenus.add(48)
                disableMenus.add(50)
                disableMenus.add(54)
            } else if (currentPos < borderItem.startTime || currentPos > borderItem.endTime) {
                disableMenus.add(54)
            }
        }
        return getStickerMenuStates(*disableMenus.toIntArray())
    }
}
