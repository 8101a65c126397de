package unnamed;

/**
 * Where the image server keeps images; settings point it at the backend's files.
 */
public class ImageUrls {

    /** Head pictures, by number or image path. */
    public static String AVATAR_PREFIX = "http://127.0.0.1:8088/files/avatar_";
}
