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
            Bundle b2 = new Bundle();
            b2.putString("coutryCode", listener.countryCode);
            b2.putString("mobile", listener.mobile);
            b2.putInt(AccountController.FROM_KEY,listener.entryFrom.ordinal());
            if(listener.owner.context instanceof Activity&&((Activity)listener.owner.context).getIntent().hasExtra("qrcodeID"))
                b2.putString("qrcodeID", ((Activity) listener.owner.context).getIntent().getStringExtra("qrcodeID"));
            AccountController.startRegister2Activity(listener.owner.context, b2);
            if(listener.finishActivity&&listener.owner.context instanceof Activity){
                ((Activity)listener.owner.context).finish();
            }
        } else {
            listener.owner.showMessage(result.getMessage());
        }
    }
}
