/*
 * Final, field-less class; only its type carries meaning, and nothing can extend it.
 */
package com.jalralin.event;

public final class DismissEvent {
}
