/*
 * Pay entry activity that sets the pre-order app id before handing creation to its base class.
 */
package com.hello.pet.wxapi;

import android.os.Bundle;

import com.carkey.module.pay.preorder.WXPreOrder;
import com.carkey.module.wxapi.WXPayActivity;

public class WXPayEntryActivity extends WXPayActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        WXPreOrder.APP_ID = "YOUR_WX_APP_ID";
        super.onCreate(savedInstanceState);
    }
}
