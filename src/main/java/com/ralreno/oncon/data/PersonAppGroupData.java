/*
 * Holds one second-level class's code, name and priority with its apps; subApps starts as an empty
 * list.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/** Apps of one second-level class, shown as one group. */
public class PersonAppGroupData {
    public String app_class2_code = "", app_class2_name = "";
    public int app_class2_priority;
    public List<PersonAppData> subApps = new ArrayList<>();
}
