/*
 * Empty class; its type is the only information an instance holds.
 */
package com.jalralin.event;

public class ReloadEvent {
}
