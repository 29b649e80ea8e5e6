package com.pet.circle.main.publishtask

import com.pet.circle.main.model.PostCardPublishRequest

/**
 * 发布链: runs its tasks in list order; each task fills postCard and calls proceed() for the next.
 */
class PublishChain(
    private val tasks: List<IPublishTask>,
    val listener: PublishListener?,
    val postCard: PostCardPublishRequest
) {
    private var index = 0

    @Volatile
    private var cancelled = false

    /** Starts the first task. */
    fun submitTask() {
        index = 0
        proceed()
    }

    /** Runs the next task; nothing once all have run or the chain is cancelled. */
    @Synchronized
    fun proceed() {
        if (cancelled || index >= tasks.size) {
            return
        }
        tasks[index++].run(this)
    }

    fun cancel() {
        cancelled = true
    }

    fun isCancelled(): Boolean = cancelled
}
