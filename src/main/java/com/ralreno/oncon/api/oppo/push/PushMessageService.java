/*
 * Compatibility data-message service that forwards each message to the SDK's default handling,
 * passing the application context instead of the service's own context.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {
    public void processMessage(Context context, DataMessage msg) {
        super.processMessage(context.getApplicationContext(),msg);
    }
}
