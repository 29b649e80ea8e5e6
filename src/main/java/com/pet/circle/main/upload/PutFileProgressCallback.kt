package com.pet.circle.main.upload

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener

/**
 * 上传进度: hands the OSS put progress to the upload listener, with the percent done.
 */
class PutFileProgressCallback(private val listener: UploadStateListener?) : OSSProgressCallback<PutObjectRequest> {
    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
        val progress = if (totalSize > 0) (currentSize * 100 / totalSize).toInt() else 0
        listener?.onProgress(currentSize, totalSize, progress)
    }
}
