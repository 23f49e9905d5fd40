/*
 * Edits the transition between the clip at mEditingClipIndex and the clip after it, using a
 * two-clip preview. onCreate reads the index, stops timeline updates and attaches the player, then
 * subscribes to store elements. It also copies both clips into mTempClips, trimmed to the span
 * around the transition, and plays that pair in preview mode. Picking a type (isInvalidIndex) or a
 * duration (onProgressChanged) changes the editing clip's transition info, then re-trims the pair,
 * restarts the preview and refreshes the UI. Applying builds mApplyRunnable, which restores normal
 * playback, writes the result into the clip manager, seeks to the transition and closes the
 * fragment. For a locked transition the runnable is held and the subscription dialog is shown
 * instead.
 */
package com.jalralin.mvp.presenter

import android.content.Intent
import android.os.Bundle
import com.jalralin.baseutils.utils.AppLogger
import com.jalralin.instashot.common.MediaClip
import com.jalralin.instashot.common.MediaRegistry
import com.jalralin.instashot.fragment.SubscribeProFragment
import com.jalralin.instashot.pro.TransitionState
import com.jalralin.instashot.shop.billing.GooglePayChecker
import com.jalralin.instashot.online.store.OnlineStoreClient
import com.jalralin.instashot.online.store.StoreDataListener
import com.jalralin.instashot.store.element.StoreElement
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment
import com.jalralin.instashot.videoengine.AudioSettings
import com.jalralin.instashot.videoengine.MediaClipInfo
import com.jalralin.instashot.videoengine.VideoClip2
import com.jalralin.mvp.view.ExportView
import com.jalralin.utils.TimeFormatUtils
import videoeditor.videoeditorforyoutube.videomaker.R
import java.util.ArrayList

