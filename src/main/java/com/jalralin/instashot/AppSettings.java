package com.jalralin.instashot;

/**
 * Values the app sets at run time and reads elsewhere (not the stored graphics settings of
 * settings.AppSettings).
 */
public class AppSettings {

    public static final AppSettings instance = new AppSettings();

    /**
     * The word added to the title of a duplicated draft, in the current language.
     */
    private String copyName = "Copy";

    private AppSettings() {
    }

    public String getCopyName() {
        return copyName;
    }

    public void setCopyName(String copyName) {
        this.copyName = copyName;
    }
}
