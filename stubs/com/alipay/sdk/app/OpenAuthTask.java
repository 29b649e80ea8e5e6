// Stand-in for the Alipay SDK's OpenAuthTask (not served; billing). No Alipay app is here: every
// authorisation answers as a user who leaves the signing page (code 9000 carrying the agreement
// response with code 60001, cancelled), on the main thread as the SDK does.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;

    public enum BizType { Invoice, AccountAuth, Deduct }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean isShowLoading) {
        final Bundle bundle = new Bundle();
        bundle.putString("alipay_user_agreement_page_sign_response", "{\"code\":\"60001\",\"msg\":\"用户取消\"}");
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(OK, "", bundle));
    }
}
