package com.jalralin.track.layouts;

/**
 * Groups six spacing floats and two scale floats as package-private fields.
 */
class TrackMetrics {
    float leftPad;
    float topPad;
    float rightPad;
    float bottomPad;
    float gapX;
    float gapY;

    float scaleX;
    float scaleY;
}
