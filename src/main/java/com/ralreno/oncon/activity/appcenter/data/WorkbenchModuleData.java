/*
 * Holds one workbench module's id and name, both empty strings rather than null until set.
 */
package com.ralreno.oncon.activity.appcenter.data;

/** A module shown on a workbench. */
public class WorkbenchModuleData {
    public String moduleId = "", moduleName = "";
}
