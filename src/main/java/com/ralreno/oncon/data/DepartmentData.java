/*
 * A node in a department tree. parentid holds the parent's deptid, and depts holds the child
 * nodes; all the text fields start null.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of an enterprise's contacts, with its sub-departments.
 */
public class DepartmentData {
    public String enter_code;
    public String deptid;
    public String deptab;
    public String deptname;
    public String parentid;
    public String deptseq;
    public String op;
    public String coop;
    public String power;
    /** Members directly in this department. */
    public int directMemCount;
    /**
     * Starts empty and non-null, so children can be added straight away; a leaf department simply
     * keeps an empty list.
     */
    public List<DepartmentData> depts = new ArrayList<>();
}
