/*
 * Lets the user pick and time the in, out or loop animation of the selected sticker or text item
 * while a preview plays on a 30 ms loop. The full choice lives in mAnimationProperty, and a clone
 * taken at creation is kept for cancelling. applyAnimationToItem builds mTempProperty, which holds
 * only the slot being edited, and puts it on the item so the preview shows that one effect. The
 * timeline clip is stretched to the preview length while editing, and syncCutTrack restores the
 * saved start and cut duration on pause, cancel and destroy. Pause puts the full property back on
 * the item and resume puts the preview property back.
 */
package com.jalralin.mvp.presenter

import android.content.Intent
import android.os.Bundle
import com.jalralin.baseutils.utils.AppLogger
import com.jalralin.graphicproc.graphicsitems.BaseItem
import com.jalralin.graphicproc.graphicsitems.BorderItem
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils
import com.jalralin.model.animation.AnimationParams as AnimationProperty
import com.jalralin.instashot.common.MediaClipManager
import com.jalralin.instashot.entity.VideoAnimationInfo
import com.jalralin.instashot.online.store.AnimationFreeTrailHelper
import com.jalralin.instashot.online.store.OnlineStoreClient
import com.jalralin.instashot.online.store.StoreDataListener
import com.jalralin.instashot.store.element.StoreElement
import com.jalralin.mvp.base.BasePresenter
import com.jalralin.mvp.view.StickerEditView
import com.jalralin.settings.AppSettings
import com.jalralin.track.config.TimelineLayout
import java.util.concurrent.TimeUnit

/**
 * Also listens to the online store so the animation list can be redrawn once category 11 elements
 * arrive.
 */
class VideoAnimationPresenter(view: StickerEditView) : BasePresenter<StickerEditView>(view), StoreDataListener {
    /**
     * Null when no BorderItem could be found in onCreate, and every method then does nothing.
     */
    private var mCurrentItem: BorderItem? = null
    /**
     * The user's full in, out and loop choice. It is taken from the item itself in onCreate, so
     * edits change the item's own property object.
     */
    private var mAnimationProperty: AnimationProperty? = null
    /**
     * Clone taken in onCreate. cancelEdit(false) puts it back on the item.
     */
    private var mInitialProperty: AnimationProperty? = null
    /**
     * Set by cancelEdit so that a later processPause does not overwrite the property that
     * cancelEdit chose.
     */
    private var mIsFinished: Boolean = false
    /**
     * Preview-only property. It holds at most one animation slot, apart from the clone made in
     * onCreate.
     */
    private var mTempProperty: AnimationProperty? = null
    /**
     * The clip's cut duration and start time when editing began. syncCutTrack writes them back,
     * and the preview loop restarts from this start time.
     */
    private var mOldCutDurationUs: Long = 0
    private var mOldStartTimestampUs: Long = 0
    private var mUpdateRunnable: Runnable? = null
    /**
     * The item's full duration on entry, which bounds the default durations and mMaxDurationUs.
     */
    private var mOriginalDurationUs: Long = 0
    private val TAG = "VideoAnimationPresenter"
    private val videoPlayer: VideoPlayer by lazy { VideoPlayer.getInstance() }
    private val mMediaDataSourceProvider: MediaClipManager by lazy { MediaClipManager.getInstance(context) }
    private val onlineStoreClient: OnlineStoreClient by lazy { OnlineStoreClient.getInstance() }
    private val itemManager: GraphicItemManager by lazy { GraphicItemManager.getInstance(context) }
    private val animationFreeTrailHelper: AnimationFreeTrailHelper by lazy { AnimationFreeTrailHelper.getInstance() }

    private val mMinDurationUs = TimeUnit.MILLISECONDS.toMicros(100)
    /**
     * Lowered in onCreate to the clip length when the clip is shorter than 5 s.
     */
    private var mMaxDurationUs = TimeUnit.MILLISECONDS.toMicros(5000)
    /**
     * Caps the default length given to a newly chosen in or out animation. Applied with
     * mOriginalDurationUs / 2, the in part and the out part together never exceed the clip.
     */
    private val mMaxInDurationUs = TimeUnit.MILLISECONDS.toMicros(1000)

