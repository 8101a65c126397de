/*
 * Holds the top-contact list per account in a static map shared by all instances, keyed by
 * AccountSession's current username. Each operation starts a new thread, sends one BaseApi request
 * and updates the held list under a lock on the map. It then posts to the main thread, where
 * listeners hear of the change and the caller's callback gets the success flag. getFriends hands
 * out copies, so readers never hold the shared list.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.data.LinkManFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's top contacts, kept by the backend. The list last loaded is held per account;
 * every change is told to the registered listeners on the main thread.
 */
public class LinkManManager {

    public interface LinkManListener {
        void onFriendsLoaded(List<LinkManFriend> friends);

        void onFriendAdded(LinkManFriend friend);

        void onFriendUpdated(LinkManFriend friend);

        void onFriendRemoved(LinkManFriend friend);
    }

    public interface AddCallback {
        void onResult(boolean success);
    }

    public interface RemoveCallback {
        void onResult(boolean success);
    }

    /**
     * Copy-on-write, so main-thread loops over the listeners keep working when a listener adds or
     * removes itself during a notification.
     */
    private static final List<LinkManListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Not synchronized itself; every access in this class is made while holding this map's own
     * lock.
     */
    private static final HashMap<String, List<LinkManFriend>> friendsByAccount = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    public LinkManManager(Context context) {
        this.context = context;
    }

    public static void addListener(LinkManListener listener) {
        // The contains check keeps a listener from being added twice, so each one is told once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(LinkManListener listener) {
        listeners.remove(listener);
    }

    private static List<LinkManFriend> friends() {
        // The list belongs to whoever is logged in at the moment of the call. Switching accounts
        // therefore switches lists without clearing the old one.
        String account = AccountSession.getInstance().getUsername();
        List<LinkManFriend> list = friendsByAccount.get(account);
        // A list is created empty on first use, so callers never get null.
        if (list == null) {
            list = new ArrayList<>();
            friendsByAccount.put(account, list);
        }
        return list;
    }

    /** A copy of the top contacts last loaded. */
    public List<LinkManFriend> getFriends() {
        synchronized (friendsByAccount) {
            return new ArrayList<>(friends());
        }
    }

    public LinkManFriend findFriend(String mobile) {
        for (LinkManFriend f : getFriends()) {
            // Case-insensitive, and the first match wins. It searches a copy, so the lock is held
            // only while copying.
            if (f.mobile.equalsIgnoreCase(mobile)) {
                return f;
            }
        }
        return null;
    }

    /** Loads the list from the backend, or with fromServer false only tells the one held. */
    public void refresh(final boolean fromServer) {
        new Thread() {
            @Override
            public void run() {
                if (fromServer) {
                    ApiResponse res = new BaseApi(context).send("linkman_list");
                    if (!res.isSuccess()) {
                        // A failed load returns without notifying anyone, so listeners keep their
                        // old list and get no call.
                        return;
                    }
                    JSONArray array = ((JSONObject) res.getData()).optJSONArray("list");
                    ArrayList<LinkManFriend> loaded = new ArrayList<>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        loaded.add(parse(array.optJSONObject(i)));
                    }
                    synchronized (friendsByAccount) {
                        // Clearing and refilling happen in one locked block, so no reader copies a
                        // half-filled list.
                        friends().clear();
                        friends().addAll(loaded);
                    }
                }
                // Listeners get a copy taken after any update, so refresh(false) simply announces
                // the held list again.
                final List<LinkManFriend> list = getFriends();
                mainHandler.post(() -> {
                    for (LinkManListener l : listeners) {
                        l.onFriendsLoaded(list);
                    }
                });
            }
        }.start();
    }

    public void addTopContact(final String mobile, final String name, final AddCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ApiResponse res = new BaseApi(context).send("linkman_add", "mobile", mobile, "name", name);
                // The new friend is read from the reply's "friend" object. If a success reply
                // lacks that object, the list is left alone and no listener is told, yet the
                // callback still reports success.
                LinkManFriend friend = res.isSuccess() ? parse(((JSONObject) res.getData()).optJSONObject("friend")) : null;
                if (friend != null) {
                    synchronized (friendsByAccount) {
                        friends().add(friend);
                    }
                }
                tell(friend, res.isSuccess(), 0, callback);
            }
        }.start();
    }

    public void removeTopContact(final String id, final RemoveCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ApiResponse res = new BaseApi(context).send("linkman_del", "id", id);
                LinkManFriend removed = null;
                synchronized (friendsByAccount) {
                    for (LinkManFriend f : friends()) {
                        // The success check sits inside the loop, so on failure removed stays
                        // null. If ids repeat, the last match is the one removed.
                        if (res.isSuccess() && f.id.equals(id)) {
                            removed = f;
                        }
                    }
                    friends().remove(removed);
                }
                // The RemoveCallback is adapted to AddCallback by method reference because tell
                // takes that type; change code 2 selects onFriendRemoved.
                tell(removed, res.isSuccess(), 2, callback::onResult);
            }
        }.start();
    }

    /** Changes a top contact's remark. */
    public void updateRemark(final LinkManFriend friend, final String remark, final AddCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ApiResponse res = new BaseApi(context).send("linkman_update", "id", friend.id, "remark", remark);
                LinkManFriend updated = null;
                if (res.isSuccess()) {
                    synchronized (friendsByAccount) {
                        for (LinkManFriend f : friends()) {
                            // Every held entry with the friend's id gets the new remark, and the
                            // last one is reported. The object passed in changes only if it is one
                            // of those entries.
                            if (f.id.equals(friend.id)) {
                                f.remark = remark;
                                updated = f;
                            }
                        }
                    }
                }
                tell(updated, res.isSuccess(), 1, callback);
            }
        }.start();
    }

    /** On the main thread: the listeners about the added (0), updated (1) or removed (2) friend, then the callback. */
    private static void tell(final LinkManFriend friend, final boolean success, final int change, final AddCallback callback) {
        mainHandler.post(() -> {
            // With no friend, the loop runs over an empty list and only the callback fires, so
            // listeners hear only of real changes.
            for (LinkManListener l : friend == null ? new ArrayList<LinkManListener>() : listeners) {
                if (change == 0) {
                    l.onFriendAdded(friend);
                } else if (change == 1) {
                    l.onFriendUpdated(friend);
                } else {
                    l.onFriendRemoved(friend);
                }
            }
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    /**
     * Null input gives null, and absent fields become empty strings, never null.
     */
    private static LinkManFriend parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LinkManFriend f = new LinkManFriend();
        f.id = json.optString("id");
        f.mobile = json.optString("mobile");
        f.name = json.optString("name");
        f.remark = json.optString("remark");
        return f;
    }
}
