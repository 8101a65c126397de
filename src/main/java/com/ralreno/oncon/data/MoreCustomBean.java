/*
 * Its raw list is saved through Java serialization, so every element must itself be Serializable.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** The "more" screen's app groups, kept in a file. */
public class MoreCustomBean implements Serializable {
    public ArrayList moreFragmentAppGroupDatas;
}
