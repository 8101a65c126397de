/*
 * A Serializable member record as contact sync delivers it. Most text fields start as empty
 * strings, while the rest start null.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A member of an enterprise's contacts.
 */
public class MemberData implements Serializable {
    public String enter_code = "";
    public String empid = "";
    public String deptid;
    /** The employee number shown to users. */
    public String enterid = "";
    public String mobile = "";
    public String name = "";
    public String email;
    /** "0" woman, "1" man. */
    public String sex;
    public String position;
    public String fax;
    public String office;
    /** "0" when the mobile may be shown. */
    public String visible;
    public String home;
    public String empseq;
    /** The sync operation: "a" add, "u" update, "d" delete. */
    public String op;

    public String getHome() {
        return home;
    }

    public boolean isVisible() {
        // Any value other than "0", null included, counts as hidden.
        return "0".equals(visible);
    }
}
