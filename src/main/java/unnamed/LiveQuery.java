/*
 * Request filter whose four fields start as empty strings, never null.
 */
package unnamed;

/** What a live list request asks for: a group (or all), a start time range and a live state. */
public class LiveQuery {
    public String groupId = "", startTime = "", endTime = "", liveState = "";
}
