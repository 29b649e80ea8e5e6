/*
 * Uploads local files to an OSS bucket under random UUID object names and reports progress,
 * success URL or failure to an UploadStateListener. updateConfig fetches the connection settings
 * in a background coroutine, drops the cached OSSClient when the endpoint or key pair changed,
 * then stores the new config. upload builds the client lazily from whatever config is current,
 * then sends an asynchronous put request. Request signing reads the key pair from the config each
 * time it signs, while the endpoint is fixed when the client is built, so config should be set
 * before the first upload.
 */
package com.pet.circle.main.upload

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.networking.http.core.await
import com.cytavel.routerprotocol.service.postcard.service.UpdateOssConfigListener
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener
import com.pet.circle.main.api.MTRetrofit
import com.pet.circle.main.api.PostCardService
import com.pet.circle.main.model.OssConfigModel
import com.pet.circle.main.model.OssConfigRequest
import java.io.File
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadClient {

    /**
     * Built lazily by upload and set back to null by updateConfig when the endpoint or keys
     * change, so the next upload rebuilds it.
     */
    private var ossClient: OSSClient? = null
    private var ossConfig: OssConfigModel? = null

    fun getOssConfig() = ossConfig

    /**
     * oss 上传
     *
     * @param context 上下文
     * @param uploadDir 上传的目录
     * @param filePath 本地文件路径
     * @param listener 上传状态结果回调监听器
     */
    fun upload(
        context: Context,
        uploadDir: String,
        filePath: String,
        listener: UploadStateListener?
    ): OSSAsyncTask<PutObjectResult>? {
        // Only rebuilds when the client is null, which is either the first call or right after a
        // credential change.
        if (ossClient == null) {
            initOssClient(context)
        }

        // 将上传的文件名设置为随机 uuid
        var fileName = uuid
        // With uploadDir "avatar" the key becomes "avatar" + separator + uuid; an empty uploadDir
        // leaves the bare uuid.
        if (uploadDir.isNotEmpty()) {
            fileName = uploadDir + File.separator + fileName
        }

        val put = PutObjectRequest(
            ossConfig?.bucketName,
            fileName,
            filePath
        )
        // 监听上传进度
        put.progressCallback = PutFileProgressCallback(listener)
        // Returns the SDK task so callers can cancel it; the result is null if no client exists.
        val task = ossClient?.asyncPutObject(put,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    // Domain and key are joined with no separator, so staticDomain "d/" and key
                    // "avatar/x" give "d/avatar/x".
                    val fileUrl: String? = ossConfig?.staticDomain + fileName
                    listener?.onSuccess(fileUrl)
                }

                // A client-side exception takes precedence over a service exception; a generic
                // exception is sent only when both are null.
                override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // 请求异常
                    if (clientException != null) {
                        listener?.onFailure(clientException)
                    } else if (serviceException != null) {
                        listener?.onFailure(serviceException)
                    } else {
                        listener?.onFailure(Exception("上传失败"))
                    }
                }
            })

        return task
    }

    fun initOssClient(context: Context) {
        // Timeouts of 15 * 1000 each, at most 5 concurrent requests and 2 retries come from the
        // companion constants.
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(CONNECTION_TIMEOUT)
        conf.setSocketTimeout(SOCKET_TIMEOUT)
        conf.maxConcurrentRequest = MAX_CONCURRENT_REQUESTS
        conf.maxErrorRetry = MAX_ERROR_RETRY
        val credentialProvider: OSSCredentialProvider =
            object : OSSCustomSignerCredentialProvider() {
                // Called per request and reads ossConfig at that moment, so keys changed by
                // setOssConfig are used even before the client is rebuilt.
                override fun signContent(content: String): String = try {
                    OSSUtils.sign(getOssConfig()?.accessKeyId, getOssConfig()?.accessKeySecret, content)
                } catch (e: IllegalStateException) {
                    HiLogger.e(e.message)
                    ""
                }
            }
        // The endpoint is captured here; later endpoint changes need a new client.
        ossClient = OSSClient(context.applicationContext, ossConfig?.endPointPublic, credentialProvider, conf)
    }

    fun updateConfig(listener: UpdateOssConfigListener? = null) {
        // GlobalScope.launch runs on the default dispatcher, so listener callbacks arrive off the
        // main thread.
        GlobalScope.launch {
            val call = MTRetrofit.getInstance().create(PostCardService::class.java).getOssConfig(OssConfigRequest())
            call.await().apply {
                if (isSuccess && data != null) {
                    // Only endpoint, key id and secret are compared; bucket and staticDomain are
                    // read on every upload and need no rebuild.
                    getOssConfig().run {
                        // No previous config means no client should survive.
                        if (this == null) {
                            ossClient = null
                        } else {
                            if (!endPointPublic?.equals(data?.endPointPublic)!!) ossClient = null else if (!accessKeyId?.equals(data?.accessKeyId)!!) ossClient =
                                null else if (!accessKeySecret?.equals(data?.accessKeySecret)!!) ossClient = null

                        }
                    }

                    // 更新凭证
                    setOssConfig(data)
                    listener?.onSuccess()
                } else {
                    // Reached when the response failed or carried no data; the server message is
                    // passed on.
                    listener?.onFailure(msg)
                }
            }
        }
    }

    fun setOssConfig(config: OssConfigModel?) {
        this.ossConfig = config
    }

    /**
     * 判断 OSSConfig 是否有效
     */
    val isConfigValid: Boolean
        get() {
            // Valid only when all five fields are non-blank.
            val config = ossConfig ?: return false
            return if (config.endPointPublic.isNullOrBlank()) false else if (config.accessKeyId.isNullOrBlank()) false else if (
                config.accessKeySecret.isNullOrBlank()
            ) false else if (config.bucketName.isNullOrBlank()) false else !config.staticDomain.isNullOrBlank()
        }

    /**
     * 生成uuid
     *
     * @return uuid
     */
    val uuid: String
        get() = UUID.randomUUID().toString()

    companion object {

        private const val CONNECTION_TIMEOUT = 15 * 1000
        private const val SOCKET_TIMEOUT = 15 * 1000
        private const val MAX_CONCURRENT_REQUESTS = 5
        private const val MAX_ERROR_RETRY = 2

        // One shared instance, created on first access.
        val instance by lazy(LazyThreadSafetyMode.NONE) { UploadClient() }

    }
}
