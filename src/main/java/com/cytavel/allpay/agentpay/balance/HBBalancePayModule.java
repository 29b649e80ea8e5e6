/*
 * Completes an all-balance payment using the preOrderInfo ComponentData in a result bundle. Its
 * status decides between success, failure and polling, and each outcome goes to payListener and
 * channelListener when they are set.
 */
package com.cytavel.allpay.agentpay.balance;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytavel.allpay.agentpay.base.BasePayModule;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum;

public class HBBalancePayModule extends BasePayModule {

    public HBBalancePayModule(Activity activity) {
        super(activity);
    }

    /**
     * Each listener is called only if present, so either or both may be skipped. The channel
     * listener receives the literal SUCCESS.
     */
    private void onBalancePaySuccess() {
        if (payListener != null) {
            payListener.onSuccess("");
        }
        if (channelListener != null) {
            channelListener.onChannelResult("SUCCESS");
        }
    }

    private void onBalancePayFailure() {
        if (payListener != null) {
            payListener.onFailure(-1001, "支付失败");
        }
        if (channelListener != null) {
            channelListener.onChannelResult("-1");
        }
    }

    @Override
    public void onResultBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        payData = (ComponentData)bundle.getSerializable("preOrderInfo");
        if (payData == null) {
            return;
        }
        // Case is ignored, so SUCCESS, success or Success all finish the payment. A null or empty
        // status fails, and so does any status other than success or processing.
        String status = payData.getStatus();
        if (TextUtils.isEmpty(status)) {
            onBalancePayFailure();
            return;
        }
        if (status.equalsIgnoreCase("success")) { // success
            onBalancePaySuccess();
        } else if (status.equalsIgnoreCase("processing")) { // processing
            // No listener is called here; the result is left to the polling started with the
            // balance channel code.
            pollPayResult(null, PayTypeEnum.ALL_BALANCE_PAY.getChannelCode());
        } else {
            onBalancePayFailure();
        }
    }
}
