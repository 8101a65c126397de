package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for HMS Core's push token service (Huawei's SDK, which no registry here serves): gives
 * this app one token per app id, kept on the device until it is deleted; the next request after a
 * delete gets a new one.
 */
public class HmsInstanceId {

    private final SharedPreferences tokens;

    private HmsInstanceId(Context context) {
        tokens = context.getApplicationContext().getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        check(appId, scope);
        synchronized (HmsInstanceId.class) {
            String token = tokens.getString(appId, null);
            if (token == null) {
                // This stub makes the token on the device, while HMS fetches it from its servers
                // and may return it empty and deliver it later through onNewToken.
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.edit().putString(appId, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        check(appId, scope);
        tokens.edit().remove(appId).commit();
    }

    private static void check(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || !"HCM".equals(scope)) {
            throw new ApiException("907135000: arguments invalid");
        }
    }
}
