/*
 * Shows LiveManager's cached rooms as one-line rows and redraws them whenever the manager or the
 * app-wide live-op listener reports a change. onCreate draws the cache first and then asks the
 * manager to reload, so the list is drawn again when onRoomsLoaded arrives. Taps and long taps
 * pass the tapped room's group id to the manager. Resume, pause and destroy hand this activity to
 * the manager's live calls, and destroy also removes both listeners.
 */
package com.ralreno.oncon.app.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ChatParams;
import unnamed.LiveManager;
import unnamed.LiveOpListener;

/**
 * The live rooms of the user's groups, as LiveManager caches them: loaded on opening and shown
 * again on each room or live event. A tap watches a room's live here, a long tap ends it (for its
 * creator or the group owner); the title's right button leaves the live being watched or
 * broadcast.
 */
public class LiveListActivity extends BaseActivity implements LiveManager.LiveEventListener, LiveOpListener {

    private ListView listView;
    /**
     * Replaced on each redraw by the manager's list, so a tapped position indexes the same rooms
     * the adapter shows.
     */
    private List<ChatParams> rooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_list);
        listView = (ListView) findViewById(R.id.live_list);
        listView.setOnItemClickListener((parent, view, position, id) ->
                LiveManager.getInstance().enterRoomIfReady(this, rooms.get(position).groupId));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            LiveManager.getInstance().quitRoom(rooms.get(position).groupId);
            return true;
        });
        LiveManager.addListener(this);
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP", this);
        showRooms();
        LiveManager.getInstance().loadRooms();
    }

    private void showRooms() {
        LiveManager manager = LiveManager.getInstance();
        // Without a manager the list is shown empty.
        rooms = manager == null ? new ArrayList<>() : manager.getRooms();
        List<String> items = new ArrayList<>();
        for (ChatParams room : rooms) {
            // A room without a name shows its group id, and one without a viewer count shows 0.
            String name = TextUtils.isEmpty(room.liveName) ? room.groupId : room.liveName;
            String count = TextUtils.isEmpty(room.viewerNum) ? "0" : room.viewerNum;
            items.add(getString(R.string.live_room_item, name, count));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        // The empty view shows only when there are no rooms.
        findViewById(R.id.live_empty).setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRoomsLoaded() {
        // Events may come from other threads, so every redraw runs on the UI thread.
        runOnUiThread(this::showRooms);
    }

    @Override
    public void onLiveAdded(String liveId, String groupId) {
        runOnUiThread(this::showRooms);
    }

    @Override
    public void onLiveChanged(String liveId, String groupId) {
        runOnUiThread(this::showRooms);
    }

    @Override
    public void onLiveOp(HashMap<String, String> dataMap) {
        runOnUiThread(this::showRooms);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            LiveManager.getInstance().leaveLive(this);
            // The list is redrawn straight away, without waiting for a listener event.
            showRooms();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveManager.getInstance().attachLive(this);
    }

    // After a logout there is no manager; the live went with it.

    @Override
    protected void onPause() {
        if (LiveManager.getInstance() != null) {
            LiveManager.getInstance().pauseLive(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed first, so no further events reach this activity.
        LiveManager.removeListener(this);
        MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP", this);
        if (LiveManager.getInstance() != null) {
            LiveManager.getInstance().unbindLive(this);
        }
        super.onDestroy();
    }
}
