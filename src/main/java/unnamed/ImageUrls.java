package unnamed;

import com.ralreno.core.util.AppConfig;

/**
 * Where the image server keeps images: the backend's files.
 */
public class ImageUrls {

    /** Head pictures, by number or image path. */
    public static String avatarPrefix() {
        return AppConfig.SERVER_URL + "/files/avatar_";
    }
}
