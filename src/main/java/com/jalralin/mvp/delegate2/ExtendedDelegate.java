/*
 * Marker subtype of Delegate, used as the delegate type of VideoPrecutDelegate.
 */
package com.jalralin.mvp.delegate2;

public interface ExtendedDelegate extends Delegate {
}
