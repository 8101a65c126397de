/*
 * Registers a HeyTap data-message callback service whose processMessage just hands each message to
 * the SDK's default handling.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {
    public void processMessage(Context context, DataMessage msg) {
        super.processMessage(context,msg);
    }

}
