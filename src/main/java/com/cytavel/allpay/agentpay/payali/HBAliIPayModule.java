/*
 * Pays an order through the Alipay SDK and maps the SDK's result status to module callbacks.
 * onResultBundle takes the credential params as the order string. startAlipayPay runs
 * PayTask.payV2 on a new thread, and the result map comes back through a Handler to the thread
 * that created it. The handler reports a channel status to channelListener. It then reports
 * success, or polls for a composed result when isResultDelivered is true, or reports a failure
 * code and message chosen from the status.
 */
package com.cytavel.allpay.agentpay.payali;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cytavel.allpay.agentpay.base.BasePayModule;
import com.cytavel.allpay.agentpay.payali.model.entity.PayResult;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.paycomponent.model.entity.CredentialData;

import java.util.Map;

public class HBAliIPayModule extends BasePayModule {

    private static final int MSG_PAY_RESULT = 1;
    /**
     * Recreated on every payment start. Because it is built on the calling thread, results are
     * handled on that thread's looper.
     */
    private PayResultHandler resultHandler = null;

    public HBAliIPayModule(Activity activity) {
        super(activity);
    }

    private void startAlipayPay(final String orderInfo) {
        // Created before the thread starts, so the background run always has a handler to send to.
        resultHandler = new PayResultHandler();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the SDK returns, which is why it runs off the calling thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onResultBundle(Bundle bundle) {
        if (bundle == null) return;
        payData = (ComponentData)bundle.getSerializable("preOrderInfo");
        if (payData == null) return;
        CredentialData credentialData = payData.getCredential();
        String orderInfo = "";
        if (credentialData != null) {
            orderInfo = credentialData.getParams();
        }
        // A missing credential and empty params are treated alike: failure -1001 is reported and
        // the SDK is never started.
        if (TextUtils.isEmpty(orderInfo)) {
            notifyFailure(-1001, "支付失败", true);
            return;
        }
        startAlipayPay(orderInfo);
    }

    @Override
    protected boolean canResume() {
        return true;
    }

    private class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // The raw status is forwarded unchanged unless it is 9000; for example, 6001
                    // reaches the channel listener as 6001.
                    String channelStatus = resultStatus;
                    // resultStatus 为9000时上报为 SUCCESS
                    if (TextUtils.equals(resultStatus, "9000")) {
                        channelStatus = "SUCCESS";
                    }
                    if (channelListener != null) {
                        channelListener.onChannelResult(channelStatus);
                    }
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (isResultDelivered()) {
                            pollComposePayResult(null, null);
                        } else {
                            notifySuccess("支付成功");
                        }
                    } else {
                        // Statuses 8000 and 5000 report code -1004, and every other non-9000
                        // status reports -1001. 8000 and 6004 share one message. Any unlisted
                        // status, including null, is appended to the generic failure message.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            notifyFailure(-1004, "支付结果处理中，请勿重复支付，稍后再查询支付结果", false);
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            notifyFailure(-1001, "支付失败", false);
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            notifyFailure(-1004, "支付失败，错误码5000", false);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            notifyFailure(-1001, "已取消支付", false);
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            notifyFailure(-1001, "网络异常，请稍后再试", false);
                        } else if (TextUtils.equals(resultStatus, "6004")) {
                            notifyFailure(-1001, "支付结果处理中，请勿重复支付，稍后再查询支付结果", false);
                        } else {
                            notifyFailure(-1001, "支付失败，错误码" + resultStatus, false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
}
