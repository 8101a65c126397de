/*
 * Plain holder whose fields start null; last_time is kept as a string, not parsed into a time.
 */
package com.ralreno.oncon.data;

/**
 * A recent enterprise contact: the member it names and when it was last used.
 */
public class CurrentData {

    /**
     * Together with empid, this identifies which enterprise's member the entry names.
     */
    public String enter_code;
    public String empid;
    public String last_time;
    public String mobile;
    public String name;
    public String email;
}
