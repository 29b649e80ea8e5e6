/*
 * Shared setup for the pay and sign tests. Each test starts from a reset backend, no app config,
 * user u1 signed in, a resumed activity, and Rx io work run inline on the subscribing thread. idle
 * advances the main looper's clock, queries counts backend calls by action, and waitForResults
 * waits in real time for callbacks from other threads. results collects what the listeners record.
 */
package com.cytavel.allpay

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.backend.Backend
import com.cytavel.platform.service.account.AccountServiceStandIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A signed-in user, a resumed activity, and Rx io work run in place (its results still go through the main looper). */
abstract class PayTestBase {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<Activity>
    val activity: Activity get() = controller.get()
    val results = mutableListOf<String>()

    @Before
    fun setUpPay() {
        Backend.reset()
        InitDataHolder.appConfig = null
        // Trampoline runs io-scheduled work at once on the subscribing thread, so server calls
        // finish inside the call that starts them and only main-looper delivery waits for idle().
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AccountServiceStandIn.login(app, "u1")
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDownPay() {
        RxJavaPlugins.reset()
        AccountServiceStandIn.reset()
    }

    /**
     * The default of 60 seconds of looper clock is long enough for any poll in these tests to
     * reach its last retry.
     */
    fun idle(millis: Long = 60_000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun queries(action: String) = Backend.calls.count { it.first == action }

    /** For work on threads of its own (the Alipay SDK's blocking calls). */
    fun waitForResults(count: Int = 1) {
        val end = System.currentTimeMillis() + 5000
        while (results.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(results.size >= count)
    }
}
