/*
 * Builds a PayReq from the values the server returned for a prepay order and hands it to the
 * WeChat API. WeChat then reports the result to WXPayEntryActivity.
 */
package com.obvivio.guangnyu.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a WeChat pay request built from the server's prepay reply. The result comes back to
 * WXPayEntryActivity.
 */
public class WX_Pay {

    private Context context;

    public WX_Pay(Context context) {
        this.context = context;
    }

    public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
                    String timeStamp, String sign) {
        // The API is created without an app id and then registered with the one from the prepay
        // reply, just before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);

        // Each field is copied as received, because the server's sign is computed over these
        // values.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        api.sendReq(req);
    }
}
