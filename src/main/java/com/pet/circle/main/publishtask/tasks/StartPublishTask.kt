/*
 * This chain step logs, tells the chain's listener that publishing has begun, then calls proceed
 * so that the next task runs.
 */
package com.pet.circle.main.publishtask.tasks

import android.content.Context
import com.cytavel.android.component.logger.core.HiLogger
import com.pet.circle.main.publishtask.IPublishTask
import com.pet.circle.main.publishtask.PublishChain

/**
 * 开始发布
 */
class StartPublishTask(context: Context) : IPublishTask {
    override fun run(chain: PublishChain) {
        HiLogger.e("pubdev","StartPublishTask")
        chain.listener?.onStart()
        chain.proceed()
    }
}
