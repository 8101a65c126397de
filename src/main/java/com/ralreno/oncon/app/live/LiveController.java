/*
 * Implements LiveDelegate over VideoLiveService and a single StreamEngine. Each server call runs
 * on its own thread, and its result comes back through a main-looper Handler. Shared state
 * (current, rights and LiveManager's room cache) is updated there, and callbacks run there too.
 * current names the one live the engine broadcasts or plays: start and enter set it only after the
 * server accepts, and stop, leave and unbind clear it. A successful start also begins a heartbeat
 * chain in which each beat schedules the next only after the server answers it successfully.
 */
package com.ralreno.oncon.app.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.stream.StreamEngine;

import java.util.HashMap;

import unnamed.ApiResponse;
import unnamed.ChatParams;
import unnamed.LiveDelegate;
import unnamed.LiveListResult;
import unnamed.LiveManager;
import unnamed.LiveQuery;
import unnamed.LiveViewer;
import unnamed.RoomCallback;
import unnamed.RoomListCallback;
import unnamed.VideoLiveService;

/**
 * The live-video controller LiveManager loads by class name. Room lists, details and rights go
 * through VideoLiveService on a worker thread, with the callbacks on the main thread; the live
 * being broadcast (start) or watched (enter) runs on the streaming engine, one at a time, and a
 * broadcast sends a heartbeat every HEARTBEAT_INTERVAL until it ends.
 */
public class LiveController implements LiveDelegate {

    /**
     * 30 seconds, in the milliseconds that postDelayed takes.
     */
    private static final long HEARTBEAT_INTERVAL = 30 * 1000;

    private final Context context;
    private final VideoLiveService service;
    /**
     * One engine for both broadcasting and watching; isPublishing and isPlaying tell which it is
     * doing.
     */
    private final StreamEngine engine = new StreamEngine();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The live being broadcast or watched. */
    private ChatParams current;
    /** The groups' live rights as last loaded or set. */
    private final HashMap<String, String> rights = new HashMap<>();

    public LiveController(Context context) {
        this.context = context;
        service = new VideoLiveService(context);
    }

    private void background(Runnable task) {
        // A new thread per request, with no pool or queue, so requests made together may finish in
        // any order.
        new Thread(task).start();
    }

    private static LiveQuery liveQuery(String groupId) {
        LiveQuery query = new LiveQuery();
        // The id goes into groupId even when, as in fetchRooms and requestRooms, it is a filter.
        query.groupId = groupId;
        return query;
    }

    @Override
    public void fetchRooms(final String filter, final RoomListCallback callback) {
        background(() -> {
            final LiveListResult result = new LiveListResult();
            service.getMyOngoingLives(liveQuery(filter), result);
            handler.post(() -> callback.onResult(result));
        });
    }

    /** Brings the cached rooms up to date: the lives on are added, those closed removed. */
    @Override
    public void requestRooms(final String filter) {
        background(() -> {
            final LiveListResult ongoing = new LiveListResult();
            final LiveListResult closed = new LiveListResult();
            service.getMyOngoingLives(liveQuery(filter), ongoing);
            // Both lists are fetched before anything is applied, so the cache changes in one
            // main-thread step.
            service.getMyClosedLives(liveQuery(filter), closed);
            handler.post(() -> {
                LiveManager manager = LiveManager.getInstance();
                // With no manager the results are dropped.
                if (manager == null) {
                    return;
                }
                // Closed lives are removed before ongoing ones are added, so a live present in
                // both results stays cached.
                if (closed.lives != null) {
                    for (ChatParams live : closed.lives) {
                        // Each closed live is looked up by liveId to find the cached room to
                        // remove.
                        manager.removeLiveRoom(manager.findRoomByLiveId(live.liveId));
                    }
                }
                if (ongoing.lives != null) {
                    for (ChatParams live : ongoing.lives) {
                        manager.addRoom(live);
                    }
                }
            });
        });
    }

    @Override
    public void requestRoom(final String groupId, final RoomListCallback callback) {
        background(() -> {
            final LiveListResult result = new LiveListResult();
            service.getOngoingLive(liveQuery(groupId), result);
            handler.post(() -> callback.onResult(result));
        });
    }

