/*
 * Stands in for the data-binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime,
 * which the registry here does not serve). Only what the app's binding classes and screens use:
 * the bound root view and unbind().
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Drops the listeners and values the binding set on its views.
     */
    public void unbind() {
        clearBindings();
    }

    protected abstract void clearBindings();
}
