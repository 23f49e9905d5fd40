/*
 * Declares a class whose only constructor takes a Context and has an empty body.
 */
package com.jalralin.utils;

import android.content.Context;

public class AppExitUtils  {

    public AppExitUtils(Context context) {
    }

}
