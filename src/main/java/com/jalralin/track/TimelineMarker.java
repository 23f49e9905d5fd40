package com.jalralin.track;

/**
 * Declares no members; implementing it only marks a type.
 */
public interface TimelineMarker {

}
