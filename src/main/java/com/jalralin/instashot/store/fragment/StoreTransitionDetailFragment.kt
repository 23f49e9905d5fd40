/*
 * Shows a bottom dialog with a horizontal, non-selectable list of transitions.
 * StoreTransitionPresenter delivers the list through showTransitions into VideoTransitionAdapter,
 * which must exist before super.onViewCreated runs. The buttons either post a sticky
 * RemoveProEvent and close, open the subscription screen with VideoTransitionFragment and
 * "pro_transition", or simply close. Back press closes the dialog too. Clicks arrive both from
 * listeners set in onViewCreated and from the binding's click variable.
 */
package com.jalralin.instashot.store.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalralin.event.RemoveProEvent
import com.jalralin.instashot.databinding.FragmentStoreTransitionDetailLayoutBinding
import com.jalralin.instashot.fragment.common.CommonMvpBottomDialogFragment
import com.jalralin.instashot.module.store.presenter.StoreTransitionPresenter
import com.jalralin.instashot.module.store.view.StoreTransitionView
import com.jalralin.instashot.transition.adapter.VideoTransitionAdapter
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment
import com.jalralin.instashot.videoengine.MediaClipInfo
import com.jalralin.utils.AppUtils
import com.jalralin.utils.EventBusUtils
import com.jalralin.utils.ViewClickListener
import com.jalralin.utils.ViewUtils
import videoeditor.videoeditorforyoutube.videomaker.R

class StoreTransitionDetailFragment : CommonMvpBottomDialogFragment<StoreTransitionView, StoreTransitionPresenter>(), StoreTransitionView, View.OnClickListener, ViewClickListener {

    /**
     * Nullable because it is created in onViewCreated. A showTransitions call before then does
     * nothing, through the safe call.
     */
    private var transitionAdapter: VideoTransitionAdapter? = null
    private var binding: FragmentStoreTransitionDetailLayoutBinding? = null

    /**
     * The result is declared non-null, so the layout must contain dialog_edit_layout.
     */
    override fun findBottomMask(view: View): View {
        return view.findViewById(R.id.dialog_edit_layout)
    }

    /**
     * Likewise, full_mask_layout must exist in the layout.
     */
    override fun findFullMask(view: View): View {
        return view.findViewById(R.id.full_mask_layout)
    }

    override fun getTAG(): String {
        return "StoreTransitionDetailFragment"
    }

    override fun initDataBinding() {
        binding = view?.let { DataBindingUtil.bind<FragmentStoreTransitionDetailLayoutBinding>(it) }
        binding?.click = this
    }

    override fun onInflaterLayoutId(): Int {
        return R.layout.fragment_store_transition_detail_layout
    }

    /**
     * A null view or any id not listed below is ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null) {
            when (id) {
                R.id.store_pro_remove -> {
                    // Posted as sticky, so a subscriber that registers after this dialog is
                    // dismissed still receives the event.
                    EventBusUtils.getInstance().postSticky(RemoveProEvent())
                    dismiss()
                }
                R.id.store_pro_buy -> {
                    showSubscribeProFragment(VideoTransitionFragment::class.java,
                            "pro_transition")
                }
                // Tapping the background or the arrow only closes the dialog.
                R.id.effect_pro_bg_layout, (R.id.store_pro_edit_arrow) -> dismiss()
            }
        }
    }

    /**
     * Consumes back and closes the dialog instead of letting the host handle it.
     */
    override fun interceptBackPressed(): Boolean {
        dismiss()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Made before super.onViewCreated, whose presenter delivers the list at once.
        transitionAdapter = VideoTransitionAdapter(mContext)
        super.onViewCreated(view, savedInstanceState)

        // These listeners send all four buttons straight to onClick.
        ViewUtils.setClickListener(requireView().findViewById(R.id.store_pro_remove), this)
        ViewUtils.setClickListener(requireView().findViewById(R.id.store_pro_buy), this)
        ViewUtils.setClickListener(requireView().findViewById(R.id.effect_pro_bg_layout), this)
        ViewUtils.setClickListener(requireView().findViewById(R.id.store_pro_edit_arrow), this)

        requireView().findViewById<RecyclerView>(R.id.store_pro_rv).apply {
            // Items can scroll into the padding area instead of being clipped at its edge.
            clipToPadding = false
        }
        requireView().findViewById<RecyclerView>(R.id.store_pro_rv).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.store_pro_rv).apply {
            // No spacing after the last item, 10dp after every other one
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // The base call zeroes the rect, so only the side set below gets a gap.
                    super.getItemOffsets(outRect, view, parent, state)

                    val position = parent.getChildAdapterPosition(view)
                    // With 5 items, position 4 gets 0 and positions 0 to 3 get 10dp. This uses
                    // adapter!!, so offsets must only be asked for once the adapter below is set.
                    // A view with no position (-1) counts as the end only when the list is empty.
                    val isEnd = position == parent.adapter!!.itemCount - 1
                    val margin = if (isEnd) AppUtils.dpToPxInt(mContext, 0f) else AppUtils.dpToPxInt(mContext, 10f)
                    // In right-to-left layouts the next item lies to the left, so the gap goes on
                    // the left side.
                    if (AppUtils.isLayoutRtl(parent.context)) {
                        outRect.left = margin
                    } else {
                        outRect.right = margin
                    }
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.store_pro_rv).apply {
            adapter = transitionAdapter
            // The adapter is set before the list is marked non-selectable. Both happen in
            // onViewCreated, after super has already let the presenter fill the list.
            transitionAdapter!!.setSelectable(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding created in initDataBinding after the base class has torn down the
        // view.
        binding?.unbind()
    }

    override fun onCreatePresenter(view: StoreTransitionView): StoreTransitionPresenter {
        return StoreTransitionPresenter(view)
    }

    override fun showTransitions(transitions: List<MediaClipInfo>) {
        // Replaces the adapter's whole list with the one given.
        transitionAdapter?.setNewData(transitions)
    }
}
