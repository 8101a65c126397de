/*
 * Holds only the base app id, which defaults to the empty string.
 */
package com.ralreno.oncon.data;

/** An app in the user's or the enterprise's commonly used list. */
public class PersonAppCommonlyData {
    public String baseAppId = "";
}
