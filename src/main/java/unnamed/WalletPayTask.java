/*
 * Runs one wallet payment as an AsyncTask. doInBackground sends the first request's amount, order
 * number and password as the "wallet_pay" call through a new HttpClient, and onPostExecute hands
 * the response to the callback.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends a wallet payment off the UI thread and gives the answer to the callback on the UI thread.
 */
public class WalletPayTask extends AsyncTask<WalletPayRequest, Void, ApiResponse> {

    public interface Callback {
        void onResult(ApiResponse resp);
    }

    private final Context context;
    private final Callback callback;

    public WalletPayTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResponse doInBackground(WalletPayRequest... params) {
        // Only the first request is sent, so execute must be given at least one.
        WalletPayRequest r = params[0];
        return new HttpClient(context).send("wallet_pay", "amount", r.amount, "orderNo", r.orderNo, "password", r.password);
    }

    @Override
    protected void onPostExecute(ApiResponse resp) {
        callback.onResult(resp);
    }
}
