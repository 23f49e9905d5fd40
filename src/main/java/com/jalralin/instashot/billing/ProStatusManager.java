/*
 * Scans the current project for pro content and stops at the first hit. hasProContent walks each
 * media clip and checks its filter against the filter infos built from store category 2 and its
 * transition against every TransitionPackage of category 10. It then checks each effect clip
 * against category 9 elements and each BorderItem's animation against VideoAnimationInfo elements
 * of category 11. It returns false only when none of these match. The checks read the live
 * managers and store lists each time, so the answer follows the project as it is at the call.
 */
package com.jalralin.instashot.billing;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.entity.VideoAnimationInfo;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.filter.FilterInfoUtils;
import com.jalralin.instashot.filter.model.FilterInfo;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.transition.TransitionPackage;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.jalralin.model.animation.AnimationParams;

import java.util.List;

/**
 * The project's record of pro content not purchased, read from the project itself: a clip's filter
 * of a locked pack, a clip's locked transition, a video effect or an item's animation that the
 * store marks as pro and that is still locked (GooglePayChecker.isPurchaseRequired). The
 * membership itself is checked by the caller.
 */
public class ProStatusManager {
    /**
     * One eagerly created instance; it keeps no state of its own, so each call recomputes from the
     * project.
     */
    private static final ProStatusManager INSTANCE = new ProStatusManager();

    public static ProStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean hasProContent() {
        Context context = InstashotApplication.getAppContext();
        OnlineStoreClient store = OnlineStoreClient.getInstance();
        // Filter infos are built once per call and then looked up by each clip's effect type.
        List<FilterInfo> filters = FilterInfoUtils.collectFilterInfos(store.getElements(2));
        for (MediaClip clip : MediaClipManager.getInstance(context).getClips()) {
            FilterInfo filter = FilterInfoUtils.findFilterInfo(filters, clip.getFilterProperty().getEffectType());
            // A filter counts only when it is found, its count is nonzero and a purchase is still
            // required for its clip.
            if (filter != null && filter.getCount() != 0 && GooglePayChecker.isPurchaseRequired(context, filter.getClip())) {
                return true;
            }
            // A transition matches when its id equals the clip's transition type and its lock type
            // is nonzero; no purchase check is made here.
            for (StoreElement element : store.getElements(10)) {
                for (MediaClipInfo info : ((TransitionPackage) element).items) {
                    if (info.getLockType() != 0 && info.getId() == clip.getTransition().getType()) {
                        return true;
                    }
                }
            }
        }
        for (EffectClip effect : FilterHelper.getInstance(context).getEffects()) {
            for (StoreElement element : store.getElements(9)) {
                // An effect matches a locked element whose key equals the effect's class name.
                if (isLocked(context, element) && element.getKey().equals(effect.effectProperty.getEffectClassName())) {
                    return true;
                }
            }
        }
        for (BaseItem item : GraphicItemManager.getInstance(context).getItems()) {
            // Only a BorderItem can carry an animation; other items, and border items without one,
            // are skipped.
            AnimationParams animation = item instanceof BorderItem ? ((BorderItem) item).getAnimation() : null;
            if (animation == null) {
                continue;
            }
            for (StoreElement element : store.getElements(11)) {
                int type = ((VideoAnimationInfo) element).type;
                // One locked element type is enough to match the in, out or loop animation.
                if (isLocked(context, element) && (type == animation.animationInType
                        || type == animation.animationOutType || type == animation.animationLoopType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both parts must hold: a nonzero unlock type and a purchase still required for the element's
     * key.
     */
    private static boolean isLocked(Context context, StoreElement element) {
        return element.getUnlockType() != 0 && GooglePayChecker.isPurchaseRequired(context, element.getKey());
    }
}
