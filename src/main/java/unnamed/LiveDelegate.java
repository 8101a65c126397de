/*
 * Defines the operations LiveManager hands on: room lookups that answer through RoomListCallback
 * or RoomCallback, room creation, Activity lifecycle hooks, per-group actions by id, and state
 * checks. Only query and the is-checks return values; everything else reports through callbacks or
 * not at all.
 */
package unnamed;

import android.app.Activity;

/** The live-video controller LiveManager hands its work to (loaded by class name). */
public interface LiveDelegate {

    void fetchRooms(String filter, RoomListCallback callback);

    void requestRooms(String filter);

    void requestRoom(String groupId, RoomListCallback callback);

    void fetchRoom(String groupId, RoomCallback callback);

    void fetchRoomByPair(String liveId, String groupId, RoomCallback callback);

    void create(ChatParams room, RoomCallback callback);

    void start(Activity activity, ChatParams room);

    void enter(Activity activity, ChatParams room);

    void leave(Activity activity);

    void pause(Activity activity);

    void attach(Activity activity);

    void unbind(Activity activity);

    void reload();

    void loadDetail(String groupId);

    void open(String groupId);

    void close(String groupId);

    void quit(String groupId);

    String query(String groupId);

    boolean isConnected();

    boolean isActive();

    boolean isStarted();

    boolean isOpened(String liveId);

    boolean isRoomInvalid(ChatParams room);
}
