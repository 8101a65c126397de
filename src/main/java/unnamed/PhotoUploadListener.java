/*
 * A single callback fired once the user's head picture has been uploaded.
 */
package unnamed;

/**
 * Registered under "LISTENER_CONTACT_PHOTO_UPLOAD"; told when the user's head picture changed.
 */
public interface PhotoUploadListener {
    void onPhotoUploaded();
}
