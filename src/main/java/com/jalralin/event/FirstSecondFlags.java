/*
 * Holds two public booleans, firstFlag and secondFlag, set from the constructor's first two
 * arguments.
 */
package com.jalralin.event;

public class FirstSecondFlags {
    public boolean firstFlag;
    public boolean secondFlag;

    public FirstSecondFlags(boolean firstFlag, boolean secondFlag, boolean justifyWidth) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
