package com.hello.pet.livefeed.fragment.block

import android.text.TextUtils
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.FileUtils
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * path is a shared Ref, so its element is read when the send finishes, not when this object is
 * created.
 */
internal class SendChatMessageCallback(private val path:Ref.ObjectRef<String>,private val fragment: PetLiveBlockFragmentNew) :Function1<Boolean,Unit>{
    override fun invoke(result: Boolean) {
        Logger.log("信息流", "发送直播消息后的回调--${result}---${path.element}---${File(path.element).exists()}")
        if (result) {
            // The file is no longer needed once the message has been sent
            if (!TextUtils.isEmpty(path.element)) {
                // A failed delete is ignored because the message has already gone out.
                try {
                    FileUtils.deleteFile(File(path.element))
                } catch (e: Exception) {
                }
            }
        } else {
            fragment.showMessage("发送失败")
        }
    }
}
