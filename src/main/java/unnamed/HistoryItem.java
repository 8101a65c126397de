/*
 * Plain data holder; every field, time included, is kept as a string.
 */
package unnamed;

/**
 * One sent message (SMS or MMS) in the MAS history.
 */
public class HistoryItem {
    public String type;
    public String mobiles;
    public String title;
    public String content;
    public String time;
}
