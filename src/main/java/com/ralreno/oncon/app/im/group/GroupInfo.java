package com.ralreno.oncon.app.im.group;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A group type a group is created with: its name and code ("2" enterprise and "3" need the
 * group's enterprise), and the detail text the server gives for it.
 */
public class GroupInfo implements Serializable {
    public String name;
    public String typeCode;
    public String detail = "";

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupInfo && TextUtils.equals(name, ((GroupInfo) o).name)
                && TextUtils.equals(typeCode, ((GroupInfo) o).typeCode);
    }

    @Override
    public int hashCode() {
        return typeCode == null ? 0 : typeCode.hashCode();
    }
}
