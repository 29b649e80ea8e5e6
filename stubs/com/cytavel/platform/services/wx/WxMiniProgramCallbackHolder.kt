// Stand-in for the host's WeChat service: the listeners waiting for a mini-program's result.
package com.cytavel.platform.services.wx

import com.cytavel.platform.service.common.wxservice.WxMiniProgramCallback
import java.util.concurrent.CopyOnWriteArrayList

object WxMiniProgramCallbackHolder {
    val callbacks: MutableList<WxMiniProgramCallback> = CopyOnWriteArrayList()

    fun register(callback: WxMiniProgramCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun unregister(callback: WxMiniProgramCallback) {
        callbacks.remove(callback)
    }
}
