/*
 * Runs the friend-circle image query through BaseApi and turns the reply's list of image paths
 * into CircleImageItem objects. It then signals the screen's callback.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.activity.friendcircle.CircleImageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friend-circle queries for a screen; the callback is told when each one is done.
 */
public class InfoQueryService extends BaseApi {

    private final ProcessorCallbacks.Callback callback;

    public InfoQueryService(Context context, ProcessorCallbacks.Callback callback) {
        super(context);
        this.callback = callback;
    }

    /** The newest images the number posted; data is an ArrayList of CircleImageItem. */
    public ApiResponse queryCircleImages(String mobile) {
        ApiResponse response = send("circle_images_query", "mobile", mobile);
        if (response.isSuccess()) {
            ArrayList<CircleImageItem> items = new ArrayList<>();
            JSONArray list = ((JSONObject) response.getData()).optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                CircleImageItem item = new CircleImageItem();
                // Each list entry is a plain string path, not an object, and only imagePath is
                // filled.
                item.imagePath = list.optString(i);
                items.add(item);
            }
            response.setData(items);
        }
        // onDone runs on the calling thread after success and failure alike, before the response
        // is returned. It takes no arguments, so the callback learns only that the query ended,
        // not its data.
        callback.onDone();
        return response;
    }
}
