/*
 * Hands an order to the third-party payment platform mapped from the order's channel and turns
 * that platform's callbacks into module results. onResultBundle reads the order and its credential
 * params, gets the platform from HelloThirdPartyPay, forwards the platform's channel results to
 * channelListener and starts the payment. On success the module either polls for a composed result
 * or reports success, depending on isResultDelivered. For the CCB bank channel it also registers
 * lifecycle tracking, and onMessage then picks between two polls or unregistering.
 */
package com.cytavel.allpay.agentpay.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytavel.allpay.agentpay.base.BasePayModule;
import com.cytavel.allpay.agentpay.utils.PayPlatformTypeTransfer;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.paycomponent.model.entity.CredentialData;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum;
import com.cytavel.thirdpartypay.HelloThirdPartyPay;
import com.cytavel.thirdpartypay.listener.PayChannelResultListener;
import com.cytavel.thirdpartypay.listener.PayListener;
import com.cytavel.thirdpartypay.module.base.BasePayPlatform;

public class HBCommonPayModule extends BasePayModule {

    /**
     * Platform failure code that triggers a result query instead of a failure report, but only on
     * the CUQ channel.
     */
    private static final int RETRY_CODE = -1003;

    public HBCommonPayModule(Activity activity) {
        super(activity);
    }

    @Override
    public void onResultBundle(Bundle bundle) {
        if (bundle == null) return;
        payData = (ComponentData)bundle.getSerializable("preOrderInfo");
        if (payData == null) return;
        CredentialData credentialData = payData.getCredential();
        // Stays empty when the order has no credential, and the empty string is still passed to
        // the platform.
        String orderInfo = "";
        if (credentialData != null) {
            orderInfo = credentialData.getParams();
        }
        String channel = PayPlatformTypeTransfer.toPlatformType(payData.getChannel());
        // An unmapped channel ends here without telling any listener.
        if (TextUtils.isEmpty(channel)) return;
        BasePayPlatform payPlatform = HelloThirdPartyPay.getPlatform(mActivity, channel);
        if (payPlatform != null) {
            if (!payPlatform.isSupportPay()) {
                if (payListener != null) {
                    // Only the ABC_PAY platform type gets its own message. The failure is reported
                    // only when payListener is set.
                    boolean equals = channel.equals("ABC_PAY");
                    notifyFailure(-1999, equals?"您未安装农行APP，请使用其他方式支付":"您未安装该支付渠道APP，请使用其他方式支付", true);
                }
                return;
            }
            // Compares getChannel, not the mapped platform type, with the CCB code. Registration
            // happens before startPay is called.
            if (PayTypeEnum.CCB_BANK_PAY.getChannelCode().equals(getChannel())) registerLifecycle();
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
            payPlatform.startPay(mActivity, bundle1, new PayListener() {
                public void handlePaySuccess(String unused) {
                    if (HBCommonPayModule.this.isResultDelivered()) {
                        HBCommonPayModule.this.pollComposePayResult(null, null);
                    } else {
                        HBCommonPayModule.this.notifySuccess("");
                    }
                }

                @Override
                public void onFailed(int resultCode, String desc) {
                    // Both conditions must hold. For example, -1003 on another channel, or any
                    // other code on CUQ, reports -1999 with the platform's desc.
                    if (RETRY_CODE == resultCode && PayTypeEnum.CUQ_PAY.getChannelCode().equals(HBCommonPayModule.this.getChannel())) {
                        HBCommonPayModule.this.queryPayResult(HBCommonPayModule.this.getFirstOrder(), HBCommonPayModule.this.getChannel());
                    } else {
                        HBCommonPayModule.this.notifyFailure(-1999, desc, false);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    // The platform's success object is cast to String and passed on, though
                    // handlePaySuccess does not read it.
                    handlePaySuccess((String) o);
                }
            });
        }
    }

    @Override
    public void onMessage(String msg) {
        // Only the CCB bank channel is handled; for other channels the lifecycle registration is
        // left as it is.
        String channel = getChannel();
        if (PayTypeEnum.CCB_BANK_PAY.getChannelCode().equals(channel)) {
            boolean isSuccess = isResultDelivered();
            boolean isUserActive = isActivityClass(msg);
            if (isSuccess) {
                if (isUserActive) {
                    pollComposePayResult(null, null);
                    return;
                }
            } else {
                if (isUserActive) {
                    pollPayResult(null, null);
                    return;
                }
            }
            // Reached whenever the message is not an activity class, whatever isResultDelivered
            // returned.
            unregisterLifecycle();
        }
    }
}
