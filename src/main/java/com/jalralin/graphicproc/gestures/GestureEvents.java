package com.jalralin.graphicproc.gestures;

/**
 * Events of the two-finger rotation gesture ({@link ScaleGesture}).
 */
public final class GestureEvents {

    private GestureEvents() {
    }

    public interface Listener {
        /** Two pointers are down and the rotation starts. */
        void onScaleBegin(ScaleGesture detector);

        /**
         * One step of the rotation; {@link ScaleGesture#getScaleFactor()} holds the step. Returning
         * true consumes it, false keeps accumulating from the last consumed angle.
         */
        boolean onScaleStep(ScaleGesture detector);

        /** A pointer of the two went up. */
        void onScaleEnd(ScaleGesture detector);
    }
}
