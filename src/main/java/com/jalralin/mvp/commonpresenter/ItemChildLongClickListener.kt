/*
 * Reports every long press on an item's child view as handled by returning true, through one
 * instance kept in the companion object.
 */
package com.jalralin.mvp.commonpresenter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

internal class ItemChildLongClickListener : BaseQuickAdapter.OnItemChildLongClickListener {
    override fun onItemChildLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
        return true
    }

    companion object {
        val instance = ItemChildLongClickListener()
    }
}