    /** Caches the group's live that is on; the callback hears whether there is one. */
    @Override
    public void fetchRoom(final String groupId, final RoomCallback callback) {
        requestRoom(groupId, result -> {
            // Only the first live in the result is cached; an empty or null list reports false.
            boolean found = result.lives != null && result.lives.size() > 0;
            if (found && LiveManager.getInstance() != null) {
                LiveManager.getInstance().addRoom(result.lives.get(0));
            }
            callback.onResult(found);
        });
    }

    /** Caches the live when it is on in the group. */
    @Override
    public void fetchRoomByPair(String liveId, final String groupId, final RoomCallback callback) {
        final ChatParams room = new ChatParams();
        room.liveId = liveId;
        create(room, result -> {
            // To count as on, the room must be filled successfully, belong to the given group and
            // have liveState "1".
            boolean found = result && groupId.equals(room.groupId) && "1".equals(room.liveState);
            if (found && LiveManager.getInstance() != null) {
                LiveManager.getInstance().addRoom(room);
            }
            callback.onResult(found);
        });
    }

    /** Fills the room from the server by its liveId. */
    @Override
    public void create(final ChatParams room, final RoomCallback callback) {
        background(() -> {
            final ApiResponse response = service.getLive(room);
            handler.post(() -> {
                // With a null callback the room is still filled, but no one hears the result.
                if (callback != null) {
                    callback.onResult(response.isSuccess());
                }
            });
        });
    }

