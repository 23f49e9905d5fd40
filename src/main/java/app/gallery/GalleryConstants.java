package app.gallery;

public class GalleryConstants {
    public static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    /**
     * For videos in this bucket, addVideoFile and removeVideoFile use the name itself as the
     * directory path.
     */
    public static String otherBucketName;

    static {
        int cacheMemory = MAX_MEMORY / 4;
        otherBucketName = "from other gallery";
    }

}
