/*
 * Callbacks reporting which asked permissions were granted and which were denied.
 */
package unnamed;

/** Told whether the asked permissions are held. */
public interface PermissionCallback {

    void onPermissionGranted(String[] permissions);

    void onDenied(String[] permissions);
}
