/*
 * Serializable holder of a contact's mobile number and name, both null until set.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A contact of the user's: a phone-book entry (one number of a contact on the device) or a friend.
 */
public class FriendData implements Serializable {
    public String mobile;
    public String name;
}
