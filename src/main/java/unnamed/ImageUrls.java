package unnamed;

/**
 * Where the image server keeps images: the backend's files (AppConfig.setServerUrl sets it).
 */
public class ImageUrls {

    /** Head pictures, by number or image path. */
    public static String AVATAR_PREFIX;
}
