package com.hello.pet.livefeed.fragment.block

import android.text.TextUtils
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.FileUtils
import java.io.File

/**
 * path is the picture file sent with the message, or empty when none was.
 */
internal class SendChatMessageCallback(private val path:String,private val fragment: PetLiveBlockFragmentNew) :Function1<Boolean,Unit>{
    override fun invoke(result: Boolean) {
        Logger.log("信息流", "发送直播消息后的回调--${result}---${path}---${File(path).exists()}")
        if (result) {
            // The file is no longer needed once the message has been sent
            if (!TextUtils.isEmpty(path)) {
                // A failed delete is ignored because the message has already gone out.
                try {
                    FileUtils.deleteFile(File(path))
                } catch (e: Exception) {
                }
            }
        } else {
            fragment.showMessage("发送失败")
        }
    }
}
