/*
 * Holds a number's nickname and enterprise name. The static helpers split a "name@enterprise"
 * display name at its first '@'.
 */
package com.ralreno.oncon.data;

/**
 * The nickname a number has on the nickname service, with its enterprise's short name.
 */
public class NickNameBean {

    public String mobile;
    public String name;
    public String enterByName;

    /** The name of a "name@enterprise" display name. */
    public static String getName(String displayName) {
        int at = displayName.indexOf('@');
        // For "ann@corp" this gives "ann"; for "a@b@c" it gives "a"; with no '@', the whole string
        // is returned.
        return at < 0 ? displayName : displayName.substring(0, at);
    }

    /** The enterprise of a "name@enterprise" display name, or "". */
    public static String getEnterByName(String displayName) {
        int at = displayName.indexOf('@');
        // For "a@b@c" this gives "b@c"; a null display name throws a NullPointerException here, as
        // it does in getName.
        return at < 0 ? "" : displayName.substring(at + 1);
    }

    public String getName() {
        return name;
    }

    public String getEnterByName() {
        return enterByName;
    }
}
