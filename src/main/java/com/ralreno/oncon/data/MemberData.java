package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A member of an enterprise's contacts.
 */
public class MemberData implements Serializable {
    public String enter_code;
    public String empid;
    public String deptid;
    public String name;
    public String sex;
    public String position;
    public String enterid;
    public String mobile;
    public String email;
    public String visible;
    public String empseq;
    /** The sync operation: "a" add, "u" update, "d" delete. */
    public String op;
}
