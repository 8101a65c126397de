/*
 * Holds one live id, which starts as an empty string, not null.
 */
package unnamed;

/** A recommendation of a live. */
public class LiveCommend {
    public String liveId = "";
}
