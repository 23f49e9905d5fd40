/*
 * BaseArgs that requires a code; getArgs returns the live Bundle, so callers fill it in place.
 */
package com.jalralin.event;

import android.os.Bundle;

public class RequestArgs extends BaseArgs {
    public RequestArgs(int code) {
        super(code);
    }

    public Bundle getArgs() {
        return this.args;
    }
}
