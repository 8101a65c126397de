/*
 * Lets the user type one mobile number and hands it back to the calling activity as a result.
 * onCreate builds the controller, then the layout, then looks up the input field, and only then
 * wires the two title-bar buttons. The left button hides the keyboard and closes without a result.
 * The right button checks the number against a pattern and either returns it with RESULT_OK or
 * shows an error toast.
 */
package com.ralreno.mas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AccountController;
import unnamed.BaseController;

/**
 * Activity: Add mobile to be sent <br>
 */
public class AddMobileActivity extends BaseActivity {

    /**
     * Holds an AccountController bound to this activity; it is created first in onCreate, before
     * the layout exists.
     */
    public BaseController controller;

    /********************** focus controllers **************************/
    EditText mobileInput;

    /********************** methods *************************************/
    public void initContentView() {
        setContentView(R.layout.addmobile);
    }

    public void initController() {
        controller = new AccountController(this);
    }

    public void initViews() {
        // Needs initContentView to have run first, or findViewById finds no input field and the
        // listeners would later use a null field.
        mobileInput = findViewById(R.id.addtag_ET_tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initController();
        initContentView();
        initViews();
        setValues();
        setListeners();
    }

    public void setListeners() {
        /*********** return *******/
        findViewById(R.id.common_title_TV_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden with the input field's window token before
                        // finish, so it does not stay up over the previous screen.
                        inputMethodManager.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                        finish();
                    }
                });

        /********** add mobile to be sent to the list ************/
        findViewById(R.id.common_title_TV_right).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String number = mobileInput.getText().toString();
                        // check the validation of the mobile number
                        Pattern pattern = Pattern
                                .compile("^((13[0-9])|(15[^4\\D])|(18[05-9]))\\d{8}$");
                        // matches() needs the whole text to fit. That is 13 and any digit, 15 and
                        // any digit except 4, or 18 and 0 or 5 to 9, followed by exactly eight
                        // digits, so 11 digits in all; spaces or a leading plus sign fail.
                        Matcher matcher = pattern.matcher(number);
                        boolean isPhone = matcher.matches();
                        if (isPhone) {
                            // return the number to the calling activity
                            Intent intent = new Intent();
                            // The caller receives the number under the key MOBILE_NO together with
                            // RESULT_OK.
                            intent.putExtra("MOBILE_NO",
                                    mobileInput.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                            finish();
                        } else {
                            // Invalid input keeps the screen open so the user can correct the
                            // number.
                            toastToMessage(R.string.message_transfer_phone_number_error);
                        }
                    }
                });

    }

    public void setValues() {
    }
}
