/*
 * A Weex module with one JS method, showShareMenu. It reads the keys title, desc, source, web_url
 * and img_url from a JSON string and passes them to shareWithPopWindow. That method releases
 * InviteHelper, then configures and shows the share popup over the activity's content view.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.InviteHelper;
import com.ralreno.core.util.Log;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * 分享
 */
public class YXShare extends WXModule {


    /**
     * The cast requires the Weex instance to be hosted by an Activity; any other context throws
     * ClassCastException.
     */
    private void shareWithPopWindow(final String shareTitle, String content, final String source, final String shareURL, final String logoURL) {
        Activity context = (Activity) mWXSDKInstance.getContext();
        // release() runs first; getInstance(context) is then used for option setup, showing and
        // afterShow, in that order.
        InviteHelper.release();
        InviteHelper.getInstance(context).setOptionEnabled(false);
        // Anchored to the android.R.id.content root view. The empty strings, false and 18 are
        // passed as they stand.
        InviteHelper.getInstance(context).showShareWindow(context.findViewById(android.R.id.content),
                "", shareTitle, content, source, "", shareURL, logoURL, false,
                18);
        InviteHelper.getInstance(context).afterShow();
    }

    @JSMethod(uiThread = true)
    public void showShareMenu(String params) {
        //1.解析分享参数是否合法、2.弹出分享界面
        JSONObject jsonObject = JSON.parseObject(params);
        // The emptiness check comes after parsing, so it only decides whether the parsed object is
        // read.
        if (!TextUtils.isEmpty(params)) {
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            String source = jsonObject.getString("source");
            String webUrl = jsonObject.getString("web_url");
            String imgUrl = jsonObject.getString("img_url");
            shareWithPopWindow(title, desc, source, webUrl, imgUrl);
        } else {
            // Empty input is only logged, since this method has no callback to report through.
            Log.d("TAG", "showShareMenu：传入的参数为空");
        }
    }
}
