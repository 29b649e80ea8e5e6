package com.pet.circle.main.publishtask.tasks

import android.content.Context
import com.pet.circle.main.publishtask.IPublishTask
import com.pet.circle.main.publishtask.PublishChain
import com.pet.circle.main.publishtask.PublishListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 发布帖子: the chain's last step, which posts the filled request (runPublishTask).
 */
class PublishTask(val context: Context, private val listener: PublishListener) : IPublishTask {

    /** The owner of the publish call: the listener that hears its result. */
    fun createCallback(): PublishListener = listener

    override fun run(chain: PublishChain) {
        GlobalScope.launch { runPublishTask(chain, this@PublishTask) }
    }
}