    /**
     * Caps the default length of a newly chosen loop animation.
     */
    private val mMaxOutDurationUs = TimeUnit.MILLISECONDS.toMicros(1000)


    public override fun getTag(): String {
        return TAG
    }

    /**
     * True when an item and a property exist and any of the in, out or loop types is set, because
     * hasOutAnimation checks the loop type.
     */
    private fun hasAnimation(): Boolean {
        return (mCurrentItem != null) && (mAnimationProperty != null) &&
            (mAnimationProperty!!.animationInType != 0 || mAnimationProperty!!.animationOutType != 0
                || hasOutAnimation())
    }

    // Replays the preview every 30 ms, restarting from the clip start once its end is reached.
    private fun createUpdateRunnable(): Runnable? {
        return if (mCurrentItem == null) null else object : Runnable {
            private var timestampUs = mOldStartTimestampUs

            override fun run() {
                // The next tick is posted first, so the loop keeps running on every pass. Each 30
                // ms tick advances timestampUs by 30,000 µs, which keeps the preview in real time.
                mainHandler.postDelayed(this, 30)
                if (timestampUs >= mCurrentItem!!.getEndTime()) {
                    timestampUs = mOldStartTimestampUs
                    mCurrentItem!!.releaseRenderer()
                }
                if (hasAnimation()) {
                    mCurrentItem!!.setStartTime(timestampUs)
                    timestampUs += 30000L
                    view.hideStickers()
                }
            }
        }
    }

    /**
     * Chooses the tab to show. A loop gives 2, only an out animation gives 1, and anything else,
     * including no property, gives 0.
     */
    private val activeAnimationType: Int
        get() {
            var type = 0
            if (mAnimationProperty != null) {
                if (mAnimationProperty!!.animationLoopType != 0) {
                    type = 2
                } else if (mAnimationProperty!!.animationInType == 0 && mAnimationProperty!!.animationOutType != 0) {
                    type = 1
                }
            }

            return type
        }

    /**
     * Length the clip takes while previewing: the loop total if a loop is set, else in plus out.
     * Since mTempProperty usually holds only one slot, this is normally that slot's length. It
     * returns -1 when nothing can be measured, and syncTrackDuration skips that value.
     */
    private val tempDuration: Long
        get() {
            if (mTempProperty == null || mCurrentItem == null) {
                return -1
            }
            return if (hasOutAnimation()) mTempProperty!!.totalDuration else mTempProperty!!.inDuration + mTempProperty!!.outDuration
        }

    /**
     * Despite the name, this checks the loop type.
     */
    private fun hasOutAnimation(): Boolean {
        return mAnimationProperty != null && mAnimationProperty!!.animationLoopType != 0
    }

    /**
     * Stores the property as the default for stickers and animations or for text. Other item types
     * are not stored.
     */
    private fun updateAnimationStatus() {
        if (ItemTypeUtils.isAnimationItem(mCurrentItem) || ItemTypeUtils.isStickerItem(mCurrentItem)) {
            AppSettings.saveStickerAnimationProperty(context, mAnimationProperty)
        } else if (ItemTypeUtils.isTextItem(mCurrentItem)) {
            AppSettings.saveTextAnimationProperty(context, mAnimationProperty)
        }
    }

    private fun syncCutTrack() {
        if (mCurrentItem == null) {
            return
        }
        TimelineLayout.setClipTimes(mCurrentItem, mOldStartTimestampUs, 0L, mOldCutDurationUs)
    }

    /**
     * Same test as hasAnimation, but it needs no item.
     */
    private fun refreshEnabled() {
        val enabled = mAnimationProperty != null &&
            (mAnimationProperty!!.animationInType != 0
                || mAnimationProperty!!.animationOutType != 0
                || mAnimationProperty!!.animationLoopType != 0)
        view.setStickerEnabled(enabled)
    }

    private fun getSelectedIndex(bundle: Bundle?): Int {
        return bundle?.getInt("Key.Selected.Item.Index", 0) ?: 0
    }

