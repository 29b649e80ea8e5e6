// Stand-in for the host's WeChat pay result activity: hands the intent WeChat opened it with to the
// OpenSDK (app id from WXPreOrder) and finishes once the pay response is handled.
package com.carkey.module.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.carkey.module.pay.preorder.WXPreOrder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXPreOrder.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        finish();
    }
}
