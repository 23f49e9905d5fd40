/*
 * Creates one shared c_2 under the class lock, calls d_2.a with the context, and then passes the
 * object returned by j_2.a(context).a() to a, which reads the latent_hours and latent entries as
 * integers.
 */
package com.umeng.commonsdk.statistics.g;

import android.content.Context;

import com.umeng.commonsdk.statistics.common.d_2;
import com.umeng.commonsdk.statistics.idtracking.j_2;
import com.umeng.commonsdk.statistics.internal.e_2;

public class c_2 implements e_2 {
    private static c_2 a = null;

    private c_2(Context context, com.umeng.commonsdk.statistics.internal.b_2 policy) {
        d_2.a(context);
    }

    public static synchronized c_2 a(Context context, com.umeng.commonsdk.statistics.internal.b_2 policy) {
        if (a == null) {
            a = new c_2(context, policy);
            a.a(j_2.a(context).a());
        }
        return a;
    }

    public void a(j_2.a settings) {
        Integer.valueOf(settings.a("latent_hours", String.valueOf(360))).intValue();
        // A non-numeric latent value makes Integer.valueOf throw NumberFormatException; otherwise
        // it is unboxed into the int checked below.
        int latent = Integer.valueOf(settings.a("latent", "0"));

        // Values outside 1..1800 count as 0
        if (latent < 1 || latent > 1800) {
            latent = 0;
        }

        if (latent == 0 && com.umeng.commonsdk.statistics.e_2.a > 0) {
        }
    }
}
