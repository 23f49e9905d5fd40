/*
 * Handles a tap on the GIF sticker action. With no selected graphic item it calls
 * view.onNoItemSelected(). Otherwise it logs a use event and posts a sticky ItemIndexHolder
 * through EventBusUtils, carrying the selected item and its index in GraphicItemManager.
 */
package com.jalralin.mvp.presenter

import com.jalralin.mvp.base.BasePresenter
import com.jalralin.baseutils.analytics.EventLogger2
import com.jalralin.event.ItemIndexHolder
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager
import com.jalralin.mvp.view.PanelView
import com.jalralin.utils.EventBusUtils

class GifStickerPresenter2(view: PanelView) : BasePresenter<PanelView>(view) {
  /**
   * Resolved on first access, so GraphicItemManager.getInstance is not called until the presenter
   * first uses it.
   */
  private val clipItemHelper: GraphicItemManager by lazy {
      GraphicItemManager
          .getInstance(context)
  }

  override fun getTag(): String {
    return GifStickerPresenter2::class.java.simpleName
  }

  fun onGifStickerClick() {
    val gifStickerItem = clipItemHelper.getSelectedItem()
    if (gifStickerItem == null) {
      view.onNoItemSelected()
    } else {
      val stickerItem = clipItemHelper.getSelectedItem()
      if (stickerItem != null) {
        EventLogger2.logEvent(context, "click_sticker_use",
            "use_gif_sticker")
        EventBusUtils
            .getInstance()
            .postSticky(
                ItemIndexHolder(clipItemHelper.indexOf(stickerItem),
                    stickerItem, true, false))
      }
    }
  }
}
