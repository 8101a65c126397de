/*
 * Constant log tag string for the chat code.
 */
package unnamed;

/** The chat's log tag. */
public class LogTag {

    public static final String TAG = "OnConIM";
}
