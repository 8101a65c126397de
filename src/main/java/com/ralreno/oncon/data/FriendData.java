package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A contact of the user's: from the phone book or the friend list.
 */
public class FriendData implements Serializable {
    public String mobile;
    public String name;
}
