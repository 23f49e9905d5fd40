/*
 * Empty class with no fields; its type is the whole signal.
 */
package com.jalralin.event;

public class DoneEvent {
}
