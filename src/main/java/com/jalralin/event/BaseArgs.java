/*
 * Base for argument objects: an int code, -1 unless given, and a separate empty Bundle for each
 * instance.
 */
package com.jalralin.event;

import android.os.Bundle;

public class BaseArgs {
    protected int code = -1;
    protected Bundle args = new Bundle();

    public BaseArgs() {
    }

    public BaseArgs(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
