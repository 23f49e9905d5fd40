/*
 * Empty interface that AudioEffectPresenter implements, with no methods.
 */
package com.jalralin.mvp.presenter;

interface AudioEffectContract {

}
