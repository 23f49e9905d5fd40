/*
 * Holds the heap limit, clamped to int range, and the bucket name that video directory grouping
 * special-cases.
 */
package app.gallery;

public class GalleryConstants {
    public static final int MAX_MEMORY = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    public static String otherBucketName;

    static {
        int cacheMemory = MAX_MEMORY / 4;
        otherBucketName = "from other gallery";
    }

}
