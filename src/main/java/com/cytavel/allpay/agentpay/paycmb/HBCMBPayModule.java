/*
 * Starts a payment through the third-party platform mapped from the order's channel, sending the
 * order's extra data as a JSON order string rather than credential params. Lifecycle tracking is
 * registered each time an order is read, before any channel check. onMessage later either polls
 * for the result or unregisters. Platform failures report -1999 with the platform's description.
 */
package com.cytavel.allpay.agentpay.paycmb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytavel.allpay.agentpay.base.BasePayModule;
import com.cytavel.allpay.agentpay.utils.PayPlatformTypeTransfer;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.utils.JsonUtils;
import com.cytavel.thirdpartypay.HelloThirdPartyPay;
import com.cytavel.thirdpartypay.listener.PayChannelResultListener;
import com.cytavel.thirdpartypay.listener.PayListener;
import com.cytavel.thirdpartypay.module.base.BasePayPlatform;

public class HBCMBPayModule extends BasePayModule {

    public HBCMBPayModule(Activity activity) {
        super(activity);
    }

    @Override
    public void onResultBundle(Bundle bundle) {
        if (bundle == null) return;
        payData = (ComponentData)bundle.getSerializable("preOrderInfo");
        if (payData == null) return;
        // Registered before the checks below, so their early returns leave tracking registered.
        registerLifecycle();
        // 订单参数取自 extra 的 JSON
        String orderInfo = JsonUtils.toJson(payData.getExtra());
        // 按渠道获取支付平台对象
        String channel = PayPlatformTypeTransfer.toPlatformType(payData.getChannel());
        if (TextUtils.isEmpty(channel)) return;
        BasePayPlatform payPlatform = HelloThirdPartyPay.getPlatform(mActivity, channel);
        if (payPlatform != null) {
            // Reports without first checking payListener, and uses one message for every platform
            // type.
            if (!payPlatform.isSupportPay()) {
                notifyFailure(-1999, "您未安装该支付渠道APP，请使用其他方式支付", true);
                return;
            }
            // 支付渠道结果监听
            payPlatform.setChannelResultListener(new PayChannelResultListener() {
                @Override
                public void onResult(String s) {
                    if (channelListener != null) {
                        channelListener.onChannelResult(s);
                    }
                }
            });
            Bundle bundle1 = new Bundle();
            bundle1.putString("preOrderInfo", orderInfo);
            // 调用支付
            payPlatform.startPay(mActivity, bundle1, new PayListener() {
                public void handlePaySuccess(String unused) {
                    if (HBCMBPayModule.this.isResultDelivered()) {
                        HBCMBPayModule.this.pollComposePayResult(null, null);
                    } else {
                        HBCMBPayModule.this.notifySuccess("");
                    }
                }

                @Override
                public void onFailed(int resultCode, String desc) {
                    // Every platform failure ends in -1999; no result code leads to a query here.
                    HBCMBPayModule.this.notifyFailure(-1999, desc, true);
                }

                @Override
                public void onSuccess(Object o) {
                    handlePaySuccess((String) o);
                }
            });
        }
    }

    @Override
    public void onMessage(String msg) {
        // A message that is not an activity class ends tracking. Otherwise tracking stays
        // registered and a poll runs, using the composed poll when isResultDelivered is true.
        if (!isActivityClass(msg)) {
            unregisterLifecycle();
            return;
        }
        if (isResultDelivered()) {
            pollComposePayResult(null, null);
        } else {
            pollPayResult(null, null);
        }
    }
}
