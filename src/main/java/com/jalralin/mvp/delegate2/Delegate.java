/*
 * Empty marker interface that bounds the delegate type of BaseDelegate.
 */
package com.jalralin.mvp.delegate2;

public interface Delegate {}
