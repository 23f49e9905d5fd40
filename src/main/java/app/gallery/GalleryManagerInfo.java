/*
 * Snapshot of the picker selection that round-trips through Gson. Public fields are serialized by
 * name, so renaming one stops earlier saved strings from restoring it. fromJson prints the stack
 * trace and returns null on malformed input instead of throwing, and GalleryFileManager treats
 * null as nothing to restore.
 */
package app.gallery;

import com.google.gson.Gson;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GalleryManagerInfo {
    public Directory directory;
    public LinkedList<MediaFile> selectedFiles = new LinkedList<>();
    public List<Directory<ImageFile>> imageDirs = new ArrayList<>();
    public List<Directory<VideoFile>> videoDirs = new ArrayList<>();
    public boolean mixed;


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static GalleryManagerInfo fromJson(String json) {

        Gson gson = new Gson();
        try {
            String logMessage = "MediaClipManagerInfo=" + json;

            return gson.fromJson(json, GalleryManagerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
