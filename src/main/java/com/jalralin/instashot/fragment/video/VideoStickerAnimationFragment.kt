/*
 * Hosts a full-screen panel for editing one item's animation, with the player, toolbar, title and
 * bottom bar all hidden. It reads the selected index from its arguments under
 * "Key.Selected.Text.Index" and passes it on as "Key.Selected.Item.Index" to a child
 * VideoAnimationFragment in fl_content. Clicks reach onClick through data binding, and the cancel,
 * apply and help actions there go on to StickerAnimationPresenter. The presenter calls back
 * through the TrackSelectView methods. The canvas view mItemView stays locked while an item is
 * selected, and onDestroyView releases it.
 */
package com.jalralin.instashot.fragment.video

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.jalralin.baseutils.utils.BundleBuilder
import com.jalralin.graphicproc.graphicsitems.BorderItem
import com.jalralin.instashot.databinding.FragmentVideoStickerAnimationLayoutBinding
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment
import com.jalralin.instashot.store.fragment.StoreAnimationDetailFragment
import com.jalralin.mvp.presenter.StickerAnimationPresenter
import com.jalralin.mvp.view.TrackSelectView
import com.jalralin.utils.ViewClickListener
import com.jalralin.utils.ViewUtils
import videoeditor.videoeditorforyoutube.videomaker.R

class VideoStickerAnimationFragment : VideoMvpFragment<TrackSelectView, StickerAnimationPresenter>(), TrackSelectView, ViewClickListener {

    private var binding: FragmentVideoStickerAnimationLayoutBinding? = null

    /**
     * With no arguments no child is added, so the content area stays empty.
     */
    private fun addAnimationFragment() {
        if (arguments == null) {
            return
        }
        val selectedIndex = arguments!!.getInt("Key.Selected.Text.Index", 0)
        val bundleBuilder = BundleBuilder.create()
        bundleBuilder.putInt("Key.Selected.Item.Index", selectedIndex)
        val bundle = bundleBuilder.build()

        val fragment: Fragment = VideoAnimationFragment()
        fragment.arguments = bundle
        // Using replace means fl_content only ever holds one child, even if this runs twice.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit()
    }

    override fun onInflaterLayoutId() = R.layout.fragment_video_sticker_animation_layout

    /**
     * Back press takes the same presenter call as the apply button. Returning true consumes the
     * event, so the host does not pop this fragment itself.
     */
    override fun interceptBackPressed(): Boolean {
        mPresenter.hasRestorableWorkspace()
        return true
    }

    override fun requestRender() {
        refresh()
    }

    override fun isPlayerVisible() = false

    override fun isToolbarVisible() = false

    override fun isTitleVisible() = false

    override fun isBottomBarVisible() = false

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The child cancels its editing before the presenter closes this fragment.
            R.id.btn_cancel -> {
                (childFragmentManager.findFragmentById(R.id.fl_content) as? VideoAnimationFragment)?.cancelEditing()
                mPresenter.onCloseFragment()
            }
            R.id.btn_apply -> mPresenter.hasRestorableWorkspace()
            R.id.btn_qa -> mPresenter.showMessage(20)
        }
    }

    /**
     * Falls back to 0 when there are no arguments, the same default as addAnimationFragment, so
     * the presenter and the child see the same index.
     */
    override fun getSelectedIndex(): Int {
        return if (arguments == null) 0 else {
            arguments!!.getInt("Key.Selected.Text.Index", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.setImageColorFilter(view.findViewById(R.id.btn_cancel), ContextCompat.getColor(mContext, R.color.gray_btn_color))
        ViewUtils.setImageColorFilter(view.findViewById(R.id.btn_apply), ContextCompat.getColor(mContext, R.color.normal_icon_color))

        // The child is added only on first creation. After a restore, the child fragment manager
        // brings the child back itself.
        if (savedInstanceState == null) {
            addAnimationFragment()
        }
    }

    /**
     * Unlocks the canvas whatever setSelectedItem last did, so the item view is not left without
     * touch after this panel closes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.unbind()
        if (mItemView != null) {
            mItemView!!.setTouchDisabled(false)
            mItemView!!.setSelectionLocked(false)
        }
    }

    /**
     * While an item's animation is edited, the canvas keeps that item selected and takes no touch.
     */
    override fun setSelectedItem(item: BorderItem?) {
        // A null item unlocks the canvas, and any other item locks it.
        mItemView?.setTouchDisabled(item != null)
        mItemView?.setSelectionLocked(item != null)
    }

    override fun onCreatePresenter(view: TrackSelectView): StickerAnimationPresenter {
        return StickerAnimationPresenter(view)
    }

    /**
     * Opens StoreAnimationDetailFragment above everything in full_screen_layout, tagged with its
     * class name. The bundle names this class as "target" and sets "TrackType" to 8. It goes on
     * the back stack so that back removes it. commitAllowingStateLoss still commits after the
     * activity has saved its state.
     */
    override fun notifyTracksChanged() {
        val bundleBuilder = BundleBuilder.create()
        bundleBuilder.putString("target", VideoStickerAnimationFragment::class.java.name)
        bundleBuilder.putInt("TrackType", 8)
        val bundle = bundleBuilder.build()
        activity?.let {
            it.supportFragmentManager
                    ?.beginTransaction()
                    ?.add(R.id.full_screen_layout,
                            Fragment.instantiate(mContext,
                                    StoreAnimationDetailFragment::class.java.name, bundle),
                            StoreAnimationDetailFragment::class.java.name
                    )
                    ?.addToBackStack(null)
                    ?.commitAllowingStateLoss()
        }
    }

    override fun getTAG(): String {
        return javaClass.simpleName
    }

    /**
     * Binds the already-inflated root view. If the view is null, the binding stays null and no
     * click handler is set.
     */
    override fun initDataBinding() {
        binding = view?.let { DataBindingUtil.bind<FragmentVideoStickerAnimationLayoutBinding>(it) }
        binding?.click = this
    }
}
