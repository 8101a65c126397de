/*
 * Carries one friend-circle image's server path, which starts as null.
 */
package com.ralreno.oncon.activity.friendcircle;

/**
 * An image posted to the friend circle, by its path under the image server.
 */
public class CircleImageItem {

    public String imagePath;
}
