/*
 * Plain holder; the strings start empty, and priority starts at zero.
 */
package com.ralreno.oncon.data;

/** An app class: a category of the app centre. */
public class AppClassData {
    public String class_code = "", class_name = "";
    public int priority;
}
