/*
 * Receives one publish's lifecycle: its start, progress counts, an error code with a message, the
 * success response, and its finish.
 */
package com.pet.circle.main.publishtask

import com.pet.circle.main.model.PublishResponse

interface PublishListener {
    //发布开始
    fun onStart()

    //发布进度
    fun onProgress(current: Int, total: Int)

    //发布错误
    fun onError(code: Int, msg: String?)

    //发布成功
    fun onSuccess(data: PublishResponse)

    //发布结束
    fun onFinish()
}
