/*
 * Keeps a process-wide cache of open live rooms keyed by group id and passes most live operations
 * on to a controller created through reflection. loadRooms and refreshRoom fill the cache from the
 * controller's results and notify the registered LiveEventListeners. handleLiveEvent applies
 * pushed event maps to the cache, sometimes first asking the controller to create (resolve) a
 * room, and then hands the map to the application's "LISTENER_IM_LIVE_OP" listeners. getInstance
 * builds the singleton only while the account session has a username, and release drops it
 * together with the cache. The cache is a ConcurrentHashMap, and controller callbacks change it
 * after the calling method has returned.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.TimeUtil;
import com.ralreno.core.util.DialUtil;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LiveManager {

    public interface LiveEventListener {
        void onRoomsLoaded();

        void onLiveAdded(String liveId, String groupId);

        void onLiveChanged(String liveId, String groupId);
    }

    /**
     * Stays null when the reflective construction in the constructor fails.
     */
    private LiveDelegate controller;
    private static LiveManager instance;

    /**
     * Rooms keyed by group id. Filled by loadRooms, refreshRoom, addRoom and the handleLiveEvent
     * callbacks.
     */
    private ConcurrentHashMap<String, ChatParams> rooms = new ConcurrentHashMap<>();

    /**
     * Static, so registered listeners survive release() and carry over to the next instance.
     */
    private static ArrayList<LiveEventListener> listeners = new ArrayList<>();

    LiveManager() {
        try {
            // The controller class is looked up by name, and its Context constructor is called
            // with the application, so this class depends only on the LiveDelegate type.
            Class clazz = Class.forName("com.ralreno.oncon.app.live.LiveController");
            Constructor<?> ctor = clazz.getDeclaredConstructor(Context.class);
            ctor.setAccessible(true);
            controller = (LiveDelegate) ctor.newInstance(MyApplication.getInstance());
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * Clears the cache and drops the singleton, so the next getInstance builds a new manager and
     * controller. Listeners are kept.
     */
    public static void release() {
        if (instance != null) {
            instance.rooms.clear();
            instance = null;
        }
    }

    public static LiveManager getInstance() {
        // Double-checked creation under lock. When the session has no username, no instance is
        // made and null is returned, so callers must handle null.
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    if (!TextUtils.isEmpty(AccountSession.getInstance().getUsername()))
                        instance = new LiveManager();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces the whole cache only when the result is marked loaded. A failed load keeps the old
     * rooms. Rooms missing creator, groupId or liveId, or with any closedAt value, are left out.
     */
    public synchronized void loadRooms() {
        controller.fetchRooms("", new RoomListCallback() {
            @Override
            public void onResult(LiveListResult result) {
                if (result.loaded) {
                    rooms.clear();
                    if (result.lives != null) {
                        for (ChatParams room : result.lives) {
                            if (!TextUtils.isEmpty(room.creator)
                                    && !TextUtils.isEmpty(room.groupId)
                                    && !TextUtils.isEmpty(room.liveId)
                                    && TextUtils.isEmpty(room.closedAt)) {
                                rooms.put(room.groupId, room);
                            }
                        }
                    }
                    // Listeners are notified after every loaded result, even when no room passed
                    // the filter.
                    notifyRoomsLoaded();
                }
            }
        });

    }

    public void refreshRooms() {
        controller.requestRooms("");
    }

    public void startLiveWithPermission(Context context, final ChatParams room) {
        // Does nothing for a context that is not an Activity. The controller starts only once both
        // CAMERA and RECORD_AUDIO are granted, and a denial is ignored.
        if (context instanceof Activity) {
            DialUtil.requestPermissions(new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    controller.start((Activity) context, room);
                }

                @Override
                public void onDenied(String[] permissions) {

                }
            }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }

    public void leaveLive(Activity activity) {
        controller.leave(activity);
    }

    public void reloadRooms() {
        controller.reload();
    }

    public boolean isConnected() {
        return controller.isConnected();
    }

    public void loadRoomDetail(String groupId) {
        controller.loadDetail(groupId);
    }

    public boolean isLiveActive() {
        // True when the controller reports the live as either active or started.
        return controller.isActive() || controller.isStarted();
    }

    public boolean isLiveOpened(String liveId) {
        return controller.isOpened(liveId);
    }

    public ChatParams getRoom(String groupId) {
        return rooms.get(groupId);
    }

    /** The cached rooms, for the screens that list them. */
    public List<ChatParams> getRooms() {
        // A copy of the values, so callers can change the list without touching the cache. The
        // ChatParams objects themselves are shared.
        return new ArrayList<>(rooms.values());
    }

    public String queryLive(String groupId) {
        return controller.query(groupId);
    }

    /**
     * Unbinds when the group has no cached room or the controller calls the room invalid. The room
     * is entered only from a BaseActivity that is currently resumed; otherwise nothing happens.
     */
    public void enterRoomIfReady(Activity activity, String groupId) {
        ChatParams room = rooms.get(groupId);
        if (room == null) {
            unbindLive(activity);
            return;
        }
        if (controller.isRoomInvalid(room)) {
            unbindLive(activity);
            return;
        }
        if (activity instanceof BaseActivity) {
            if (((BaseActivity) activity).isResumed.get()) {
                controller.enter(activity, room);
            }
        }
    }

    public void pauseLive(Activity activity) {
        controller.pause(activity);
    }

    public void attachLive(Activity activity) {
        controller.attach(activity);
    }

    public void unbindLive(Activity activity) {
        controller.unbind(activity);
    }


    /**
     * The registered listeners are copied into a new list first, so the loop walks a snapshot. An
     * exception from one listener is logged and the rest still run.
     */
    private void dispatchLiveOp(final HashMap<String, String> dataMap) {
        try {
            List temp = new ArrayList<>();
            temp.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_LIVE_OP"));
            for (final LiveOpListener liveListener : (List<LiveOpListener>) temp) {
                if (liveListener == null) continue;
                try {
                    liveListener.onLiveOp(dataMap);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Returns false for a null map instead of throwing.
     */
    public static boolean isSubType1(HashMap<String, String> dataMap) {
        return dataMap != null && TextUtils.equals("1", dataMap.get("subType"));
    }

    public static boolean isSubType2(HashMap<String, String> dataMap) {
        return dataMap != null && TextUtils.equals("2", dataMap.get("subType"));
    }

    /**
     * dataMap must not be null. Type "59" branches on subType and liveState, type "60" branches on
     * opType, and every other type is forwarded unchanged. Several branches add groupId to the map
     * before dispatching it.
     */
    public void handleLiveEvent(final HashMap<String, String> dataMap) {
        String type = dataMap.get("type");
        if ("59".equals(type)) {
            final String liveId = dataMap.get("liveId");
            String liveState = dataMap.get("liveState");
            final String subType = dataMap.get("subType");
            // && binds tighter than ||, so this branch runs when subType is empty and liveState is
            // "1", or when subType is "1". Example: a null subType with liveState "1" lands here,
            // and so does subType "1" with liveState "0".
            if (TextUtils.isEmpty(subType) && "1".equals(liveState) || "1".equals(subType)) {
                final ChatParams pending = new ChatParams();
                pending.liveId = liveId;
                pending.liveName = dataMap.get("liveName");
                pending.liveUrl = dataMap.get("liveUrl");
                pending.playUrl = dataMap.get("playUrl");
                pending.liveState = dataMap.get("liveState");
                pending.liveSaved = dataMap.get("liveSaved");
                pending.creator = dataMap.get("liveCreatorUsername");
                pending.viewerNum = dataMap.get("viewerNum");
                pending.commendNum = dataMap.get("commendNum");
                pending.liveUrl3 = dataMap.get("liveUrl3");

                // An event whose creator is the current user is dropped without being cached or
                // dispatched.
                if (TextUtils.equals(pending.creator, AccountSession.getInstance().getUsername())) {
                    return;
                }
                // groupId is never set here, so the room is cached only if create fills it in. It
                // is cached and dispatched only on success, with creator, groupId and liveId
                // present and liveState "1". The map gets the resolved groupId before dispatch.
                controller.create(pending, succeed -> {
                    if (succeed) {
                        if (TextUtils.isEmpty(pending.creator)
                                || TextUtils.isEmpty(pending.groupId)
                                || TextUtils.isEmpty(pending.liveId)) {
                            return;
                        }
                        if ("1".equals(pending.liveState)) {
                            rooms.put(pending.groupId, pending);
                            dataMap.put("groupId", pending.groupId);
                            dispatchLiveOp(dataMap);
                        }
                    }
                });
            } else if (TextUtils.isEmpty(subType) && "0".equals(liveState) || "2".equals(subType)) {
                ChatParams room = removeRoomByLiveId(liveId);
                if (room != null) {
                    dataMap.put("groupId", room.groupId);
                }
                dispatchLiveOp(dataMap);
            } else if ("3".equals(subType)) {
                // nothing to update for this sub type
            } else if ("4".equals(subType)) {
                // A known room takes its viewer and commend counts from the map. An unknown one is
                // resolved through create and cached only with a groupId, no closedAt and
                // liveState "1".
                final ChatParams room = findRoomByLiveId(liveId);
                if (room == null) {
                    final ChatParams pending = new ChatParams();
                    pending.liveId = liveId;
                    controller.create(pending, new RoomCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                if (TextUtils.isEmpty(pending.groupId))
                                    return;
                                if (!TextUtils.isEmpty(pending.closedAt))
                                    return;
                                if (!"1".equals(pending.liveState))
                                    return;
                                rooms.put(pending.groupId, pending);
                                dispatchLiveOp(dataMap);
                            }
                        }
                    });
                } else {
                    room.viewerNum = dataMap.get("viewerNum");
                    room.commendNum = dataMap.get("commendNum");
                    dispatchLiveOp(dataMap);
                }
            } else if ("5".equals(subType)) {
                // Like subType "4", but a known room takes liveState from the map, and a resolved
                // room is cached without the liveState check.
                final ChatParams room = findRoomByLiveId(liveId);
                if (room == null) {
                    final ChatParams pending = new ChatParams();
                    pending.liveId = liveId;
                    controller.create(pending, new RoomCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                if (TextUtils.isEmpty(pending.groupId))
                                    return;
                                if (!TextUtils.isEmpty(pending.closedAt))
                                    return;
                                rooms.put(pending.groupId, pending);
                                dispatchLiveOp(dataMap);
                            }
                        }
                    });
                } else {
                    room.liveState = dataMap.get("liveState");
                    dispatchLiveOp(dataMap);
                }
            } else if ("6".equals(subType)) {
                // Handled the same way as subType "5".
                final ChatParams room = findRoomByLiveId(liveId);
                if (room == null) {
                    final ChatParams pending = new ChatParams();
                    pending.liveId = liveId;
                    controller.create(pending, new RoomCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                if (TextUtils.isEmpty(pending.groupId)) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(pending.closedAt)) {
                                    return;
                                }
                                rooms.put(pending.groupId, pending);

                                dispatchLiveOp(dataMap);
                            }
                        }
                    });
                } else {
                    room.liveState = dataMap.get("liveState");
                    dispatchLiveOp(dataMap);
                }
            }
        } else if ("60".equals(type)) {
            // The event is ignored once its parsed expireTime is before now. A missing or
            // unparseable time lets it through.
            String dateStr = dataMap.get("expireTime");
            if (!TextUtils.isEmpty(dateStr)) {
                Date expireTime = TimeUtil.parse(dateStr, "-", ":");
                if (expireTime != null) {
                    Date now = Calendar.getInstance().getTime();
                    if (expireTime.before(now)) {
                        return;
                    }
                }
            }
            // Removes the cached room for the liveId the same way as subType "2", and dispatches
            // either way.
            if ("5".equals(dataMap.get("opType")) || "6".equals(dataMap.get("opType"))) {
                ChatParams room = removeRoomByLiveId(dataMap.get("liveId"));
                if (room != null) {
                    dataMap.put("groupId", room.groupId);
                }
                dispatchLiveOp(dataMap);
            } else if (("3".equals(dataMap.get("opType")) && AccountSession
                    .getInstance().getUserId().equals(dataMap.get("operator")))
                    || "2".equals(dataMap.get("opType"))
                    || "4".equals(dataMap.get("opType"))) {
                // these operations leave the cached rooms untouched
            } else if ("8".equals(dataMap.get("opType"))
                    || "9".equals(dataMap.get("opType"))) {
                // Same as subType "4" when the room is unknown. For a known room, only pushStatus
                // changes.
                String evtLiveId = dataMap.get("liveId");
                final ChatParams room = findRoomByLiveId(evtLiveId);
                if (room == null) {
                    final ChatParams pending = new ChatParams();
                    pending.liveId = evtLiveId;
                    controller.create(pending, new RoomCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                if (TextUtils.isEmpty(pending.groupId))
                                    return;
                                if (!TextUtils.isEmpty(pending.closedAt))
                                    return;
                                if (!"1".equals(pending.liveState))
                                    return;
                                rooms.put(pending.groupId, pending);
                                dispatchLiveOp(dataMap);
                            }
                        }
                    });
                } else {
                    // opType "9" sets pushStatus to "0", and "8" sets it to "1".
                    room.pushStatus = "9".equals(dataMap.get("opType")) ? "0"
                            : "1";
                    dispatchLiveOp(dataMap);
                }
            } else {
                // Any other opType, including "3" from an operator other than the current user,
                // re-resolves the room through create. A cached room is passed in itself, so
                // create works on the cached object. It is put back only if it ends up with a
                // groupId, no closedAt and liveState "1"; otherwise the entry stays as it was.
                String evtLiveId = dataMap.get("liveId");
                ChatParams room = findRoomByLiveId(evtLiveId);
                if (room == null) {
                    room = new ChatParams();
                    room.liveId = evtLiveId;
                }
                final ChatParams pending = room;
                controller.create(pending, new RoomCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            if (TextUtils.isEmpty(pending.groupId))
                                return;
                            if (!TextUtils.isEmpty(pending.closedAt))
                                return;
                            if (!"1".equals(pending.liveState))
                                return;
                            rooms.put(pending.groupId, pending);
                            dispatchLiveOp(dataMap);
                        }
                    }
                });
            }
        } else {
            // Other event types change no cache state and are only forwarded.
            dispatchLiveOp(dataMap);
        }
    }

    private void removeRoom(String groupId) {
        rooms.remove(groupId);
    }

    /**
     * Scans the keys and removes at most one room, the first whose liveId matches, then returns
     * it. Returns null when none matches. liveId must not be null, since equals is called on it.
     */
    private ChatParams removeRoomByLiveId(String liveId) {
        ChatParams room = null;
        Enumeration<String> keys = rooms.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            room = rooms.get(key);
            if (room != null && liveId.equals(room.liveId)) {
                rooms.remove(key);
                break;
            } else {
                room = null;
            }
        }
        return room;
    }

    /**
     * Returns the first cached room with this liveId, or null. liveId must not be null.
     */
    public ChatParams findRoomByLiveId(String liveId) {
        for (ChatParams room : rooms.values()) {
            if (liveId.equals(room.liveId)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Set up when the class is initialised, so it exists before any getInstance call despite being
     * declared here.
     */
    private static final Object lock = new Object();

    /**
     * A Throwable from one listener is logged and the others still run. The outer catch covers
     * failures from the iteration itself.
     */
    private static void notifyRoomsLoaded() {
        try {
            for (LiveEventListener l : listeners) {
                try {
                    l.onRoomsLoaded();
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    private static void notifyLiveAdded(String liveId, String groupId) {
        try {
            for (LiveEventListener l : listeners) {
                try {
                    l.onLiveAdded(liveId, groupId);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    private static void notifyLiveChanged(String liveId, String groupId) {
        try {
            for (LiveEventListener l : listeners) {
                try {
                    l.onLiveChanged(liveId, groupId);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    public static void addListener(LiveEventListener l) {
        try {
            listeners.add(l);
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    public static void removeListener(LiveEventListener l) {
        try {
            listeners.remove(l);
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * Rooms without a groupId are ignored. Any cached room with the same groupId is replaced, then
     * onLiveAdded is sent.
     */
    public void addRoom(ChatParams room) {
        if (room == null) {
            return;
        }
        if (!TextUtils.isEmpty(room.groupId)) {
            rooms.put(room.groupId, room);
            notifyLiveAdded(room.liveId, room.groupId);
        }
    }

    /**
     * Removes by groupId and sends onLiveChanged even when nothing was cached under that id.
     */
    public void removeLiveRoom(ChatParams room) {
        if (room == null) {
            return;
        }
        if (!TextUtils.isEmpty(room.groupId)) {
            removeRoom(room.groupId);
            notifyLiveChanged(room.liveId, room.groupId);
        }
    }

    public void fetchRoom(String groupId, RoomCallback callback) {
        controller.fetchRoom(groupId, callback);
    }

    public void fetchRoomByPair(String liveId, String groupId, RoomCallback callback) {
        controller.fetchRoomByPair(liveId, groupId, callback);
    }

    /**
     * When a cached room has the same liveId, its creator, liveName and cover fill only the blank
     * fields of newRoom. Success is then reported without calling the controller. Otherwise the
     * controller creates the room. newRoom.liveId must not be null.
     */
    public void createRoom(ChatParams newRoom, RoomCallback callback) {
        for (ChatParams room : rooms.values()) {
            if (newRoom.liveId.equals(room.liveId)) {
                if (TextUtils.isEmpty(newRoom.creator)) {
                    newRoom.creator = room.creator;
                }
                if (TextUtils.isEmpty(newRoom.liveName)) {
                    newRoom.liveName = room.liveName;
                }
                if (TextUtils.isEmpty(newRoom.cover)) {
                    newRoom.cover = room.cover;
                }
                if (callback != null) {
                    callback.onResult(true);
                }
                return;
            }
        }
        controller.create(newRoom, callback);
    }

    public void openRoom(String groupId) {
        controller.open(groupId);
    }

    public void closeRoom(String groupId) {
        controller.close(groupId);
    }

    public void quitRoom(String groupId) {
        controller.quit(groupId);
    }

    /**
     * Only the first returned room is looked at, and one missing creator, groupId or liveId makes
     * the method return with no change. A new or different liveId replaces the cached entry and
     * notifies listeners. The same liveId only updates notice, when the new one is non-empty and
     * different, without notifying. An empty result removes the cached room and notifies
     * listeners.
     */
    public void refreshRoom(final String groupId) {
        controller.requestRoom(groupId, new RoomListCallback() {
            @Override
            public void onResult(LiveListResult result) {
                if (result.loaded) {
                    ChatParams origin = rooms.get(groupId);
                    boolean foundRoom = false;
                    boolean needDispatch = false;
                    if (result.lives != null && result.lives.size() > 0) {
                        ChatParams room = result.lives.get(0);
                        if (TextUtils.isEmpty(room.creator)
                                || TextUtils.isEmpty(room.groupId)
                                || TextUtils.isEmpty(room.liveId)) {
                            return;
                        }
                        foundRoom = true;
                        if (origin == null || !origin.liveId.equals(room.liveId)) {
                            // Stored under the requested groupId, not under room.groupId.
                            rooms.put(groupId, room);
                            needDispatch = true;
                        } else if (!TextUtils.isEmpty(room.notice) && !TextUtils.equals(origin.notice, room.notice)) {
                            origin.notice = room.notice;
                        }
                    }
                    if (!foundRoom && origin != null) {
                        rooms.remove(groupId);
                        needDispatch = true;
                    }
                    if (needDispatch) {
                        notifyRoomsLoaded();
                    }
                }
            }
        });
    }
}
