/*
 * Handles the send-code response. On status "0" it opens the second register screen with the
 * listener's country code, mobile and entry point, and otherwise it shows the server message.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

class SendCodeResultCallback implements BaseRequest.LoadCallback {

    final SendCodeClickListener listener;

    SendCodeResultCallback(SendCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void finish(ApiResponse result) {
        if ("0".equals(result.getStatus())) {
            Bundle bundle = new Bundle();
            // The key is spelled "coutryCode", and the receiving screen must read it with the same
            // spelling.
            bundle.putString("coutryCode", listener.countryCode);
            bundle.putString("mobile", listener.mobile);
            // The entry point is stored by ordinal, so reordering EntryFrom changes what the
            // register screen reads back.
            bundle.putInt(AccountController.FROM_KEY,listener.entryFrom.ordinal());
            // A qrcodeID extra on the current activity's intent is copied so it reaches the
            // register screen.
            if(listener.owner.context instanceof Activity&&((Activity)listener.owner.context).getIntent().hasExtra("qrcodeID"))
                bundle.putString("qrcodeID", ((Activity) listener.owner.context).getIntent().getStringExtra("qrcodeID"));
            AccountController.startRegister2Activity(listener.owner.context, bundle);
            // The current activity is finished only after the register screen has been started,
            // and only when the listener asked for it.
            if(listener.finishActivity&&listener.owner.context instanceof Activity){
                ((Activity)listener.owner.context).finish();
            }
        } else {
            listener.owner.showMessage(result.getMessage());
        }
    }
}
