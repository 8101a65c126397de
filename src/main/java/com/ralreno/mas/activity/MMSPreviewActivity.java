/*
 * Previews a multimedia message before sending: its title, its content and, when the FLAG extra is
 * set, the image held by MMSActivity. setValues reads the extras into fields. The send button then
 * checks the MOBILE_NUM count and asks for confirmation. If HistoryLoader holds an account key, it
 * joins the tagged numbers from MMSActivity.mobileContainer and passes them, the text and a Base64
 * image string to MMSPreviewController.sendMms. The back key, the title's left image and onDestroy
 * all finish the screen and drop the bitmap reference.
 */
package com.ralreno.mas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AccountSession;
import unnamed.BaseController;

/**
 * Activity: MMSPreviewActivity is to preview the multimedia message
 */
public class MMSPreviewActivity extends BaseActivity {

    /**
     * Declared as BaseController but only ever assigned an MMSPreviewController, which the send
     * dialog casts it to.
     */
    public BaseController controller;

    /********* received from previous activity ***********/
    private Bundle extras;
    private Bitmap bitmap;
    private AccountSession session;

    /********************** resources ************************************/
    private TitleView leftTitleView;
    private ImageView imageView;
    private TextView button;
    private TextView title;
    private TextView content;

    private String mmsTitle;
    private String mmsContent;
    private int mobileCount;

    /********************** methods *************************/
    public void initContentView() {
        setContentView(R.layout.mas_mms_preview);
    }

    public void initController() {
        controller = new MMSPreviewController(this);
    }

    public void initViews() {
        leftTitleView = findViewById(R.id.mas_mms_preview_titleview);
        imageView = findViewById(R.id.mas_mms_image);
        title = findViewById(R.id.mas_mms_preview_title);
        content = findViewById(R.id.mas_mms_preview_content);
        button = findViewById(R.id.mas_mms_preview_button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setValues, which needs them; a missing bundle leaves the text
        // fields null and mobileCount at 0.
        extras = getIntent().getExtras();
        initController();
        initContentView();
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        if (bitmap != null) {
            if (bitmap.isRecycled() == false) {
                bitmap = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();
            if (bitmap != null) {
                if (bitmap.isRecycled() == false) {
                    bitmap = null;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setListeners() {

        /*************return****************/
        leftTitleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // avoid the memory overflow.
                if (bitmap != null) {
                    if (bitmap.isRecycled() == false) {
                        bitmap = null;
                    }
                }
            }
        });

        /*********** ensure to send the mms***************/
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mobileCount comes from MOBILE_NUM and only gates sending and sets the dialog
                // title. The numbers actually sent are read from MMSActivity.mobileContainer.
                if (mobileCount < 1) {
                    toastToMessage("请返回上一界面添加联系人");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MMSPreviewActivity.this);
                // The title puts the count between two strings, so a count of 3 shows the
                // "selected" prefix, then 3, then the suffix.
                builder.setTitle(getString(R.string.mas_message_selected)
                        + mobileCount + getString(R.string.mas_message_wei));
                builder.setMessage(getString(R.string.mas_message_validate_send));
                builder.setPositiveButton(
                        getString(R.string.mas_message_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Sending needs a non-empty HistoryLoader.ACCOUNT_KEY; without one
                                // only a registration toast is shown and nothing is sent.
                                if (StringUtil.isEmpty(HistoryLoader.ACCOUNT_KEY)) {
                                    toastToMessage(getString(R.string.mas_no_register_tip));
                                } else {
                                    // The session is fetched at send time, not in onCreate.
                                    session = AccountSession.getInstance();
                                    String numberList = "";
                                    // Each child of MMSActivity.mobileContainer carries a number in
                                    // its tag. Every number gets a trailing comma, so tags A and B
                                    // give "A,B,".
                                    for (int i = 0; i < MMSActivity.mobileContainer
                                            .getChildCount(); i++) {
                                        View view = MMSActivity.mobileContainer
                                                .getChildAt(i);
                                        if (view != null) {
                                            String mobile = view.getTag() == null ? null
                                                    : view.getTag().toString();
                                            if (mobile != null) {
                                                numberList = numberList
                                                        + mobile + ",";
                                            }
                                        }
                                    }
                                    // An image is converted by MMSActivity.bitmap2Bytes and then
                                    // Base64-encoded; Base64.DEFAULT inserts line breaks into the
                                    // text. Without an image, an empty string is sent in its
                                    // place.
                                    if (bitmap != null) {
                                        byte[] b = MMSActivity
                                                .bitmap2Bytes(bitmap);
                                        byte[] encode = Base64.encode(b,
                                                Base64.DEFAULT);
                                        // new String uses the platform default charset, and Base64
                                        // output is plain ASCII.
                                        String image = new String(encode);
                                        ((MMSPreviewController) controller)
                                                .sendMms(session, numberList,
                                                        mmsTitle, mmsContent, image,
                                                        true);
                                    } else
                                        ((MMSPreviewController) controller)
                                                .sendMms(session, numberList,
                                                        mmsTitle, mmsContent, "",
                                                        true);
                                }
                            }
                        });

                builder.setNegativeButton(getString(R.string.mas_message_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void setValues() {
        if (extras != null) {
            mmsTitle = extras.getString("TITLE");
            title.setText(mmsTitle);
            mmsContent = extras.getString("CONTENT");
            content.setText(mmsContent);
            // FLAG decides whether the image is shown. The bitmap comes from
            // MMSActivity.getBitmap, not from the intent, so an image is sent only when FLAG was
            // true.
            if (extras.getBoolean("FLAG")) {
                imageView.setVisibility(View.VISIBLE);
                bitmap = MMSActivity.getBitmap();
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // getInt returns 0 when MOBILE_NUM is missing, which the send button treats as no
            // contacts.
            mobileCount = extras.getInt("MOBILE_NUM");
        }
    }
}
