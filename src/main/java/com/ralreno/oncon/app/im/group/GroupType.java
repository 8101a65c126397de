package com.ralreno.oncon.app.im.group;

/**
 * A group type as listed under its parent type.
 */
public class GroupType {
    public String typeCode;
    public String name;
}
