/*
 * Four blocking backend calls, three of them moving wallet money. Each is a single BaseApi send
 * that pairs every argument with its own field name. Nothing is checked or reshaped here:
 * arguments reach send exactly as given, and data is the reply as returned.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

/**
 * The wallet's payment requests and a live's info, to the main backend server. Each call blocks;
 * the answer's data is the server's reply.
 */
public class HttpClient extends BaseApi {

    public HttpClient(Context context) {
        super(context);
    }

    /** Pays an amount; pay mode "0" pays with the bank card given. */
    public ApiResponse pay(String payMode, String password, String bankNo, String bankAccount,
                           String bankCardToken, String amount) {
        // Password and card details travel in the same request as the amount. The amount stays the
        // string given, so its format is for the caller to get right.
        return send("pay", "payMode", payMode, "password", password, "bankNo", bankNo,
                "bankAccount", bankAccount, "bankCardToken", bankCardToken, "amount", amount);
    }

    /** Transfers an amount from the account to the payee; pay mode "0" pays with the bank card given. */
    public ApiResponse transfer(String account, String payMode, String password, String bankNo,
                                String bankAccount, String bankCardToken, String payeeName, String payeeNo,
                                String amount, String remark, String extraData, String signData) {
        // Transfers carry the most fields. extraData and signData are passed in and forwarded as
        // they are; nothing is signed or computed here.
        return send("transfer", "account", account, "payMode", payMode, "password", password,
                "bankNo", bankNo, "bankAccount", bankAccount, "bankCardToken", bankCardToken,
                "payeeName", payeeName, "payeeNo", payeeNo, "amount", amount, "remark", remark,
                "extraData", extraData, "signData", signData);
    }

    /** Withdraws an amount from the account's wallet to a bank card. */
    public ApiResponse withdraw(String account, String payMode, String password, String amount,
                                String orderNo, String bizType, String channel) {
        // orderNo, bizType and channel are forwarded untouched; no order number is made here.
        return send("withdraw", "account", account, "payMode", payMode, "password", password,
                "amount", amount, "orderNo", orderNo, "bizType", bizType, "channel", channel);
    }

    /** A live's details (videolive_get); the reply carries the live's fields. */
    public ApiResponse requestLiveInfo(String liveId) {
        return send("videolive_get", "liveId", liveId);
    }
}