    /**
     * Uses the index from the arguments, defaulting to 0. If that slot is not a BorderItem, it
     * falls back to the manager's selected item, and it returns null when neither works.
     */
    private fun findSelectedItem(bundle: Bundle?): BorderItem? {
        val index = getSelectedIndex(bundle)
        var item: BaseItem? = itemManager.getItem(index)
        AppLogger.logError(TAG, "index=$index, item=$item, size=${itemManager.getItemCount()}")
        if (item !is BorderItem) {
            item = itemManager.getSelectedItem()
        }
        return if (item is BorderItem) item else null
    }

    /**
     * Only without saved state does it read the clip's current start and duration. With saved
     * state the fields are left to onRestoreInstanceState.
     */
    private fun restoreTimestamps(bundle: Bundle?) {
        if (bundle == null && mCurrentItem != null) {
            mOldCutDurationUs = mCurrentItem!!.getDuration()
            mOldStartTimestampUs = mCurrentItem!!.getStartTime()
        }
    }

    override fun onCreate(intent: Intent?, bundle: Bundle?, bundle1: Bundle?) {
        super.onCreate(intent, bundle, bundle1)
        mCurrentItem = findSelectedItem(bundle)
        // With no item the presenter stops here, so the store listener is never added.
        val item = mCurrentItem ?: return

        onlineStoreClient.addListener(this)
        itemManager.setSelectedItem(item)

        mOriginalDurationUs = item.getDuration()
        mMaxDurationUs = Math.min(mOriginalDurationUs, mMaxDurationUs)

        itemManager.refresh()

        restoreTimestamps(bundle1)

        mAnimationProperty = item.animation
        // Clone kept for cancel, so later edits to the item's property do not reach it.
        mInitialProperty = mAnimationProperty?.clone() as AnimationProperty?
        animationFreeTrailHelper.setAnimation(mAnimationProperty)
        if (mAnimationProperty != null) {
            mTempProperty = mAnimationProperty!!.clone() as AnimationProperty
            // When an in animation exists, the preview copy drops the out part so the first
            // preview shows only the in effect.
            if (mTempProperty != null && mTempProperty!!.animationInType != 0) {
                mTempProperty!!.animationOutType = 0
                mTempProperty!!.outDuration = 0
            }
        }
        view.setStickerColor(layoutType)

        refreshEnabled()

        refreshAnimationUi()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putLong("mOldStartTimestampUs", mOldStartTimestampUs)
        bundle.putLong("mOldCutDurationUs", mOldCutDurationUs)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        mOldCutDurationUs = bundle.getLong("mOldCutDurationUs", 0L)
        mOldStartTimestampUs = bundle.getLong("mOldStartTimestampUs", 0L)
    }

    public override fun processPause() {
        super.processPause()
        if (!mIsFinished) {
            // While editing, the item holds the trimmed preview property. It gets the full choice
            // back unless cancelEdit has already set the final one.
            mCurrentItem?.animation = mAnimationProperty
        }
        stopUpdate()
        setItemEnabled(false)
        syncCutTrack()
    }

    public override fun processResume() {
        super.processResume()
        // Puts the one-slot preview back and stretches the clip to match before the loop restarts.
        mCurrentItem?.animation = mTempProperty
        view.showStickerInfo(mCurrentItem)
        syncTrackDuration()
        startProgressUpdate()
        setItemEnabled(true)
    }

    public override fun processDestroy() {
        super.processDestroy()
        syncCutTrack()
        onlineStoreClient.removeListener(this)
        view.setStickerTime(videoPlayer.currentPosition)
        mainHandler.post { view.hideStickers() }
    }

    /**
     * removeCallbacks comes before post so the same runnable is never queued twice, which would
     * advance the preview twice per 30 ms.
     */
    fun startProgressUpdate() {
        if (mUpdateRunnable == null) {
            mUpdateRunnable = createUpdateRunnable()
        }
        if (mUpdateRunnable != null) {
            mainHandler.removeCallbacks(mUpdateRunnable!!)
            mainHandler.post(mUpdateRunnable!!)
        }
    }

