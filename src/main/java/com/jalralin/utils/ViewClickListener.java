/*
 * Redeclares View.OnClickListener's onClick under an app-specific interface type.
 */
package com.jalralin.utils;

import android.view.View;

public interface ViewClickListener extends View.OnClickListener {
    @Override
    void onClick(View v);
}
