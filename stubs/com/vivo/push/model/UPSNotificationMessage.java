package com.vivo.push.model;

/** Stand-in for the vivo push SDK's notification: what a click on it opens (its skip content). */
public class UPSNotificationMessage {

    private final String skipContent;

    public UPSNotificationMessage(String skipContent) {
        this.skipContent = skipContent;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
