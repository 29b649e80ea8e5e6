package com.pet.circle.main.publishtask

/**
 * 发布任务: one step of a publish chain. A step ends by calling chain.proceed() to start the next
 * one, or by reporting an error to chain.listener.
 */
interface IPublishTask {
    fun run(chain: PublishChain)
}