    private fun refreshAnimationUi() {
        // Category 11 is the animation list, the same value onStoreElementsLoaded checks.
        val list = onlineStoreClient.getElements(11)
        view.showStickerList(ArrayList(list))

        val index = activeAnimationType
        view.setStickerIndex(index)
        view.updateStickerRange(index, getAnimationType(index))
        view.setStickerRange(getSeekProgress(index), getMaxProgress(index), hasOutAnimation())
    }


    private fun syncTrackDuration() {
        if (mCurrentItem == null) {
            return
        }
        val tempDuration = tempDuration
        if (tempDuration < 0) {
            return
        }
        TimelineLayout.setClipTimes(mCurrentItem, mOldStartTimestampUs, 0L, tempDuration)
    }

    /**
     * 8 for emoji, sticker or animation items, else 4. The value is passed to setStickerColor.
     */
    val layoutType: Int
        get() = if (mCurrentItem == null || !ItemTypeUtils.isEmojiStickerOrAnimation(mCurrentItem)) 4 else 8

    /**
     * Type 0 clears the in slot, 1 the out slot and 2 the loop slot, each with its duration and
     * extra flag. The item is not re-previewed here.
     */
    fun resetAnimationType(type: Int) {
        if (mAnimationProperty != null) {
            when (type) {
                0 -> {
                    mAnimationProperty!!.animationInType = 0
                    mAnimationProperty!!.inDuration = 0
                    mAnimationProperty!!.blendMode = 0
                }
                1 -> {
                    mAnimationProperty!!.animationOutType = 0
                    mAnimationProperty!!.outDuration = 0
                    mAnimationProperty!!.freezeFlag = 0
                }
                2 -> {
                    mAnimationProperty!!.animationLoopType = 0
                    mAnimationProperty!!.totalDuration = 0L
                    mAnimationProperty!!.reverseFlag = 0
                }
            }
        }
        view.setStickerEnabled(false)
        view.setStickerRange(0, getMaxProgress(type), hasOutAnimation())
    }

    fun resetAnimation() {
        if (mAnimationProperty != null) {
            // A reversed loop is cleared on its own. Otherwise the frozen out and blended in
            // checks can both run, and the view then ends on tab 0.
            if (mAnimationProperty!!.isReversed()) {
                mAnimationProperty!!.animationLoopType = 0
                mAnimationProperty!!.reverseFlag = 0
                view.setStickerIndex(2)
                view.updateStickerRange(2, getAnimationType(2))
            } else {
                if (mAnimationProperty!!.isFrozen()) {
                    mAnimationProperty!!.animationOutType = 0
                    mAnimationProperty!!.freezeFlag = 0
                    view.setStickerIndex(1)
                    view.updateStickerRange(1, getAnimationType(1))
                }
                if (mAnimationProperty!!.hasBlendMode()) {
                    mAnimationProperty!!.animationInType = 0
                    mAnimationProperty!!.blendMode = 0
                    view.setStickerIndex(0)
                    view.updateStickerRange(0, getAnimationType(0))
                }
            }
            refreshItemAndView()
        }
    }

    /**
     * Dropping the renderer makes the item rebuild it with its current property. hideStickers is
     * posted to run on a later main-thread turn.
     */
    fun refreshItemAndView() {
        if (mCurrentItem == null) {
            return
        }
        mCurrentItem!!.releaseRenderer()
        mainHandler.post { view.hideStickers() }
    }

    /**
     * The runnable is nulled so the next start builds a fresh one, which begins again at
     * mOldStartTimestampUs.
     */
    fun stopUpdate() {
        if (mUpdateRunnable != null) {
            mainHandler.removeCallbacks(mUpdateRunnable!!)
            mUpdateRunnable = null
        }
        refreshItemAndView()
    }


    fun selectAnimationType(type: Int) {
        view.updateStickerRange(type, getAnimationType(type))
        view.setStickerRange(getSeekProgress(type), getMaxProgress(type), hasOutAnimation())

        applyAnimationToItem(type)
    }

