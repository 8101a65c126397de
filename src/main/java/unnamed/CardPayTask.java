/*
 * Runs a "card_pay" call through HttpClient on a background thread with the request's amount, card
 * token and password as key-value pairs, then hands the response to the callback on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends a card payment off the UI thread and gives the answer to the callback on the UI thread.
 */
public class CardPayTask extends AsyncTask<CardPayRequest, Void, ApiResponse> {

    public interface Callback {
        void onResult(ApiResponse resp);
    }

    private final Context context;
    private final Callback callback;

    public CardPayTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResponse doInBackground(CardPayRequest... params) {
        // Only the first request passed to execute is sent; any others are ignored.
        CardPayRequest r = params[0];
        return new HttpClient(context).send("card_pay", "amount", r.amount, "bankCardToken", r.bankCardToken, "password", r.password);
    }

    @Override
    protected void onPostExecute(ApiResponse resp) {
        callback.onResult(resp);
    }
}
