// Stand-in for the host's postcard publish service: the states of one OSS upload.
package com.cytavel.routerprotocol.service.postcard.service

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult

interface UploadStateListener {
    fun onTaskCreated(task: OSSAsyncTask<PutObjectResult>)
    fun onProgress(total: Long, uploaded: Long, percent: Int)
    fun onSuccess(path: String)
    fun onFailure(throwable: Exception)
}
