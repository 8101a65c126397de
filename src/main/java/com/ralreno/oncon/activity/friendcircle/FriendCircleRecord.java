/*
 * A friend-circle record known only by its id, which defaults to empty.
 */
package com.ralreno.oncon.activity.friendcircle;

/** A friend-circle record of a user. */
public class FriendCircleRecord {
    public String id = "";
}
