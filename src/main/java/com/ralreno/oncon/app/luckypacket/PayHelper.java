/*
 * A controller built on BaseController from a context; it adds nothing of its own to the base
 * class.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;

import unnamed.BaseController;

/**
 * Helper of the wallet's payment screens: the loading indicator shown while a payment runs.
 */
public class PayHelper extends BaseController {

    public PayHelper(Context context) {
        super(context);
    }
}
