/*
 * A one-method callback that takes the request's outcome as a boolean.
 */
package unnamed;

/** Told whether a live room request succeeded. */
public interface RoomCallback {

    void onResult(boolean result);
}
