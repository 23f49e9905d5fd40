/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalralin.track.seekbar;

public class EmptyTrackHolder {}
