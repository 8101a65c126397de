/*
 * Builds its screen in code: a decimal amount field and a pay button. The password sheet is
 * created once and reused for every tap. On each tap the sheet is filled with the typed amount and
 * the person from the data extra, then shown at the bottom of the window. Results come back
 * through the PayResultListener methods. Only a status of "1" in onDataCallBack ends the screen,
 * returning RESULT_OK to the caller.
 */
package com.ralreno.oncon.activity.transfer;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * Transfers money from the wallet to a person (extra data): the amount, then the transfer
 * password sheet, which pays it through the backend; a paid transfer returns RESULT_OK.
 */
public class TransferPersonActivity extends BaseActivity implements TransferPasswordPopWindow.PayResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String person = getIntent().getStringExtra("data");
        EditText amount = new EditText(this);
        amount.setId(R.id.transfer_amount);
        amount.setHint(R.string.transfer_amount);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button pay = new Button(this);
        pay.setId(R.id.transfer_pay);
        pay.setText(R.string.im_more_transfer);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(amount);
        page.addView(pay);
        setContentView(page);
        final TransferPasswordPopWindow sheet = new TransferPasswordPopWindow(this, this, false);
        pay.setOnClickListener(v -> {
            // The amount is read when the button is tapped, not when the sheet is built, so each
            // tap uses the text as it is then. The person id fills two of the parameters.
            sheet.setPayInfoWithData("1", amount.getText().toString(), person, person, "1", null);
            sheet.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        });
    }

    @Override
    public void onDataCallBack(JSONObject data) {
        // Any other status, or a missing status, leaves the screen open and sets no result.
        if ("1".equals(data.getString("status"))) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onWithdrawDataCallBack(JSONObject data) {
    }

    @Override
    public void onClose(JSONObject data) {
    }
}
