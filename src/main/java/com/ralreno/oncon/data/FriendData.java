package com.ralreno.oncon.data;

/**
 * A phone-book entry: one number of a contact on the device.
 */
public class FriendData {

    public String mobile;
    public String contactName;
}
