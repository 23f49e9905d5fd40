/*
 * Orders a directory list in place with Collections.sort. The directory whose path equals rootPath
 * moves to the front, and the rest are ranked by their last path segment, compared without case,
 * with case and then parent path as tie-breakers. The image and video methods are identical apart
 * from element type. MediaLoader passes the callback title as rootPath, so its catch-all directory
 * leads.
 */
package app.media.util;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectorySorter {

    // The directory whose path equals rootPath comes first, the rest are ordered by folder name.
    public static void sortImageDirectories(List<Directory<ImageFile>> directories, final String rootPath) {
        Collections.sort(directories, new Comparator<Directory<ImageFile>>() {
            @Override
            public int compare(Directory<ImageFile> o1, Directory<ImageFile> o2) {

                if ((o1 == null || o2 == null))
                    return -1;

                String path1 = o1.getPath();
                String path2 = o2.getPath();

                // A directory without a path is ranked before one that has a path.
                if (path1 == null)
                    return -1;

                if (path2 == null)
                    return 1;

                // When exactly one side matches rootPath, that side wins outright; when both
                // match, they compare equal.
                if (path1.equals(rootPath) && !path2.equals(rootPath)) {
                    return -1;
                }

                if (path2.equals(rootPath) && !path1.equals(rootPath)) {
                    return 1;
                }

                if (path1.equals(rootPath) && path2.equals(rootPath)) {
                    return 0;
                }

                // A path containing no '/' is ranked before one that contains a slash.
                if (path1.lastIndexOf("/") < 0) {
                    return -1;
                }

                if (path2.lastIndexOf("/") < 0) {
                    return 1;
                }

                // The segment keeps its leading slash, so "/sdcard/DCIM/Camera" gives "/Camera";
                // both sides carry that slash, so it does not change the order.
                String file1Name = path1.substring(path1.lastIndexOf("/"));
                String file2Name = path2.substring(path2.lastIndexOf("/"));

                // Names that differ only in case put the higher code point first, so "/camera"
                // precedes "/Camera" because compareTo is positive. Names that match exactly fall
                // back to the parent path, so "/a/Camera" precedes "/b/Camera".
                if (file1Name.toLowerCase().equals(file2Name.toLowerCase())) {
                    int cmp = file1Name.compareTo(file2Name);
                    if (cmp > 0) {
                        return -1;
                    } else if (cmp == 0) {
                        String parentPath1 = path1.substring(0, path1.lastIndexOf("/"));
                        String parentPath2 = path2.substring(0, path2.lastIndexOf("/"));
                        return parentPath1.compareTo(parentPath2);
                    }
                    return 1;
                }
                // Distinct names are ordered ignoring case, so "/Music" comes before "/pictures".
                return file1Name.compareToIgnoreCase(file2Name);
            }
        });
    }

    // The directory whose path equals rootPath comes first, the rest are ordered by folder name.
    public static void sortVideoDirectories(List<Directory<VideoFile>> directories, final String rootPath) {
        // Same comparator as sortImageDirectories, applied to video directories.
        Collections.sort(directories, new Comparator<Directory<VideoFile>>() {
            @Override
            public int compare(Directory<VideoFile> o1, Directory<VideoFile> o2) {

                if ((o1 == null || o2 == null))
                    return -1;

                String path1 = o1.getPath();
                String path2 = o2.getPath();

                if (path1 == null)
                    return -1;

                if (path2 == null)
                    return 1;

                if (path1.equals(rootPath) && !path2.equals(rootPath)) {
                    return -1;
                }

                if (path2.equals(rootPath) && !path1.equals(rootPath)) {
                    return 1;
                }

                if (path1.equals(rootPath) && path2.equals(rootPath)) {
                    return 0;
                }

                if (path1.lastIndexOf("/") < 0) {
                    return -1;
                }

                if (path2.lastIndexOf("/") < 0) {
                    return 1;
                }

                String file1Name = path1.substring(path1.lastIndexOf("/"));
                String file2Name = path2.substring(path2.lastIndexOf("/"));

                if (file1Name.toLowerCase().equals(file2Name.toLowerCase())) {
                    int cmp = file1Name.compareTo(file2Name);
                    if (cmp > 0) {
                        return -1;
                    } else if (cmp == 0) {
                        String parentPath1 = path1.substring(0, path1.lastIndexOf("/"));
                        String parentPath2 = path2.substring(0, path2.lastIndexOf("/"));
                        return parentPath1.compareTo(parentPath2);
                    }
                    return 1;
                }
                return file1Name.compareToIgnoreCase(file2Name);
            }
        });
    }
}
