/*
 * Plain holder for a category's ids and names, which default to empty strings; list holds its apps
 * and stays null until assigned.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;

/** A category of the app centre (an app class) with its apps. */
public class PersonAppCategoryData {
    public int idx;
    public String categoryId = "", categoryName = "", categoryShortName = "", memo = "";
    public ArrayList<PersonAppData> list;
}
