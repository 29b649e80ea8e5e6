/*
 * Sends the chain's post card to the publish endpoint, suspending until the response arrives. It
 * then reports either the response data or an error code with the server message to the chain's
 * listener.
 */
package com.pet.circle.main.publishtask.tasks

import com.cytavel.networking.http.core.await
import com.pet.circle.main.api.MTRetrofit
import com.pet.circle.main.api.PostCardService
import com.pet.circle.main.publishtask.PublishChain
import com.pet.circle.main.publishtask.PublishCode

/**
 * 调用发布接口
 */
suspend fun runPublishTask(chain: PublishChain, task: PublishTask) {
    val service = MTRetrofit.getInstance().create(PostCardService::class.java)
    val response = service.publishPostCard(chain.postCard).await(task.createCallback())
    if (response.isSuccess) {
        // When the chain has no listener, the outcome is not reported anywhere.
        chain.listener?.onSuccess(response.data)
    } else {
        // Token failures are reported with tokenErrorCode. Every other failure is reported with
        // publishErrorCode.
        if (response.isTokenError()) {
            chain.listener?.onError(PublishCode.tokenErrorCode, response.msg)
        } else {
            chain.listener?.onError(PublishCode.publishErrorCode, response.msg)
        }
    }
}
