package com.jalralin.instashot.store.bean;

/**
 * A track bundled with the app: the name it is shown under, the file name of its asset (without
 * the ".mp3" extension), and whether it ships built in.
 */
public class OwnMusicItem {
    private String name;
    private String fileName;
    private boolean builtIn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
