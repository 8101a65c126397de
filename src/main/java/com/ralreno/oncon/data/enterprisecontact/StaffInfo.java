/*
 * Holds a member's list of displayed fields, which starts empty, and Im, which defaults to 1.
 */
package com.ralreno.oncon.data.enterprisecontact;

import java.util.ArrayList;

/**
 * A member's staff record: the extra fields the enterprise shows and whether the member chats.
 */
public class StaffInfo {

    public ArrayList<StaffInfoItem> fileds = new ArrayList<>();
    /** 0 when the member has no chat account. */
    public int Im = 1;
}
