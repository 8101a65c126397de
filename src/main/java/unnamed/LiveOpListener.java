/*
 * Callback that receives one live-room event as a map of its string fields.
 */
package unnamed;

import java.util.HashMap;

/** Told of live-room events ("LISTENER_IM_LIVE_OP"). */
public interface LiveOpListener {

    void onLiveOp(HashMap<String, String> dataMap);
}
