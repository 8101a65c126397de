/*
 * Posts publicaccount_attend with the state and id on a worker thread, without a progress dialog,
 * and gives the reply to the callback.
 */
package unnamed;

import android.content.Context;

/** Follows or leaves a public account on a thread of its own. */
public class AttendTask extends BaseRequest {

    public AttendTask(Context context, LoadCallback callback) {
        super(context, false, callback);
    }

    public void attend(String state, String id) {
        start("publicaccount_attend", "state", state, "id", id);
    }
}
