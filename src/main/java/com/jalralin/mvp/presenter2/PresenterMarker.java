/*
 * An empty marker interface that declares no methods.
 */
package com.jalralin.mvp.presenter2;

public interface PresenterMarker {
}
