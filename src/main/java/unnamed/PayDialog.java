/*
 * Shows a full-screen pop-up that lists how a payment can be made and hands the user's choice to a
 * password sheet. bindData fills the header and appends one row per way to pay; tapping a row
 * dismisses this window and opens the sheet with the row's card data and the shared payment
 * details. The window remembers where it was shown, so the sheet appears at the same anchor and
 * gravity, and showAtLocation must run before any row is tapped. Every outcome, closing included,
 * reaches the single listener as a fastjson object.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.transfer.TransferPasswordPopWindow;
import com.ralreno.oncon.data.PaymentData;

import java.util.List;

/**
 * The pay view of a Weex page: what is paid, to whom and how much, and a row per way to pay (the
 * pay list, or the page's pay type when there is no list). A row opens the password sheet for
 * that way; the sheet's answer goes to the listener. Closing answers status "2".
 */
public class PayDialog extends PopupWindow {

    public interface OnPayFinishListener {
        void onFinishPayCallBack(JSONObject res);
    }

    private final Context context;
    private final OnPayFinishListener listener;
    private final LinearLayout channels;
    /**
     * Set by showAtLocation and reused for the sheet, so they are null and 0 until this window has
     * been shown.
     */
    private View anchor;
    private int gravity;

    public PayDialog(Context context, final OnPayFinishListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pay_dialog, null);
        channels = contentView.findViewById(R.id.pay_dialog_channels);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // The close button dismisses the window and then reports an object holding only status "2"
        // to the listener.
        contentView.findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JSONObject res = new JSONObject();
                res.put("status", "2");
                listener.onFinishPayCallBack(res);
            }
        });
    }

    /**
     * The info and money views are looked up inside the channels layout, and rows are only
     * appended to it, so a second call adds a second set of rows.
     */
    public void bindData(String payAmount, String payInfo, String payeeName, String payeeID, String opType,
                         String payType, Object list, String extraData, String signData, String cryptKey) {
        ((TextView) channels.findViewById(R.id.pay_dialog_info)).setText(payInfo + " - " + payeeName);
        ((TextView) channels.findViewById(R.id.pay_dialog_money)).setText("¥" + payAmount);
        // With no pay list, one row is made from the page's pay type and an empty item, so its
        // balance and card fields all read as empty strings.
        if (list == null) {
            addChannel(payType, new org.json.JSONObject(), payAmount, payeeID, payeeName, extraData, signData, cryptKey);
            return;
        }
        // The list must be a List of org.json JSONObjects, as PayClient builds it; any other
        // element type fails the cast.
        for (Object o : (List) list) {
            org.json.JSONObject item = (org.json.JSONObject) o;
            addChannel(item.optString("payChannel"), item, payAmount, payeeID, payeeName,
                    extraData, signData, cryptKey);
        }
    }

    private void addChannel(final String channel, final org.json.JSONObject item, final String amount, final String payeeNo,
                            final String payeeName, final String extraData, final String signData, final String cryptKey) {
        // Padding is in pixels, 24 above and below each row.
        TextView row = new TextView(context);
        row.setPadding(0, 24, 0, 24);
        // Channel "1" is the balance row and shows the item's balance; every other channel shows
        // the card text.
        row.setText("1".equals(channel) ? context.getString(R.string.pay_channel_balance, item.optString("balance"))
                : context.getString(R.string.pay_channel_card));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This window is dismissed before the sheet opens; all three sheet callbacks
                // forward their object unchanged to the same listener.
                dismiss();
                TransferPasswordPopWindow sheet = new TransferPasswordPopWindow(context,
                        new TransferPasswordPopWindow.PayResultListener() {
                            @Override
                            public void onDataCallBack(JSONObject data) {
                                listener.onFinishPayCallBack(data);
                            }

                            @Override
                            public void onWithdrawDataCallBack(JSONObject data) {
                                listener.onFinishPayCallBack(data);
                            }

                            @Override
                            public void onClose(JSONObject data) {
                                listener.onFinishPayCallBack(data);
                            }
                        }, false);
                // The card channels pay with the row's card, the card-token one ("0") for the amount.
                PaymentData card = new PaymentData();
                card.bankNo = item.optString("bankNo");
                card.bankAccount = item.optString("bankAccount");
                card.bankCardToken = item.optString("bankCardToken");
                PayInfo order = new PayInfo();
                order.amount = amount;
                // The first argument is "1" for the balance channel and "0" otherwise; the card is
                // always passed, the order only for channel "0". Example: channel "2" gives "0",
                // the row's card and a null order.
                sheet.setPaymentInfo("1".equals(channel) ? "1" : "0", amount, payeeNo, payeeName, channel, card,
                        "0".equals(channel) ? order : null, extraData, signData, cryptKey);
                // Uses the anchor and gravity stored by showAtLocation, at offset 0,0.
                sheet.showAtLocation(anchor, gravity, 0, 0);
            }
        });
        channels.addView(row);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Stores the anchor and gravity before showing so rows can open the sheet in the same
        // place.
        anchor = parent;
        this.gravity = gravity;
        super.showAtLocation(parent, gravity, x, y);
    }
}
