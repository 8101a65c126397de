/*
 * Turns null into an empty string and returns any other value unchanged.
 */
package com.ralreno.oncon.api.core.util.network;

/** A value as a message body field: null as empty. */
public class FieldFormatter {

    public static String format(String value) {
        return value == null ? "" : value;
    }
}
