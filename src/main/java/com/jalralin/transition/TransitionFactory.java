/*
 * Maps a numeric animation type code to a TransitionEffect subclass and builds it with the given
 * context, params and mode. Some classes serve several codes; such effects pick their direction
 * from animationInType or animationOutType in the params rather than from the code passed here.
 */
package com.jalralin.transition;

import android.content.Context;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.transition.motion.ProgressEffect;
import com.jalralin.transition.motion.SlideEffect;
import com.jalralin.transition.motion.ZoomEffect;
import com.jalralin.animation.transform.BounceSlide;
import com.jalralin.animation.transform.FlipAnimation;
import com.jalralin.animation.transform.ProgressAnimation;
import com.jalralin.animation.transform.PulseScale;
import com.jalralin.animation.transform.ShakeAnimation;
import com.jalralin.animation.transform.SlideAnimation;
import com.jalralin.animation.transform.SpinAnimation;
import com.jalralin.animation.transform.SwingAnimation;
import com.jalralin.animation.transform.WobbleAnimation;

public class TransitionFactory {
    public static Transition createTransition(Context context, AnimationParams itemInfo, int animationType, int mode){
        TransitionEffect.Builder builder = new TransitionEffect.Builder();
        builder.setContext(context)
                .setItemInfo(itemInfo)
                .setMode(mode);
        // Codes that share a case build the same class; 108, 109, 204 and 205 all yield
        // SpinAnimation.
        switch (animationType){
            case 101:
                return builder.build(ProgressEffect.class);
            case 102:
            case 103:
                return builder.build(ZoomEffect.class);
            case 104:
            case 105:
            case 106:
            case 107:
                return builder.build(SlideEffect.class);
            case 108:
            case 109:
                return builder.build(SpinAnimation.class);
            case 201:
                return builder.build(ProgressAnimation.class);
            case 202:
                return builder.build(ShakeAnimation.class);
            case 203:
                return builder.build(PulseScale.class);
            case 204:
            case 205:
                return builder.build(SpinAnimation.class);
            case 206:
                return builder.build(SlideAnimation.class);
            case 207:
                return builder.build(SwingAnimation.class);
            case 208:
                return builder.build(WobbleAnimation.class);
            case 209:
                return builder.build(FlipAnimation.class);
            case 210:
                return builder.build(BounceSlide.class);
        }
        // Any other code, including 0, returns null, and the controller then resets instead of
        // applying that phase. A null context makes build throw rather than return.
        return null;
    }
}
