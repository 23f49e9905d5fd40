/*
 * Parcelable holder for subtitle text with an index, a selection flag, a start, an end and a
 * scale.
 */
package com.zenvafen.filepicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Subtitle implements Parcelable {
    private String text;
    private int index;
    private boolean selected;
    /**
     * start, end and scale stay at -1 until set.
     */
    private int start = -1;
    private int end = -1;
    private float scale = -1f;

    public static final Creator<Subtitle> CREATOR = new Creator<Subtitle>() {
        @Override
        public Subtitle createFromParcel(Parcel in) {
            // Reads fields in exactly the order writeToParcel writes them: string, int, byte, int,
            // int, float. Any change to one side must be mirrored in the other.
            Subtitle subtitle = new Subtitle();
            subtitle.text = in.readString();
            subtitle.index = in.readInt();
            subtitle.selected = in.readByte() != 0;
            subtitle.start = in.readInt();
            subtitle.end = in.readInt();
            subtitle.scale = in.readFloat();
            return subtitle;
        }

        @Override
        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(index);
        // The boolean goes out as a byte of 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeFloat(scale);
    }
}