    /** Starts a live in the room's group, broadcasting the camera from the activity. */
    @Override
    public void start(final Activity activity, final ChatParams room) {
        background(() -> {
            final ApiResponse response = service.startLive(room);
            handler.post(() -> {
                // On refusal the server's message is shown and nothing starts; current keeps its
                // previous live.
                if (!response.isSuccess()) {
                    toast(activity, response.getMessage());
                    return;
                }
                // current is set before publishing, so the first heartbeat, HEARTBEAT_INTERVAL
                // later, finds it.
                current = room;
                engine.startPublish(room.liveUrl, activity);
                handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
                if (LiveManager.getInstance() != null) {
                    LiveManager.getInstance().addRoom(room);
                }
            });
        });
    }

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // The live is captured now, so the answer can be matched against current when it
            // arrives.
            final ChatParams live = current;
            // A cleared live or an engine no longer publishing ends the chain without a server
            // call.
            if (live == null || !engine.isPublishing()) {
                return;
            }
            background(() -> {
                final ApiResponse response = service.heartbeat(live);
                handler.post(() -> {
                    // If current changed while the request ran, the beat belongs to an older live
                    // and is dropped without rescheduling.
                    if (live != current) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // Each beat schedules the next only after its answer, so at most one is
                        // pending at a time.
                        handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
                    } else {
                        // The server has the live ended (by the group owner, say).
                        stop(live);
                    }
                });
            });
        }
    };

    /** Watches the room's live in the activity. */
    @Override
    public void enter(final Activity activity, final ChatParams room) {
        background(() -> {
            LiveViewer viewer = new LiveViewer();
            viewer.liveId = room.liveId;
            viewer.viewType = "1";
            viewer.res = "1";
            final ApiResponse response = service.viewLive(viewer);
            handler.post(() -> {
                // A refused view shows the server's message and leaves current as it was.
                if (!response.isSuccess()) {
                    toast(activity, response.getMessage());
                    return;
                }
                // Unlike start, watching schedules no heartbeat and does not add the room to
                // LiveManager.
                current = room;
                engine.play(room.playUrl, activity);
            });
        });
    }

    /** Leaves the current live; a broadcast is ended. */
    @Override
    public void leave(Activity activity) {
        final ChatParams live = current;
        if (live == null) {
            return;
        }
        // A broadcast is ended on the server first; current and the engine are cleared only once
        // the server agrees, so on failure the broadcast goes on.
        if (engine.isPublishing()) {
            background(() -> {
                final ApiResponse response = service.endLive(live);
                handler.post(() -> {
                    if (response.isSuccess()) {
                        stop(live);
                    } else {
                        toast(activity, response.getMessage());
                    }
                });
            });
        } else {
            // Watching stops locally with no server call, and the room stays cached.
            current = null;
            engine.stopPlay();
        }
    }

    /** A live that is over: the engine stops if it has it, and the room goes. */
    private void stop(ChatParams live) {
        // The engine stops only when the ended live is the current one, matched by liveId; the
        // room leaves the cache either way.
        if (current != null && current.liveId.equals(live.liveId)) {
            current = null;
            // Removing the pending heartbeat ends the chain at once instead of at its next beat.
            handler.removeCallbacks(heartbeat);
            engine.stopPublish();
            engine.stopPlay();
        }
        if (LiveManager.getInstance() != null) {
            LiveManager.getInstance().removeLiveRoom(live);
        }
    }

    @Override
    public void pause(Activity activity) {
        engine.pause();
    }

    @Override
    public void attach(Activity activity) {
        if (current != null) {
            engine.attach(activity);
        }
    }

    /** The activity shows no live any more: watching stops, a broadcast goes on without it. */
    @Override
    public void unbind(Activity activity) {
        // Playback stops only when the engine's view is this activity, so unbinding one screen
        // leaves another's playback running.
        if (engine.isPlaying() && engine.getView() == activity) {
            current = null;
            engine.stopPlay();
        }
        // Detaching happens in every case, so a broadcast continues without this activity's view.
        engine.detach(activity);
    }

    @Override
    public void reload() {
        if (LiveManager.getInstance() != null) {
            LiveManager.getInstance().loadRooms();
        }
    }

    /** Loads the group's live right, and the viewers and non-viewers of its cached room. */
    @Override
    public void loadDetail(final String groupId) {
        // The cached room is read now, on the calling thread, before the server calls.
        final ChatParams room = LiveManager.getInstance() == null ? null : LiveManager.getInstance().getRoom(groupId);
        background(() -> {
            final ApiResponse response = service.getLiveRight(groupId);
            if (room != null) {
                service.getViewerList(room);
                service.getNonViewerList(room);
            }
            handler.post(() -> {
                if (response.isSuccess()) {
                    // optString yields "" when liveRight is missing; a failed response leaves the
                    // old value.
                    rights.put(groupId, ((org.json.JSONObject) response.getData()).optString("liveRight"));
                }
            });
        });
    }

    /** Lets the group's members start lives (the group owner's call). */
    @Override
    public void open(String groupId) {
        setRight(groupId, "1");
    }

    /** Leaves starting lives in the group to its owner. */
    @Override
    public void close(String groupId) {
        setRight(groupId, "0");
    }

    private void setRight(final String groupId, final String right) {
        background(() -> {
            final ApiResponse response = service.setLiveRight(groupId, right);
            handler.post(() -> {
                if (response.isSuccess()) {
                    // The cache changes only on success; on failure the server's message is shown
                    // with the controller's context.
                    rights.put(groupId, right);
                } else {
                    toast(context, response.getMessage());
                }
            });
        });
    }

    /** Ends the group's live (its creator's or the group owner's call). */
    @Override
    public void quit(final String groupId) {
        background(() -> {
            final LiveListResult result = new LiveListResult();
            service.getOngoingLive(liveQuery(groupId), result);
            // With no ongoing live nothing is ended and nothing is shown.
            if (result.lives == null || result.lives.isEmpty()) {
                return;
            }
            // Only the first ongoing live is ended.
            final ChatParams live = result.lives.get(0);
            final ApiResponse response = service.endLive(live);
            handler.post(() -> {
                if (response.isSuccess()) {
                    stop(live);
                } else {
                    toast(context, response.getMessage());
                }
            });
        });
    }

    /** The group's live right as last loaded or set, "" when not known. */
    @Override
    public String query(String groupId) {
        String right = rights.get(groupId);
        return right == null ? "" : right;
    }

    @Override
    public boolean isConnected() {
        return engine.isPublishing() || engine.isPlaying();
    }

    @Override
    public boolean isActive() {
        // A broadcast alone does not count; only playback that is not paused does.
        return engine.isPlaying() && !engine.isPaused();
    }

    @Override
    public boolean isStarted() {
        return engine.isPublishing();
    }

    @Override
    public boolean isOpened(String liveId) {
        // Compared by liveId, so a fresh object for the same live matches.
        return current != null && current.liveId.equals(liveId);
    }

    /** A room that can't be watched: closed, not on, or without a stream. */
    @Override
    public boolean isRoomInvalid(ChatParams room) {
        return !TextUtils.isEmpty(room.closedAt) || !"1".equals(room.liveState) || TextUtils.isEmpty(room.playUrl);
    }

    private static void toast(Context context, String message) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
