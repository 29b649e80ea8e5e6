/*
 * Starts an OSS upload for one file, and first loads the OSS config if UploadClient holds none.
 * Both paths check isConfigValid. If the config is valid, the upload task is created and handed to
 * onTaskCreated. If it is not, the cached config is cleared and the listener receives
 * OssConfigInValidException.
 */
package com.pet.circle.main.upload

import android.content.Context
import com.cytavel.routerprotocol.service.postcard.service.OssConfigInValidException
import com.cytavel.routerprotocol.service.postcard.service.UpdateOssConfigListener
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener

object FileUploader {
    fun uploadFile(
        context: Context,
        dir: String,
        filePath: String,
        listener: UploadStateListener?
    ) {

        if (UploadClient.instance.getOssConfig() == null) {
            // 尚无 OSS 配置时先拉取配置，再上传
            UploadClient.instance.updateConfig(object : UpdateOssConfigListener {
                override fun onSuccess() {
                    // Validity is checked after the refresh as well, because the fetched config
                    // may itself be invalid.
                    if (UploadClient.instance.isConfigValid) {
                        listener?.onTaskCreated(
                            UploadClient.instance.upload(
                                context,
                                dir,
                                filePath,
                                listener
                            )
                        )
                    } else {
                        // Clearing the config makes the next uploadFile call fetch again instead
                        // of reusing the invalid config.
                        UploadClient.instance.setOssConfig(null)
                        listener?.onFailure(OssConfigInValidException())
                    }
                }

                // The failure code becomes the exception's message, so a null code gives an
                // exception with no message.
                override fun onFailure(code: String?) {
                    listener?.onFailure(Exception(code))
                }
            })
        } else {

            if (UploadClient.instance.isConfigValid) {
                listener?.onTaskCreated(UploadClient.instance.upload(context, dir, filePath, listener))
            } else {
                UploadClient.instance.setOssConfig(null)
                listener?.onFailure(OssConfigInValidException())
            }

        }
    }
}
