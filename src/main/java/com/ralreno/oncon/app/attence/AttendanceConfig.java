/*
 * Returns a fixed JSON text; replacing ${mobileno} is left to the caller.
 */
package com.ralreno.oncon.app.attence;

/** The attendance pages' parameter: the user's mobile number, filled in for ${mobileno}. */
public class AttendanceConfig {

    public static String getParamTemplate() {
        return "{\"mobile\":\"${mobileno}\"}";
    }
}
