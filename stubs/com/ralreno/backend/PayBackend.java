package com.ralreno.backend;

import com.ralreno.core.util.CipherUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the wallet. Keeps each account's payment password, balance and bank
 * card and the records of the payments made. Payments are billing: they answer unpaid until a test's own
 * call turns paying on. A wrong payment password answers code 100802. A password may come
 * encrypted with the key this backend gives out.
 */
public class PayBackend {

    public final String cryptKey = Long.toHexString(System.nanoTime());
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final Map<String, String[]> cards = new HashMap<>();
    private boolean paying;
    private String refusalCode;
    private String refusalDesc;

    PayBackend(BackendServer server) {
        server.register("pay", r -> pay(r, !"0".equals(r.optString("payMode"))));
        server.register("transfer", r -> pay(r, !"0".equals(r.optString("payMode"))));
        server.register("withdraw", r -> pay(r, true));
        server.register("card_pay", r -> pay(r, false));
        server.register("wallet_pay", r -> pay(r, true));
        server.register("pay_list", r -> BackendServer.ok().put("cryptKey", cryptKey).put("list", new JSONArray()
                .put(new JSONObject().put("payChannel", "1").put("balance", balance(r.optString("account"))))
                .put(card(r.optString("account")).put("payChannel", "2"))));
    }

    /** Binds a bank card to the account: its bank number, card account and token. */
    public synchronized void setCard(String account, String bankNo, String bankAccount, String token) {
        cards.put(account, new String[] {bankNo, bankAccount, token});
    }

    private synchronized JSONObject card(String account) throws Exception {
        String[] c = cards.getOrDefault(account, new String[3]);
        return new JSONObject().put("bankNo", c[0]).put("bankAccount", c[1]).put("bankCardToken", c[2]);
    }

    /** Opens a wallet for the account. */
    public synchronized void setAccount(String account, String payPassword, String balance) {
        passwords.put(account, payPassword);
        balances.put(account, new BigDecimal(balance));
    }

    /** Turns paying on or off; while off, every payment answers unpaid. */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** Makes the payments refuse with the given code and message (null code: no refusal). */
    public synchronized void refuse(String code, String desc) {
        refusalCode = code;
        refusalDesc = desc;
    }

    public synchronized String balance(String account) {
        BigDecimal b = balances.get(account);
        return b == null ? "0" : b.toPlainString();
    }

    /** The payments made: action, account, amount, payeeNo, encrypted, bankCardToken. */
    public synchronized List<JSONObject> records() {
        return new ArrayList<>(records);
    }

    private JSONObject pay(JSONObject r, boolean fromBalance) throws Exception {
        String account = r.optString("account");
        String stored = passwords.get(account);
        String password = r.optString("password");
        String decrypted = CipherUtil.decrypt(password, cryptKey);
        boolean encrypted = stored != null && stored.equals(decrypted);
        if (stored == null || !(encrypted || stored.equals(password))) {
            return new JSONObject().put("status", "100802").put("desc", "wrong payment password");
        }
        if (refusalCode != null) {
            return new JSONObject().put("status", refusalCode).put("desc", refusalDesc);
        }
        if (!paying) {
            return BackendServer.fail("unpaid: payments are not enabled");
        }
        BigDecimal amount = new BigDecimal(r.optString("amount"));
        if (fromBalance) {
            if (balances.get(account).compareTo(amount) < 0) {
                return BackendServer.fail("insufficient balance");
            }
            balances.put(account, balances.get(account).subtract(amount));
        }
        String payee = r.optString("payeeNo");
        if (balances.containsKey(payee)) {
            balances.put(payee, balances.get(payee).add(amount));
        }
        records.add(new JSONObject().put("action", r.optString("action")).put("account", account)
                .put("amount", amount.toPlainString()).put("payeeNo", payee).put("encrypted", encrypted)
                .put("bankCardToken", r.optString("bankCardToken")));
        return BackendServer.ok().put("orderNo", "P" + records.size()).put("balance", balance(account));
    }
}
