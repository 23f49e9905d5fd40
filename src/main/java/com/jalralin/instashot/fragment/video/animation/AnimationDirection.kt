/*
 * Builds a RecyclerView item decoration whose 15dp gap is converted to pixels once, at
 * construction, using the given Context.
 */
package com.jalralin.instashot.fragment.video.animation

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalralin.baseutils.utils.DimensionUtils

/**
 * Adds spacing after each item, on the side that follows the layout direction.
 */
internal class AnimationDirection(private val context: Context) : RecyclerView.ItemDecoration() {
    private val offsetPx = DimensionUtils.dpToPx(context, 15f)

    /**
     * Uses the position-based form, so the last item gets the gap too. The other sides keep the
     * zeros that RecyclerView passes in.
     */
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.left = offsetPx
        } else {
            outRect.right = offsetPx
        }
    }
}
