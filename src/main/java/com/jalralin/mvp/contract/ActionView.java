/*
 * View contract for a single action control: start, done and reset callbacks, its label, and its
 * enabled, selected and visible states.
 */
package com.jalralin.mvp.contract;

public interface ActionView {
    void onActionStart();
    void onActionDone();
    void onActionReset();

    void showActionName(String text);
    void setActionEnabled(boolean enabled);
    void setActionSelected(boolean selected);
    void setActionVisible(boolean visible);

    void clearAction();
}
