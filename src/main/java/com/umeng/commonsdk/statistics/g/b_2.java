/*
 * Builds one shared b_2 on first request, reads the stored "defcon" setting (default "0") as an
 * integer and passes it to a(int).
 */
package com.umeng.commonsdk.statistics.g;

import android.content.Context;

import app.common.config.store.ConfigStore;
import com.umeng.commonsdk.statistics.internal.e_2;

public class b_2 implements e_2 {
    private static b_2 a_4 = null;

    private b_2(){

    }

    public static synchronized b_2 a(Context context) {
        if (a_4 == null) {
            a_4 = new b_2();
            String defcon = ConfigStore.getString(context, "defcon", "0");
            // A non-numeric stored value makes Integer.valueOf throw NumberFormatException.
            a_4.a(Integer.valueOf(defcon).intValue());
        }
        return a_4;
    }

    public void a(int i) {
    }
}
