/*
 * BaseArgs extended with start time, end time, duration and offset as plain ints, each zero until
 * its setter runs. The setters store their values unchecked and independently of each other, so
 * duration is never derived from start and end. With only the implicit no-argument constructor,
 * code stays at the -1 default from BaseArgs.
 */
package com.jalralin.event;

public class TimelineArgs extends BaseArgs {
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    private int offset = 0;


    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }
}
