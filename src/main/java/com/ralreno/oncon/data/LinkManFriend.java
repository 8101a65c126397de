/*
 * Serializable holder with four string fields, all null until set.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A top contact of the account: the number, the name it was added under and the user's remark.
 */
public class LinkManFriend implements Serializable {

    public String id;
    public String mobile;
    public String name;
    public String remark;
}
