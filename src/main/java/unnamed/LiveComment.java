/*
 * All three fields start as empty strings, so none is null at creation.
 */
package unnamed;

/** A comment on a live. */
public class LiveComment {
    public String liveId = "", content = "", referer = "";
}
