/*
 * Keeps one static list of the marked pictures, shared by every screen that reads it; it is not
 * synchronized.
 */
package unnamed;

import java.util.ArrayList;

/** The pictures marked for a post from the picker's preview. */
public class SelectedImageHolder {

    public static final ArrayList<String> images = new ArrayList<>();
}
