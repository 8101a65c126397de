/*
 * Holds an enterprise's descriptive fields and its list of top departments; computeMemNum walks
 * every department tree and totals the members into memNum.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An enterprise of the contacts, with its top departments.
 */
public class Orgnization {
    public String enter_code;
    public String enter_name;
    public String real_name;
    public String additional;
    public String op;
    public List<DepartmentData> depts = new ArrayList<>();
    /** Members in the whole enterprise, as computeMemNum counted them. */
    public int memNum;

    /** Counts the members of each department tree into its top department and the enterprise. */
    public void computeMemNum() {
        // Reset first so that calling computeMemNum again does not add onto the previous total.
        memNum = 0;
        for (DepartmentData d : depts) {
            memNum += count(d);
        }
    }

    /**
     * Recursive sum of a department's directMemCount and the count of each sub-department, e.g. 3
     * direct members with sub-departments counting 2 and 4 gives 9.
     */
    private static int count(DepartmentData dept) {
        int n = dept.directMemCount;
        for (DepartmentData d : dept.depts) {
            n += count(d);
        }
        return n;
    }
}
