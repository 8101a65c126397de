/*
 * A one-method callback that receives a LiveListResult holding the rooms.
 */
package unnamed;

/** Told the live rooms a request returned. */
public interface RoomListCallback {

    void onResult(LiveListResult result);
}