    /**
     * Converts the slider position to microseconds in the matching slot, then refreshes the
     * preview.
     */
    fun setAnimationDuration(type: Int, progress: Int) {
        if (mAnimationProperty == null) {
            return
        }
        when (type) {
            0 -> mAnimationProperty!!.inDuration = computeDuration(type, progress)
            1 -> mAnimationProperty!!.outDuration = computeDuration(type, progress)
            2 -> mAnimationProperty!!.totalDuration = computeDuration(type, progress)
        }
        applyAnimationToItem(type)
    }

    private fun applyAnimationToItem(type: Int) {
        if (mAnimationProperty == null) {
            return
        }
        // A fresh property holds only the edited slot, so the preview plays just that effect. The
        // clip length then follows through syncTrackDuration.
        mTempProperty = AnimationProperty()
        mTempProperty!!.inDuration = 0
        mTempProperty!!.outDuration = 0
        mTempProperty!!.totalDuration = 0
        when (type) {
            0 -> {
                mTempProperty!!.animationInType = mAnimationProperty!!.animationInType
                mTempProperty!!.inDuration = mAnimationProperty!!.inDuration
            }
            1 -> {
                mTempProperty!!.animationOutType = mAnimationProperty!!.animationOutType
                mTempProperty!!.outDuration = mAnimationProperty!!.outDuration
            }
            2 -> {
                mTempProperty!!.animationLoopType = mAnimationProperty!!.animationLoopType
                mTempProperty!!.totalDuration = mAnimationProperty!!.totalDuration
            }
        }
        mCurrentItem?.animation = mTempProperty
        mCurrentItem?.getMatrixValues()
        syncTrackDuration()
    }

    /**
     * Each step is 0.1 s above a 0.1 s minimum. For example, progress 5 gives 5 / 10 × 1,000,000 +
     * 100,000 = 600,000 µs. An unknown type gives 0.
     */
    private fun computeDuration(type: Int, progress: Int): Long {
        var duration = 0L
        when (type) {
            0 -> duration = (progress / 10.0f * ONE_SECOND_TIME_US + mMinDurationUs).toLong()
            1 -> duration = (progress / 10.0f * ONE_SECOND_TIME_US + mMinDurationUs).toLong()
            2 -> duration = (progress / 10.0f * ONE_SECOND_TIME_US + mMinDurationUs).toLong()
        }
        return duration
    }

    /**
     * Inverse of computeDuration, rounded to the nearest step. For example, 600,000 µs gives
     * (600,000 − 100,000) / 100,000 + 0.5 = 5.5, which truncates to 5.
     */
    fun getSeekProgress(type: Int): Int {
        if (mAnimationProperty == null) {
            return 0
        }
        var duration = 0L
        when (type) {
            0 -> duration = mAnimationProperty!!.inDuration
            1 -> duration = mAnimationProperty!!.outDuration
            2 -> duration = mAnimationProperty!!.totalDuration
            else -> return 0
        }
        return ((duration - mMinDurationUs) * 1.0f / (ONE_SECOND_TIME_US / 10) + 0.5).toInt()
    }

    /**
     * In and out each get half of mMaxDurationUs, and a loop gets all of it. With 5 s this gives
     * (2,500,000 − 100,000) / 100,000 + 0.5, which truncates to 24 for in and out, and 49 for a
     * loop. With a 3 s clip, in and out get 14.
     */
    fun getMaxProgress(type: Int): Int {
        val duration = when (type) {
            0 -> (mMaxDurationUs / 2.0f)
            1 -> (mMaxDurationUs / 2.0f)
            2 -> (mMaxDurationUs / 1.0f)
            else -> return 0
        }
        return ((duration - mMinDurationUs) / (ONE_SECOND_TIME_US / 10) + 0.5).toInt()
    }

    fun getAnimationType(type: Int): Int {
        var animationType = 0
        if (mAnimationProperty != null) {
            when (type) {
                0 -> animationType = mAnimationProperty!!.animationInType
                1 -> animationType = mAnimationProperty!!.animationOutType
                2 -> animationType = mAnimationProperty!!.animationLoopType
            }
        }
        return animationType
    }

