package com.ralreno.stream;

import android.app.Activity;

/**
 * Stand-in for the camera and streaming engine behind a live broadcast (a device with a native
 * media library): it publishes the camera to a push URL or plays a stream URL into a screen. This
 * one only keeps what it was told (the stream, the screen it shows in, paused or not); no camera,
 * no media, no network.
 */
public class StreamEngine {

    private String publishUrl, playUrl;
    private Activity view;
    private boolean paused;

    public synchronized void startPublish(String url, Activity preview) {
        playUrl = null;
        publishUrl = url;
        attach(preview);
    }

    public synchronized void stopPublish() {
        publishUrl = null;
        view = null;
    }

    public synchronized void play(String url, Activity screen) {
        publishUrl = null;
        playUrl = url;
        attach(screen);
    }

    public synchronized void stopPlay() {
        playUrl = null;
        view = null;
    }

    public synchronized void pause() {
        paused = true;
    }

    /** Shows the stream in the screen again and goes on. */
    public synchronized void attach(Activity screen) {
        view = screen;
        paused = false;
    }

    public synchronized void detach(Activity screen) {
        if (view == screen) {
            view = null;
        }
    }

    public synchronized boolean isPublishing() {
        return publishUrl != null;
    }

    public synchronized boolean isPlaying() {
        return playUrl != null;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized Activity getView() {
        return view;
    }
}
