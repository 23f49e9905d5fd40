/*
 * Package-private interface that only inherits AudioEffectContract and adds no members.
 */
package com.jalralin.mvp.presenter;

interface PresenterContract extends AudioEffectContract {

}