    fun setItemEnabled(enabled: Boolean) {
        if (mCurrentItem == null) {
            return
        }
        mCurrentItem!!.setRendererFlag(enabled)
    }

    /**
     * The clip is restored and the loop stopped before the final property is set, so the preview
     * cannot put the trimmed property back afterwards.
     */
    fun cancelEdit(save: Boolean) {
        mIsFinished = true
        syncCutTrack()
        stopUpdate()
        mCurrentItem?.animation = if (save) mAnimationProperty else mInitialProperty
        animationFreeTrailHelper.reset()
        mCurrentItem?.getMatrixValues()
        refreshItemAndView()
    }

    fun applyAnimation(info: VideoAnimationInfo, type: Int) {
        if (mAnimationProperty == null || mCurrentItem == null) {
            return
        }
        // info.type values below 200 are in or out effects, and higher ones are loops. The two
        // kinds exclude each other, so choosing one clears the other.
        if (info.type < SECOND_TYPE) {
            if (hasOutAnimation()) {
                refreshItemAndView()
                mAnimationProperty!!.animationLoopType = 0
                mAnimationProperty!!.totalDuration = 0L
                mAnimationProperty!!.reverseFlag = 0
                view.resetStickers()
            }
            if (type == 0) {
                // The default length is given only when the slot was empty, so switching between
                // effects keeps the chosen length. A 1.5 s clip gets min(1,000,000, 750,000) =
                // 750,000 µs.
                if (mAnimationProperty!!.animationInType == 0) {
                    mAnimationProperty!!.inDuration = Math.min(mMaxInDurationUs, mOriginalDurationUs / 2)
                }
                mAnimationProperty!!.animationInType = info.type
                mAnimationProperty!!.blendMode = info.activeType
            } else if (type == 1) {
                // The out slot also uses mMaxInDurationUs as its cap.
                if (mAnimationProperty!!.animationOutType == 0) {
                    mAnimationProperty!!.outDuration = Math.min(mMaxInDurationUs, mOriginalDurationUs / 2)
                }
                mAnimationProperty!!.animationOutType = info.type
                mAnimationProperty!!.freezeFlag = info.activeType
            }
        } else {
            // A loop defaults to at most 1 s and never more than the clip, so a 0.6 s clip gets
            // 600,000 µs.
            if (mAnimationProperty!!.animationLoopType == 0) {
                mAnimationProperty!!.totalDuration = Math.min(mMaxOutDurationUs, mOriginalDurationUs)
            }
            mAnimationProperty!!.animationLoopType = info.type
            mAnimationProperty!!.reverseFlag = info.activeType
            mAnimationProperty!!.animationInType = 0
            mAnimationProperty!!.animationOutType = 0
            mAnimationProperty!!.inDuration = 0
            mAnimationProperty!!.outDuration = 0
            mAnimationProperty!!.blendMode = 0
            mAnimationProperty!!.freezeFlag = 0
            view.onLoopAnimationSelected()
        }
        view.setStickerEnabled(mAnimationProperty!!.animationInType != 0
            || mAnimationProperty!!.animationOutType != 0
            || mAnimationProperty!!.animationLoopType != 0)
        view.setStickerRange(getSeekProgress(type), getMaxProgress(type), hasOutAnimation())
        applyAnimationToItem(type)
        // Saves the choice as the default for this kind of item after every pick.
        updateAnimationStatus()
    }

    /**
     * Only the animation category redraws the list and the slider range.
     */
    override fun onStoreElementsLoaded(category: Int, elements: List<StoreElement>?) {
        if (category == 11) {
            refreshAnimationUi()
            view.setStickerRange(getSeekProgress(activeAnimationType),
                getMaxProgress(activeAnimationType), hasOutAnimation())
        }
    }

    companion object {
        private val ONE_SECOND_TIME_US = TimeUnit.SECONDS.toMicros(1)
        /**
         * Threshold on info.type between in or out effects and loop effects.
         */
        private val SECOND_TYPE = 200
    }
}