open class VideoTransitionPresenter(v: ExportView) : MultipleClipEditPresenter<ExportView>(v),
    StoreDataListener {
  /**
   * The transition lies between this clip and the one at index + 1. It defaults to 0 when no saved
   * state is given.
   */
  private var mEditingClipIndex = 0
  /**
   * Taken from clipManager in onCreate. Type and duration changes are written through its
   * getTransitionInfo().
   */
  private var mEditingMediaClip: MediaClip? = null
  /**
   * Built by hasRestorableWorkspace or applyTransitionToAllClips. It runs at once for an unlocked
   * transition; otherwise it is kept until runPendingTransition.
   */
  private var mApplyRunnable: Runnable? = null
  private val mPackageManager by lazy { MediaRegistry.getInstance() }
  private val mOnlineStoreClient by lazy { OnlineStoreClient.getInstance() }
  /**
   * Holds either nothing or the preview pair. Slot 0 is the front copy of the editing clip and
   * slot 1 is the back copy of the next clip. Code that indexes it first checks for exactly two
   * entries.
   */
  private var mTempClips = arrayOf<MediaClip>()
  /**
   * Added in getTransitionStartTime, so a larger value moves the seek target later.
   */
  private var transitionOffsetUs: Long = 0

  /**
   * Stops playback before building the runnable. Inside the runnable the timeline clip is updated
   * first, the full project is reloaded into the player, and then the clip is refreshed and
   * sought. The fragment is removed 100 ms later. Always returns true.
   */
  public override fun hasRestorableWorkspace(): Boolean {
    super.hasRestorableWorkspace()
    stopPlayback()
    mApplyRunnable = Runnable {
      timeToPxDiff.updateClip(this@VideoTransitionPresenter.mEditingMediaClip,
          this@VideoTransitionPresenter.mEditingClipIndex, true)
      resetPreview()
      clipManager.refreshClip(mEditingClipIndex)
      seekToCurrentTransition()
      mainHandler.postDelayed({view.removeFragment(VideoTransitionFragment::class.java)},
          100)
    }
    // hasTransitionAnimation is true only for a locked transition when the user has not purchased.
    // In that case the id is stored and the dialog is shown, and the runnable stays pending.
    if (!hasTransitionAnimation(view.getSelectedTransition())) {
      val applyRunnable = mApplyRunnable
      applyRunnable?.run()
    } else {
      val info = view.getSelectedTransition()
      if (info != null) {
        TransitionState.selectedTransitionId = info.getId()
        view.showSubscribeProDialog()
      }
    }
    return true
  }

  override fun onSeek(position: Long) {

  }

  /**
   * mEditingMediaClip must be set before setupPreview, because getTransitionLengthUs throws when
   * it is null.
   */
  public override fun onCreate(intent: Intent, savedInstanceState: Bundle?,
      previousState: Bundle?) {
    super.onCreate(intent, savedInstanceState, previousState)
    this.mEditingClipIndex = savedInstanceState?.getInt("Key.Selected.Clip.Index", 0) ?: 0
    AppLogger.logDebug(this.getTag(), "mEditingClipIndex: $mEditingClipIndex")
    videoPlayer.setUpdateEnabled(false)
    videoPlayer.attach(this, this)
    itemManager.setVisible(false)
    view.requestRender()
    this.mEditingMediaClip = clipManager.getClip(mEditingClipIndex)
    getTransitionInfoCopy()
    val data: MutableList<StoreElement> = ArrayList()
    // Source type 10 is the same value onStoreElementsLoaded filters on. The listener added below
    // is removed in processDestroy.
    data.addAll(mOnlineStoreClient.getElements(10))
    view.setStoreElements(data)
    mOnlineStoreClient.addListener(this)
    view.setTimelineEnabled(false)
    setupPreview()
  }

  /**
   * Updates for any other source type are ignored.
   */
  public override fun onStoreElementsLoaded(dataSourceType: Int, data: List<StoreElement>) {
    if (dataSourceType == 10) {
      view.setStoreElements(data)
    }
  }

  public override fun processPause() {
    super.processPause()
    stopPlayback()
  }

  public override fun processResume() {
    super.processResume()
    updateClipInfoUi()
  }

  /**
   * Re-enables the timeline and player updates and detaches the player. The position and item
   * visibility are restored 200 ms later on mainHandler.
   */
  public override fun processDestroy() {
    super.processDestroy()
    view.setTimelineEnabled(true)
    videoPlayer.setUpdateEnabled(true)
    videoPlayer.detach()
    mainHandler.postDelayed({
      view.setCurrentPosition(this@VideoTransitionPresenter.videoPlayer.getCurrentPosition())
      itemManager.setVisible(true)
      view.requestRender()
    }, 200)
    mOnlineStoreClient.removeListener(this)
  }

  /**
   * With no selection it returns true. A locked transition for a user who has not purchased
   * returns false.
   */
  override fun shouldSaveWorkspace(): Boolean {
    val info = view.getSelectedTransition()
    if (info != null) {
      return !hasTransitionAnimation(info)
    }
    return true
  }

  /**
   * States 2 and 4 (paused, ended) show the play icon and state 3 the stop icon. Any other state
   * leaves the icon unchanged.
   */
  override fun onPlaybackStateChanged(state: Int) {
    if (state != 2 && state != 4) {
      if (state == 3) {
        view.setPlayIcon(R.drawable.icon_video_stop)
      }
    } else {
      view.setPlayIcon(R.drawable.icon_video_play)
    }
  }

  override fun getTag(): String {
    return "VideoTransitionPresenter"
  }

  fun onPreviewRefresh() {
    view
        .refreshPreview()
  }

  /**
   * The midpoint of the editing clip's duration plus offset, moved back by half the preview
   * length, then moved forward by transitionOffsetUs and clamped at 0. Example: duration
   * 4,000,000, offset 1,000,000 and preview length 3,000,000 give 2,500,000 − 1,500,000 =
   * 1,000,000.
   */
  private fun getTransitionStartTime(): Long {
    val fromDur =
        MediaRegistry.getInstance().getClipDuration(this.mEditingClipIndex).toDouble() + MediaRegistry.getInstance().getClipOffset(
            this.mEditingClipIndex)
    return Math.max(0L,
        ((fromDur) / 2.0 - (getTransitionDurationUs() / 2.0 - transitionOffsetUs)).toLong())
  }

  /**
   * Sets the chosen type with its registry param. Index 0 is the value onSeekToStart passes.
   */
  fun isInvalidIndex(index: Int) {
    val transitionInfo = mEditingMediaClip?.getTransitionInfo()
    if (transitionInfo != null) {
      transitionInfo.setType(index, MediaRegistry.getInstance().getTransitionParam(index))
      // A non-positive duration or type 0 resets the duration to the maximum. Example: a
      // transition limit of 2,500,000 gives min(2,500,000, 1,000,000) = 1,000,000.
      if (transitionInfo.getDuration() <= 0L || index == 0) {
        transitionInfo.setDuration(this.getMaxTransitionDurationUs())
        updateTotalDuration()
      }
      restorePlayerPosition()
      refreshPlayback()
      // The bar is enabled for a picked transition and the times follow the preview.
      updateClipInfoUi()
    }
  }

  /**
   * Does nothing when no apply action has been built yet.
   */
  fun runPendingTransition() {
    val pendingRun = mApplyRunnable
    pendingRun?.run()
  }

  /**
   * Example: progress 3 becomes 3 × TRANSITION_DURATION_STEP + MIN_TRANSITION_DURATION.
   * restorePlayerPosition re-trims the pair with the new duration before the total duration and
   * the preview are refreshed.
   */
  open fun onProgressChanged(progress: Int) {
    val durationUs = getTransitionStartTimeOffset(progress)
    val editingClip = mEditingMediaClip
    if (editingClip != null) {
      editingClip.getTransitionInfo().setDuration(durationUs)
    }
    restorePlayerPosition()
    updateTotalDuration()
    restartPreview()
    updateClipInfoUi()
  }

  fun startPlaybackIfPaused() {
    if (!videoPlayer.isPlaying()) {
      videoPlayer.start()
    }
  }

  /**
   * Copies the editing clip's transition to every clip, capping each one at the smaller maximum of
   * that clip and the next. Example: a transition of 1,000,000 between clips allowing 800,000 and
   * 1,200,000 becomes 800,000. Locking is handled as in hasRestorableWorkspace.
   */
  fun applyTransitionToAllClips() {
    val isEditAnimation = !hasTransitionAnimation(view.getSelectedTransition())
    mApplyRunnable = Runnable {
      resetPlayer3()
      val transitionInfo = mEditingMediaClip?.getTransitionInfo()
      if (transitionInfo != null) {
        val clipList = clipManager.getClips()

        val size = clipList.size
        var i = 0
        while (i < size) {
          // Stays 0 for the last clip, which has no next clip, so its copy is reset.
          var count = 0L
          val cur = getClipAtIndex(clipList, i)
          val next = getClipAtIndex(clipList, i + 1)
          val newAudioSettings = transitionInfo.copy()
          if (cur != null && next != null) {
            count = Math.min(cur.getMaxTransitionDuration(), next.getMaxTransitionDuration())
          }
          if (count == 0L) {
            newAudioSettings.reset()
          } else if (transitionInfo.getDuration() > count) {
            newAudioSettings.setDuration(count)
          }
          cur?.setAudioSettings(newAudioSettings)
          // Each clip is pushed to the timeline and the player at its own index.
          timeToPxDiff.updateClip(cur, i, false)
          videoPlayer.addClip(cur, i)
          i++
        }
        // Offsets are recomputed once, after the loop, because every transition duration may have
        // changed.
        clipManager.refreshOffsets()
        clipManager.refreshClip(mEditingClipIndex)
        seekToCurrentTransition()
        mainHandler.postDelayed({ view.removeFragment(VideoTransitionFragment::class.java) },
            100)
      }
    }
    if (isEditAnimation) {
      val pendingRun = mApplyRunnable
      pendingRun?.run()
    } else {
      val info = view.getSelectedTransition()
      if (info != null) {
        TransitionState.selectedTransitionId = info.getId()
        view.showSubscribeProDialog()
      }
    }
  }

  /**
   * Clears the stored transition id and applies type 0 through isInvalidIndex.
   */
  fun onSeekToStart() {
    TransitionState.selectedTransitionId = 0
    isInvalidIndex(0)
  }

  /**
   * If copyTempClips did not produce a pair, it has already shown the error report and the player
   * is left as it was. Otherwise the player is cleared and loaded with only the two temp clips.
   */
  private fun setupPreview() {
    videoPlayer.pause()
    copyTempClips(mEditingClipIndex)
    if (mTempClips.size == 2) {
      applyTempClipsTrim()
      videoPlayer.setVolume(-10000f)
      videoPlayer.setPreviewMode(true)
      videoPlayer.removeAllClips()
      videoPlayer.addClip(mTempClips[0], 0)
      videoPlayer.addClip(mTempClips[1], 1)
      updatePlayButton(0)
      refreshPlayback()
    }
  }

  /**
   * Restarts the preview only when the editing clip exists. updatePlayback runs in every case.
   */
  private fun refreshPlayback() {
    val transitionInfo: AudioSettings? = mEditingMediaClip?.getTransitionInfo()
    if (transitionInfo != null) {
      if (isSubscribeProNotShown() && transitionInfo.getType() != 0) {
        restartPreview()
      } else {
        restartPreview()
      }
    }
    videoPlayer.updatePlayback()
  }

  /**
   * The seek bar gets one step per TRANSITION_DURATION_STEP above MIN_TRANSITION_DURATION, up to
   * the pair's limit. Example: a limit of MIN + 10 steps gives a max of 10. Apply-to-all is shown
   * only when there are at least three clips.
   */
  private fun updateClipInfoUi() {
    if (mTempClips.size != 2) return
    mEditingMediaClip?.let { mEditingMediaClip ->
      val transitionInfo = mEditingMediaClip.getTransitionInfo()
      val length = ((clipManager.getTransitionLimit(
          mEditingClipIndex, mEditingClipIndex + 1) - VideoClip2.MIN_TRANSITION_DURATION) / VideoClip2.TRANSITION_DURATION_STEP)
          .toInt()
      val progress = getProgressFromInfo(transitionInfo)
      view.setSeekBarEnabled(transitionInfo.isEnabled())
      view.setSeekBarMax(length)
      view.setProgress(progress)
      val transitionPosition = findTransitionPosition(transitionInfo)
      view.setSelectedPackagePosition(transitionPosition[0])
      view.setSelectedItemPosition(transitionPosition[1])
      view.setApplyToAllVisible(clipManager.getClipCount() > 2)
      // The preview that the play button plays: its position and its length.
      view.setCurrentTimeText(TimeFormatUtils.formatPreciseTime(getCurrentPosition()))
      view.setTotalTimeText(TimeFormatUtils.formatPreciseTime(getTransitionDurationUs().toLong()))
    }
  }

  // Returns the package position and the position of the item across all packages.
  private fun findTransitionPosition(info: AudioSettings?): IntArray {
    if (info != null) {
      val audioInfo = mPackageManager.findTransitionItem(info.getType())
      if (audioInfo != null) {
        // localPosition counts the items of every earlier package. Example: with packages of 3 and
        // 4 items and the target being the second item of the second package, the result is [1,
        // 4]. A matching package without the item breaks out of the loop to the default.
        var packagePosition = 0
        var localPosition = 0
        for (pkgInfo in mPackageManager.getAllTransitionPackages()) {
          if (audioInfo.getPackageId() == pkgInfo.packageId) {
            for (itemInfo in pkgInfo.items) {
              if (audioInfo.getId() == itemInfo.getId()) {
                return intArrayOf(packagePosition, localPosition)
              }
              localPosition++
            }
            break
          }
          localPosition += pkgInfo.items.size
          packagePosition++
        }
      }
    }

    return intArrayOf(view.getDefaultPackagePosition(), -1)
  }

  private fun showOriginalVideoNotFound() {
    AppLogger.logDebug(getTag(), "show error report")
    view
        .showErrorReport(true, context.getString(R.string.original_video_not_found),
            0x1903)
  }

  /**
   * If either neighbour is missing, mTempClips keeps its previous contents and the error report is
   * shown.
   */
  private fun copyTempClips(index: Int) {
    val preClip = clipManager.getClip(index)
    val backClip = clipManager.getClip(index + 1)
    if (preClip != null && backClip != null) {
      mTempClips = arrayOf(MediaClip(preClip.createFrontCopy()),
          MediaClip(backClip.createBackCopy()))
    } else {
      showOriginalVideoNotFound()
    }
  }

  /**
   * Always pauses. When mTempClips holds two clips it also recomputes their trims and pushes both
   * to player slots 0 and 1.
   */
  private fun restorePlayerPosition() {
    videoPlayer.pause()
    if (mTempClips.size != 2) return
    applyTempClipsTrim()
    videoPlayer.updateClipInfo(0, mTempClips[0].getPlaybackInfo())
    videoPlayer.updateClipInfo(1, mTempClips[1].getPlaybackInfo())
  }

  /**
   * The preview keeps the last L of the first clip and the first L of the second, where L =
   * max(transition duration, 1,500,000) × that clip's speed. Example: a 1,000,000 transition at
   * speed 2 gives L = 3,000,000, so a cut of 0–10,000,000 starts at 7,000,000. The min and max
   * calls keep short clips inside their cuts.
   */
  private fun applyTempClipsTrim() {
    val preClip = clipManager.getClip(mEditingClipIndex)
    val backClip = clipManager.getClip(mEditingClipIndex + 1)
    val preClipTransitionDurationUs = getTransitionLengthUs(preClip.getSpeed().toFloat())
    val backClipTransitionDurationUs = getTransitionLengthUs(backClip.getSpeed().toFloat())
    val preClipStartUs = Math.max(preClip.getCutStartTime(), preClip.getCutEndTime() - preClipTransitionDurationUs)

    val preClipEndUs = preClip.getCutEndTime()
    val backClipStartUs = backClip.getCutStartTime()
    val backClipEndUs =
        Math.min(backClip.getCutEndTime(), backClip.getCutStartTime() + backClipTransitionDurationUs)

    AppLogger.logDebug(getTag(),
        "preClipStartUs=" + preClipStartUs + " preClipEndUs= " + preClipEndUs + " backClipStartUs=" + backClipStartUs + " backClipEndUs" + backClipEndUs)
    // This must come before setStartPositionUs, which reads slot 0's transition duration.
    copyTransitionInfo(preClip, mTempClips[0])
    mTempClips[0].updateTrim(preClipStartUs, preClipEndUs)
    mTempClips[1].updateTrim(backClipStartUs, backClipEndUs)
    mTempClips[0].setStartPositionUs(0L)
    // Clip 1 starts where the overlap begins. Example: slot 0 lasting 1,500,000 with a 1,000,000
    // transition starts clip 1 at 500,000.
    mTempClips[1].setStartPositionUs(Math.max(0L,
        mTempClips[0].getDuration() - mTempClips[0].getTransitionInfo().getDuration()))
    val animationDrawable = mTempClips[0].getFilterProperty()
    animationDrawable.setStartTime(0f)
    val nextDrawable = mTempClips[1].getFilterProperty()
    // The filter start time is given in seconds, so the offset in microseconds is divided by 1E6.
    nextDrawable.setStartTime((mTempClips[1].getStartOffsetUs() / 1E6f))
  }

  /**
   * Leaves preview mode and reloads the project's clips into the player.
   */
  private fun resetPreview() {
    resetPlayer3()
    reloadClips(null)
  }

  private fun resetPlayer3() {
    videoPlayer.pause()
    videoPlayer.setPreviewMode(false)
    videoPlayer.restoreState()
    videoPlayer.setVolume(-10000f)
  }

  /**
   * Converts the project time to clip-local time for the clip found there. If no clip index is
   * found, nothing happens. The timeline is sought now and again 200 ms later. The `!!` requires
   * mEditingMediaClip to be set.
   */
  private fun seekToCurrentTransition() {
    val startTimeUs = getTransitionStartTime()
    val positionAbsolute = clipManager.getClipAt(startTimeUs)
    val index = clipManager.indexOf(positionAbsolute)

    if (index != -1) {
      videoPlayer.pause()
      val info = this.mEditingMediaClip!!.getTransitionInfo()
      videoPlayer.setTransitionType(info.getType())

      val startTime = toClipTime(index, startTimeUs)
      videoPlayer.updatePlayback()
      setPlaybackPosition(index, startTime, true,
          true)
      mainHandler.postDelayed({
        view
            .seekTimelineTo(index, startTime)
        }, 200)
      view.seekTimelineTo(index, startTime)
      view.updateTimeline()
      view.setCurrentTimeText(TimeFormatUtils.formatPreciseTime(
          clipManager.getClipStartTime(index) + startTime))
      view.setTotalTimeText(
          TimeFormatUtils.formatPreciseTime(
              clipManager.getTotalDuration()))
    }
  }

  // Converts seek bar progress to a transition duration.
  private fun getTransitionStartTimeOffset(index: Int): Long {
    return index * VideoClip2.TRANSITION_DURATION_STEP + VideoClip2.MIN_TRANSITION_DURATION
  }

  /**
   * Example: a limit of 600,000 stays 600,000, while 2,500,000 is capped at 1,000,000.
   */
  private fun getMaxTransitionDurationUs(): Long {
    return Math.min(
        clipManager.getTransitionLimit(this.mEditingClipIndex, this.mEditingClipIndex + 1), 1000000L)
  }

  /**
   * This is the inverse of getTransitionStartTimeOffset, and integer division truncates. A
   * disabled transition reports the position of the maximum duration.
   */
  private fun getProgressFromInfo(info: AudioSettings): Int {
    val maxDiff = getMaxTransitionDurationUs()
    val duration = if (info.isEnabled()) info.getDuration() else maxDiff
    return ((duration - VideoClip2.MIN_TRANSITION_DURATION) / VideoClip2.TRANSITION_DURATION_STEP).toInt()
  }

  /**
   * Returns null for the index after the last clip, which applyTransitionToAllClips relies on.
   */
  private fun getClipAtIndex(clipList: List<MediaClip>, index: Int): MediaClip? {
    return if (index >= 0 && index < clipList.size) clipList[index] else null
  }

  /**
   * Callers pass each clip's speed. The length has a floor of 1,500,000 before scaling. It throws
   * when mEditingMediaClip is null.
   */
  private fun getTransitionLengthUs(extraSpacingMax: Float): Long {
    val mediaClip = mEditingMediaClip ?: throw NullPointerException()
    val transitionDurationUs = mediaClip.getTransitionInfo().getDuration()
    val maxTransitionUs = if (transitionDurationUs >= 1500000L) transitionDurationUs else 1500000L
    return (maxTransitionUs * extraSpacingMax).toLong()
  }

  /**
   * The preview length is both durations minus their overlap. Example: 1,500,000 + 1,500,000 −
   * 1,000,000 = 2,000,000. It is 0 without a pair.
   */
  private fun getTransitionDurationUs(): Double {
    if (mTempClips.size != 2) return 0.0
    val counterfoil = mTempClips[0].getTransitionInfo().getDuration()
    return (mTempClips[0].getDuration() + mTempClips[1].getDuration() - counterfoil).toDouble()
  }

  /**
   * Falls back to a new AudioSettings when there is no editing clip.
   */
  private fun getTransitionInfoCopy(): AudioSettings {
    return if (mEditingMediaClip != null) mEditingMediaClip!!.getTransitionInfo()
        .copy() else AudioSettings()
  }

  /**
   * The second argument receives the first clip's duration, type and param.
   */
  private fun copyTransitionInfo(preClip: MediaClip, backClip: MediaClip) {
    val prev = preClip.getTransitionInfo()
    val backNew = backClip.getTransitionInfo()
    backNew.setDuration(prev.getDuration())
    backNew.setType(prev.getType(), prev.getParam())
  }

  private fun isSubscribeProNotShown(): Boolean {
    return !view.isShowFragment(SubscribeProFragment::class.java)
  }

  /**
   * A null info or a purchased user gives false. Otherwise the result is true only for a non-zero
   * lock type.
   */
  private fun hasTransitionAnimation(info: MediaClipInfo?): Boolean {
    return if (info == null) {
      false
    } else !GooglePayChecker.isPurchased(context) && info.getLockType() != 0
  }
}
