package com.cytavel.allpay.paycomponent.listener

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Watches the app's activities while a pay flow waits in another app. When the app comes back to
 * the foreground (one of its activities starts after none was started), onAppForeground() runs,
 * and the first activity resumed after that is named (its class name) to onAppMessage().
 * foreground tells whether the given activity is on screen when watching starts.
 */
open class PayAppLifeCycleObserver(foreground: Boolean, activity: Activity) : Application.ActivityLifecycleCallbacks {

    private val started = HashSet<Int>()
    private var returned = false

    init {
        if (foreground) {
            started.add(System.identityHashCode(activity))
        }
    }

    open fun onAppForeground() {}

    open fun onAppMessage(message: String?) {}

    override fun onActivityStarted(activity: Activity) {
        val wasBackground = started.isEmpty()
        started.add(System.identityHashCode(activity))
        if (wasBackground) {
            returned = true
            onAppForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (returned) {
            returned = false
            onAppMessage(activity.javaClass.name)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        started.remove(System.identityHashCode(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        started.remove(System.identityHashCode(activity))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
