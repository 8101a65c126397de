/*
 * Holds one workbench's id and name, both empty strings rather than null until set.
 */
package com.ralreno.oncon.activity.appcenter.data;

/** A workbench: one tab of the app centre. */
public class WorkbenchData {
    public String workbenchId = "", workbenchName = "";
}
