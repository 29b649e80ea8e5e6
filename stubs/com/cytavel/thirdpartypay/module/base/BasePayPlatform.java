// Stand-in for the company's bank-app pay platform (billing): no bank app is here, so a payment
// handed to it is recorded and never paid. It answers as the bank app does when the user comes
// back without paying: CCB and CMB answer nothing (the app asks the server on return), CUQ answers
// -1003 (result unknown), the others -1002 (cancelled).
package com.cytavel.thirdpartypay.module.base;

import android.app.Activity;
import android.os.Bundle;

import com.cytavel.thirdpartypay.HelloThirdPartyPay;
import com.cytavel.thirdpartypay.listener.PayChannelResultListener;
import com.cytavel.thirdpartypay.listener.PayListener;

public class BasePayPlatform {
    private final String platformType;
    private PayChannelResultListener channelResultListener;

    public BasePayPlatform(String platformType) {
        this.platformType = platformType;
    }

    public boolean isSupportPay() {
        return true;
    }

    public void setChannelResultListener(PayChannelResultListener listener) {
        this.channelResultListener = listener;
    }

    public void startPay(Activity activity, Bundle bundle, PayListener listener) {
        HelloThirdPartyPay.startedPays.add(platformType + ":" + bundle.getString("preOrderInfo"));
        if ("CCB_PAY".equals(platformType) || "CMB_PAY".equals(platformType)) {
            return;
        }
        boolean unknown = "CUQ_PAY".equals(platformType);
        if (channelResultListener != null) {
            channelResultListener.onResult(unknown ? "UNKNOWN" : "CANCEL");
        }
        if (unknown) {
            listener.onFailed(-1003, "支付结果未知");
        } else {
            listener.onFailed(-1002, "用户取消支付");
        }
    }
}
