/*
 * Logs the voice control value serialized to JSON with fastjson; it behaves the same as
 * VoiceControlLogCallback2.
 */
package com.hello.pet.livefeed.fragment.block

import com.alibaba.fastjson.JSON
import com.cytavel.publicbundle.logger.Logger

internal object VoiceControlLogCallback1 : Function1<Any?, Unit>{
    override fun invoke(value: Any?) {
        Logger.log("信息流", "声音控制" + JSON.toJSONString(value))
    }
}
