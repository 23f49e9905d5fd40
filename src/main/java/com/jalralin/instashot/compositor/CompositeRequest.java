package com.jalralin.instashot.compositor;

/**
 * A frame to compose: the clip shown at timestamp (microseconds) and, during a transition, the
 * next clip with the transition's progress (0..1). effectProperty is the effect chosen for the
 * frame's time.
 */
public class CompositeRequest {
    public CompositeLayer primaryLayer;
    public CompositeLayer secondaryLayer;
    public long timestamp;
    public float progress;
    public Object effectProperty;
}
