/*
 * Report payload; both fields start as empty strings rather than null.
 */
package unnamed;

/** A report of a live, with what is wrong with it. */
public class LiveTipoff {
    public String liveId = "", content = "";
}
