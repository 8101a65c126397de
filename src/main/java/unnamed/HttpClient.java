package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

/**
 * The wallet's payment requests to the main backend server. Each call blocks; the answer's data
 * is the server's reply.
 */
public class HttpClient extends BaseApi {

    public HttpClient(Context context) {
        super(context);
    }

    /** Pays an amount; pay mode "0" pays with the bank card given. */
    public ApiResponse pay(String payMode, String password, String bankNo, String bankAccount,
                           String bankCardToken, String amount) {
        return send("pay", "payMode", payMode, "password", password, "bankNo", bankNo,
                "bankAccount", bankAccount, "bankCardToken", bankCardToken, "amount", amount);
    }

    /** Transfers an amount from the account to the payee; pay mode "0" pays with the bank card given. */
    public ApiResponse transfer(String account, String payMode, String password, String bankNo,
                                String bankAccount, String bankCardToken, String payeeName, String payeeNo,
                                String amount, String remark, String extraData, String signData) {
        return send("transfer", "account", account, "payMode", payMode, "password", password,
                "bankNo", bankNo, "bankAccount", bankAccount, "bankCardToken", bankCardToken,
                "payeeName", payeeName, "payeeNo", payeeNo, "amount", amount, "remark", remark,
                "extraData", extraData, "signData", signData);
    }

    /** Withdraws an amount from the account's wallet to a bank card. */
    public ApiResponse withdraw(String account, String payMode, String password, String amount,
                                String orderNo, String bizType, String channel) {
        return send("withdraw", "account", account, "payMode", payMode, "password", password,
                "amount", amount, "orderNo", orderNo, "bizType", bizType, "channel", channel);
    }

    /** Posts the action with the given name and value pairs. */
    ApiResponse send(String action, String... fields) {
        try {
            JSONObject json = createRequest("1.0", action);
            for (int i = 0; i < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            return request(BlackListRequest.SERVER, action, "1.0", json);
        } catch (Exception e) {
            Log.logException(e);
            ApiResponse response = new ApiResponse();
            response.setStatus("-1");
            return response;
        }
    }
}
