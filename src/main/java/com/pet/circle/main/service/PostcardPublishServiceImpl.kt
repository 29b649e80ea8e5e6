/*
 * Implements the router-facing postcard publish service by forwarding each call to local upload
 * code. Config refreshes go to the UploadClient singleton, and file uploads go to FileUploader.
 */
package com.pet.circle.main.service

import android.content.Context
import com.cytavel.routerprotocol.service.postcard.service.IPostcardPublishService
import com.cytavel.routerprotocol.service.postcard.service.UpdateOssConfigListener
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener
import com.pet.circle.main.upload.FileUploader
import com.pet.circle.main.upload.UploadClient

public class PostcardPublishServiceImpl : IPostcardPublishService {
    override fun updateOssConfig(listener: UpdateOssConfigListener?) {
        return UploadClient.instance.updateConfig(listener)
    }

    override fun uploadFileToOSS(
        context: Context,
        dir: String,
        filePath: String,
        uploadStateListener: UploadStateListener?
    ) {
        // When no OSS config is cached, FileUploader fetches one first, so callers need not call
        // updateOssConfig beforehand.
        return FileUploader.uploadFile(context, dir, filePath, uploadStateListener)
    }


}
