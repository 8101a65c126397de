/*
 * A dialog button handler that dismisses the dialog and requests a verification code for the
 * stored number. It passes its own fields to SendCodeResultCallback for the next step.
 */
package unnamed;

import android.content.DialogInterface;

class SendCodeClickListener implements DialogInterface.OnClickListener {

    final AccountController owner;
    final String countryCode;// 区号
    final String mobile;// 手机号码
    final AccountController.EntryFrom entryFrom;// 从哪里进入
    //是否是快捷登录页 finish activity
    final boolean finishActivity;

    SendCodeClickListener(AccountController owner, String countryCode, String mobile, AccountController.EntryFrom entryFrom, boolean finishActivity) {
        this.owner = owner;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.entryFrom = entryFrom;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Country code "0086" sends the bare mobile, and any other code is prefixed, so "0044" and
        // "7700" give "00447700". countryCode must be non-null.
        new LoginRequest(owner.context, new SendCodeResultCallback(this)).sendVerifyCode(countryCode.equals("0086") ? mobile : countryCode + mobile);
    }
}
