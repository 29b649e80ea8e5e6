/*
 * Receives WeChat open-SDK requests and responses on top of a shared base entry activity. The
 * share app id is set before the base onCreate runs. A show-message request opens the message's
 * extra string as a browsable VIEW link and then closes the activity. A mini-program launch
 * response passes its extra message to every registered callback and to the pay result handler
 * before the base class sees the response.
 */
package com.hello.pet.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cheyaoshi.ckshare.CkShareConfig;
import com.cheyaoshi.ckshare.wxapi.WXActivity;
import com.cytavel.allpay.agentpay.paywxminiprogram.MiniProgramResultHandler;
import com.cytavel.platform.service.common.wxservice.WxMiniProgramCallback;
import com.cytavel.platform.services.wx.WxMiniProgramCallbackHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

import java.util.List;

public class WXEntryActivity extends WXActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the id is already in place for whatever the base class does
        // during creation.
        CkShareConfig.wxAppId= "YOUR_WX_APP_ID";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        // Only show-message requests get extra handling here; every other request type is left to
        // the base class.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            ShowMessageFromWX.Req wxReq = (ShowMessageFromWX.Req) baseReq;
            handleShowMessage(wxReq);
        }
    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        if (req.message != null) {
            try {
                if (!TextUtils.isEmpty(req.message.messageExt)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(req.message.messageExt));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the intent resolves by action, category
                    // and data alone, so the link string cannot name a specific target component.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                // The activity finishes in every branch, whether the link opened, was empty, or
                // threw.
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraMsg = launchMiniProResp.extMsg;
            List<WxMiniProgramCallback> list = WxMiniProgramCallbackHolder.INSTANCE.getCallbacks();
            // Null entries in the holder's list are skipped; the same extra message also goes to
            // the pay result handler afterward.
            for (WxMiniProgramCallback callback: list) {
                if (callback != null) {
                    callback.onMiniProgramResult(extraMsg);
                }
            }
            MiniProgramResultHandler.INSTANCE.handleResult(this, launchMiniProResp.extMsg);
        }
        super.onResp(baseResp);
    }

}
