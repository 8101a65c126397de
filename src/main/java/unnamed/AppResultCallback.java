/*
 * A single callback receiving the finished ApiResponse, whether it succeeded or not.
 */
package unnamed;

/** Told the result of an app request. */
public interface AppResultCallback {

    void onResult(ApiResponse response);
}
