/*
 * Tracks the app's activities through lifecycle callbacks: each is added on creation and removed
 * on destruction, so the list stays in creation order. A separate field holds the resumed
 * activity. The finish methods work on a copy of the list, so activities that finish and destroy
 * during the loop cannot disturb it.
 */
package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, kept up to date from the activity lifecycle.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<>();
    /**
     * Set on resume and cleared on the matching pause, so it is null between screens.
     */
    private Activity current;

    /** The activity in front, or the newest open one. */
    public synchronized Activity getCurrentActivity() {
        if (current != null) {
            return current;
        }
        // If A and then B were created and B is paused with nothing resumed, this returns B. With
        // no activities at all it returns null.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishActivity(Class<?> cls) {
        finishActivity(cls.getName());
    }

    /**
     * Matches the exact class name, so every open instance of that class is finished, while
     * subclasses are not.
     */
    public void finishActivity(String className) {
        for (Activity a : snapshot()) {
            if (a.getClass().getName().equals(className)) {
                a.finish();
            }
        }
    }

    /**
     * Compares classes exactly. A null class matches nothing, so every tracked activity is
     * finished; logout relies on this.
     */
    public void finishAllExcept(Class<?> cls) {
        for (Activity a : snapshot()) {
            if (a.getClass() != cls) {
                a.finish();
            }
        }
    }

    /**
     * A locked copy, so finishing activities outside the lock can't clash with lifecycle callbacks
     * that change the list.
     */
    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Clears only when the pausing activity is the current one, so a late pause of an older
        // screen does not wipe the newer resumed one.
        if (current == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
