/*
 * Holds a shared constant naming the third-party account type.
 */
package com.ralreno.oncon.app.im.util;

public class ImConstants {
    /** The third-party account type bound to an account ("1": personal). */
    public static final String THIRD_PARTY_TYPE = "1";
}
