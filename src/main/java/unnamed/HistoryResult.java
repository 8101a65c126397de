/*
 * Counts are kept as strings, so callers parse pageSize and total before doing arithmetic with
 * them.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One page of the MAS history: the server's page size, the total count in the date range and the
 * page's rows (null when the page has none).
 */
public class HistoryResult {
    public String pageSize;
    public String total;
    public ArrayList<HistoryItem> items;
}
