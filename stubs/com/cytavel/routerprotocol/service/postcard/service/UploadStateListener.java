// Stand-in for the host's postcard-publish protocol: the states of one OSS file upload.
package com.cytavel.routerprotocol.service.postcard.service;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface UploadStateListener {
    void onTaskCreated(OSSAsyncTask<PutObjectResult> task);

    void onProgress(long currentSize, long totalSize, int progress);

    void onSuccess(String url);

    void onFailure(Exception e);
}
