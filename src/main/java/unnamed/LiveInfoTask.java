/*
 * Fetches live info for one id with HttpClient off the main thread, then passes a ChatParams
 * parsed from the response to a callback in onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class LiveInfoTask extends AsyncTask<String, Integer, ApiResponse> {
    public interface ResultCallback {
        public void onResult(boolean success, String msg, ChatParams info);
    }

    Context context;
    ResultCallback callback;

    public LiveInfoTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResponse doInBackground(String... args) {
        HttpClient client = new HttpClient(context);
        // Only the first argument is used, so execute must be given at least one.
        return client.requestLiveInfo(args[0]);
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        // A ChatParams object is always handed over. It stays unparsed when the request failed or
        // parsing threw.
        ChatParams info = new ChatParams();
        if (result.isSuccess()) {
            try {
                JSONObject jsonObject = (JSONObject) result.getData();
                info.parse(jsonObject);
            } catch (Throwable e) {
                Log.logException(e);
            }
        }
        // With no callback, the result is dropped.
        if (callback != null) {
            callback.onResult(result.isSuccess(), result.getMessage(), info);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }
}
