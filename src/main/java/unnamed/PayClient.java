/*
 * Asks the backend, for the logged-in account, which ways it can use to pay for an operation, and
 * reshapes a successful reply in place.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The wallet's pay list request: the ways the account can pay for an operation.
 */
public class PayClient extends BaseApi {

    public PayClient(Context context) {
        super(context);
    }

    /**
     * Blocks; on success the data is the list of ways to pay (JSONObjects with payChannel, balance,
     * a card's bankNo, bankAccount and bankCardToken) and the result the key passwords are encrypted with.
     */
    public ApiResponse getPayList(String opType, String payType) {
        ApiResponse response = send("pay_list", "account", AccountSession.getInstance().getUsername(),
                "opType", opType, "payType", payType);
        if (response.isSuccess()) {
            ArrayList<JSONObject> list = new ArrayList<>();
            // A reply without a list array leaves array null, and the loop's null check then
            // yields an empty list rather than failing.
            JSONArray array = ((JSONObject) response.getData()).optJSONArray("list");
            // The crypt key moves to the result before the data is replaced by the list; a failed
            // response is returned untouched.
            response.setResult(((JSONObject) response.getData()).optString("cryptKey"));
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optJSONObject(i));
            }
            response.setData(list);
        }
        return response;
    }
}
