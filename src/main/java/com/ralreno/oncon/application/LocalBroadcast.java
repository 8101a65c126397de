/*
 * Holds static methods only; the receiver list itself lives in MyApplication and is guarded by its
 * own monitor. send posts one task to the main looper. When that task runs, it copies the list and
 * calls onReceive on every receiver whose filter matches the notice's action, passing the
 * application as the context.
 */
package com.ralreno.oncon.application;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one in-process notice bus (ONCON_MYENTER_CHANGEED, ONCON_MYAPP_CHANGEED, ...): a
 * notice sent from any thread reaches, on the main thread, each receiver registered for its action.
 */
public class LocalBroadcast {

    /**
     * All deliveries run on this main-thread handler, whatever thread called send.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void send(final Intent intent) {
        final MyApplication app = MyApplication.getInstance();
        main.post(() -> {
            // The copy is taken when the task runs, not when send is called. A receiver registered
            // in between still gets the notice, and receivers can unregister inside onReceive.
            for (Object[] entry : snapshot(app)) {
                // Only the action is matched; the filter's categories and data are not checked.
                // Entry 0 is the receiver and entry 1 its filter.
                if (((IntentFilter) entry[1]).matchAction(intent.getAction())) {
                    ((BroadcastReceiver) entry[0]).onReceive(app, intent);
                }
            }
        });
    }

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        List<Object[]> receivers = MyApplication.getInstance().localReceivers;
        synchronized (receivers) {
            // Nothing stops duplicates: a receiver registered twice with matching filters gets
            // each notice twice.
            receivers.add(new Object[]{receiver, filter});
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        List<Object[]> receivers = MyApplication.getInstance().localReceivers;
        synchronized (receivers) {
            // Removes every entry holding this exact receiver object, whatever filter it was
            // registered with.
            receivers.removeIf(entry -> entry[0] == receiver);
        }
    }

    private static List<Object[]> snapshot(MyApplication app) {
        synchronized (app.localReceivers) {
            return new ArrayList<>(app.localReceivers);
        }
    }
}
