package com.jalralin.graphicproc.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The GPU filter of an image item. While it is not enabled (the state of a new filter, since no
 * filter has been chosen), apply hands back the bitmap as it is.
 */
public class ISGPUFilter implements Parcelable, Cloneable {
    private boolean enabled;

    public ISGPUFilter() {
    }

    protected ISGPUFilter(Parcel in) {
        enabled = in.readByte() != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Bitmap apply(Context context, Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<ISGPUFilter> CREATOR = new Creator<ISGPUFilter>() {
        @Override
        public ISGPUFilter createFromParcel(Parcel in) {
            return new ISGPUFilter(in);
        }

        @Override
        public ISGPUFilter[] newArray(int size) {
            return new ISGPUFilter[size];
        }
    };
}
