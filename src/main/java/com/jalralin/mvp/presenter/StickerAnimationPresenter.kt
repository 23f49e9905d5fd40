/*
 * Presenter for the sticker animation screen. onCreate takes the item at the view's selected index
 * as the edited BorderItem, hides the managed items, flags that item for rendering and selects it,
 * then moves the player into the item's time range. hasRestorableWorkspace acts as the confirm
 * step: when hasAppliedAnimation is true it only refreshes the tracks and keeps the screen open;
 * otherwise it logs, posts EnabledHolder(true), refreshes the item and removes the fragment.
 * processDestroy undoes the onCreate setup.
 */
package com.jalralin.mvp.presenter

import android.content.Intent
import android.os.Bundle
import com.jalralin.baseutils.analytics.EventLogger2
import com.jalralin.event.EnabledHolder
import com.jalralin.instashot.fragment.video.VideoStickerAnimationFragment
import com.jalralin.instashot.shop.billing.GooglePayChecker
import com.jalralin.instashot.online.store.AnimationFreeTrailHelper
import com.jalralin.instashot.videoengine.VideoClip
import com.jalralin.graphicproc.graphicsitems.BorderItem
import com.jalralin.mvp.view.TrackSelectView

class StickerAnimationPresenter(v: TrackSelectView) : MultipleClipEditPresenter<TrackSelectView>(v) {
  /**
   * Set once in onCreate; it is null when there is no item at the selected index.
   */
  private var borderItem: BorderItem? = null

  /**
   * Returns true on both branches. When the user has not purchased and the free-trial helper
   * reports in, out or loop animation params, only the tracks are refreshed and the fragment
   * stays.
   */
  public override fun hasRestorableWorkspace(): Boolean {
    if (hasAppliedAnimation()) {
      view.notifyTracksChanged()
    } else {
      EventLogger2.logEvent(
          context, "click_animation", "use_sticker_animation")
      appSettings.post(EnabledHolder(true))
      itemManager.refreshItem(borderItem)
      view.removeFragment(VideoStickerAnimationFragment::class.java)
    }
    return true
  }

  override fun shouldSaveWorkspace(): Boolean {
    return !hasAppliedAnimation()
  }

  /**
   * Purchased users always get false. Otherwise the result is true only when the free-trial helper
   * returns params and at least one of the in, out or loop animations is set.
   */
  private fun hasAppliedAnimation(): Boolean {
    if (GooglePayChecker.isPurchased(context)) {
      return false
    } else {
      val helper = AnimationFreeTrailHelper
          .getInstance()

      val stickerInfo = helper.getAnimationParams()
      return stickerInfo != null && (stickerInfo.hasInAnimation() || stickerInfo.hasOutAnimation() || stickerInfo.hasLoopAnimation())
    }
  }

  /**
   * Restores visibility and selectability of all managed items and clears the view's selection,
   * reversing onCreate.
   */
  override fun processDestroy() {
    super.processDestroy()
    itemManager.setVisible(true)
    itemManager.setSelectable(true)
    view.requestRender()
    view.setSelectedItem(null)
  }

  public override fun onCreate(intent: Intent, savedInstanceState: Bundle?,
      previousState: Bundle?) {
    super.onCreate(intent, savedInstanceState, previousState)
    val clipIndex = view.getSelectedIndex()
    borderItem = itemManager.getItem(clipIndex) as BorderItem?
    itemManager.setVisible(false)
    // The safe call skips the flag when no item exists at the index.
    borderItem?.setRendererFlag(true)
    view.setSelectedItem(borderItem)
    view.requestRender()
    isInvalidIndex(clipIndex)
  }

  public override fun getTag(): String {
    return StickerAnimationPresenter::class.java.simpleName
  }

  fun onCloseFragment(): Boolean {
    view.removeFragment(VideoStickerAnimationFragment::class.java)
    return true
  }

  // Moves the player into the item's time range when it is outside of it.
  private fun isInvalidIndex(index: Int) {
    val clip: VideoClip? = itemManager.getItem(index)
    if (clip == null) {
      return
    }
    val currentUs = videoPlayer.currentPosition
    // Both bounds are strict, so a position exactly on the start or end still seeks. For an item
    // at 2,000,000–5,000,000 with the player at 1,000,000, the start is 1,000,000 away and the end
    // 4,000,000, so the player moves to 2,000,000.
    if (currentUs > clip.getStartTime() && currentUs < clip.getEndTime()) {
      return
    }

    if (Math.abs(currentUs - clip.getStartTime()) < Math.abs(currentUs - clip.getEndTime())) {
      updateTimeline(clip.getStartTime(), true, true)
    } else {
      // The end target is clamped to the project's total duration.
      updateTimeline(Math.min(clipManager.getTotalDuration(), clip.getEndTime()), true, true)
    }
  }
}
