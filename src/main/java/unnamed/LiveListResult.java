/*
 * Collects live rooms from a response; lives stays null until the first append, and addLive and
 * appendLive add in the same way.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Live rooms returned by a request: loaded once the server answered, and the lives kept. */
public class LiveListResult {
    public boolean loaded;
    public List<ChatParams> lives;

    public void appendLive(ChatParams live) {
        if (lives == null) {
            lives = new ArrayList<>();
        }
        lives.add(live);
    }

    public void addLive(ChatParams live) {
        appendLive(live);
    }
}
