package unnamed;

import java.util.List;

/** Live rooms returned by a request. */
public class LiveListResult {
    public boolean success;
    public List<ChatParams> list;
}
