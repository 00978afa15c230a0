package com.obvivio.guangnyu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvivio.guangnyu.GuangYuApp;
import com.obvivio.guangnyu.module.main.personal.order.OrderPlaceActivity;
import com.obvivio.guangnyu.module.main.personal.order.fragment.AllOrderFragment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the pay result. It hands the result to the screen that started
 * the payment and closes at once.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * 0 when the payment was started by OrderPlaceActivity for a new order, 1 when it was started
     * from the order list for an existing order.
     */
    public static int isOrderCancel;
    /**
     * 1 once the order list has sent its pay request; reset here when its result arrives.
     */
    public static int isContinuePay;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GuangYuApp.appId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * A new order's result goes to OrderPlaceActivity.errCord (0 paid, 1 not paid), which its
     * onResume reads. A paid order from the order list makes AllOrderFragment reload.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            if (isOrderCancel == 0) {
                OrderPlaceActivity.errCord = paid ? 0 : 1;
            } else if (isContinuePay == 1) {
                isContinuePay = 0;
                if (paid) {
                    AllOrderFragment.errCord = 0;
                }
            }
        }
        finish();
    }
}
