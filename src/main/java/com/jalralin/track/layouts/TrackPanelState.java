/*
 * Has no fields; onPanelEvent passes instances unchanged to the listener.
 */
package com.jalralin.track.layouts;

public class TrackPanelState {
}
