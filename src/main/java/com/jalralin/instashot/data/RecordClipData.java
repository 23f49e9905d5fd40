package com.jalralin.instashot.data;

/**
 * The record index saved in a project file (RecordClipManager.getRecordIndex).
 */
public class RecordClipData {
    public int recordIndex;
}
