// Stand-in for the host's WeChat service: a listener for the extMsg a WeChat mini-program returns.
package com.cytavel.platform.service.common.wxservice;

public interface WxMiniProgramCallback {
    void onMiniProgramResult(String extMsg);
}
