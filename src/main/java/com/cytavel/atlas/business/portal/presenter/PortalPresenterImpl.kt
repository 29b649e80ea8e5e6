/*
 * Drives the launch entry screen: handleIntent either finishes a duplicate launcher entry, shows
 * the first-run privacy dialog, or shows the splash and runs initAfterPermission, which opens home
 * and ends in onSplashFinished. The same call also starts background work on an IO executor:
 * socket setup, the login/logout and connectivity receivers, and the camera and location
 * permission events. Instance state (agreePrivacy, haveUpdate, both receivers, delayTasks) is
 * written by these steps, and onDestroy releases the receivers. Consent must be saved before
 * initTcpNetWork, because that method returns early without it.
 */
package com.cytavel.atlas.business.portal.presenter

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.cytavel.executor.DispatcherExecutor

import com.cheyaoshi.cknetworking.utils.NetworkUtil
import com.cytavel.advertbundle.ubt.AttributionEventHelper
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.atlas.UpRecordU
import com.cytavel.atlas.application.task.HelloThirdPartyAuthTask
import com.cytavel.atlas.application.task.permission.InitClientTask
import com.cytavel.atlas.business.portal.model.PortalService
import com.cytavel.atlas.business.portal.model.api.StartEventRequest
import com.cytavel.atlas.net.AppNetClient
import com.cytavel.atlas.netapi.AppTcpManager
import com.cytavel.atlas.umlink.UMLinkManager
import com.cytavel.atlas.utils.DriverAppNecessaryPermissionDelegate
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.atlas.utils.UserConfigUtils
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.devicefingerprint.DeviceFingerprint
import com.cytavel.deviceinfo.DeviceInfoUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.crypto.utils.SecretChecker
import com.cytavel.networking.crypto.utils.SecretHelper
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomepageBusinessService
import com.cytavel.thread.pool.HelloIOThreadExecutor
import com.cytavel.transactorlibrary.actionbus.ActionBusProcesser
import com.cytavel.user.service.IUserLoadAdvertService
import com.cytavel.userbundle.business.versionupdate.VersionUpdateActivity
import com.pet.business.utils.SystemNoticeHelperOld
import com.pet.business.utils.ViewTraceConfig

import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

class PortalPresenterImpl(
    context: Activity,
    private val view: PortalPresenter.View
) : AbstractPresenter(context, view), PortalPresenter {

    /**
     * Intentionally a no-op, so the onAttach calls in onLoginSuccess and onLogoutSuccess have no
     * effect in this class.
     */
    override fun onAttach(context: Context) = Unit

    override fun enableUbt() {
        HiUBT.getInstance().a(true)
    }

    /**
     * Runs at construction, after the primary constructor has set context, so every presenter
     * instance writes a new progress key.
     */
    init {
        saveLaunchProgressKey()
    }

    /**
     * 标记是否授予了权限
     */
    private var permissionsGranted: Boolean = false

    /**
     * 必要权限代理
     */
    private var permissionReceiver: DriverAppNecessaryPermissionDelegate? = null

    /**
     * 权限状态变化回调
     */
    private val permissionCallback =
        object : DriverAppNecessaryPermissionDelegate.PermissionCallback {
            // Both grant and denial lead to the same path: the flag is set and initAfterPermission
            // runs, so the launch continues either way.
            override fun onGranted() {
                permissionsGranted = true
                initAfterPermission()
            }

            override fun onDenied() {
                permissionsGranted = true
                initAfterPermission()
            }
        }

    companion object {

        private var started: Boolean = false

        @JvmField
        var intentHandled = false
    }


    private var loginOrOutReceiver: LoginOrOutReceiver? =
        null

    /**
     * Non-null only while the presenter is waiting for connectivity after starting offline; it is
     * cleared once the receiver is unregistered.
     */
    var networkReceiver: BroadcastReceiver? = null

    /**
     * 生成本次启动的进度标识并保存
     */
    private fun saveLaunchProgressKey() {
        // A UUID string is 36 characters with four hyphens, so removing them leaves a 32-character
        // hex key.
        val progressKey = UUID.randomUUID().toString().replace(Regex("-"), "")
        SPHandle.getInstance(context, "sp_splash_launch").putString("progressKey", progressKey)
    }

    private fun markStarted() {
        started = true
    }

    override fun handleIntent(intent: Intent) {
        // Set before the finish check, so the flag is true even when this intent only finishes the
        // activity.
        intentHandled = true
        // 非任务栈根的启动器入口直接结束
        if (finishExits(intent)) {
            return
        }

        with(context) {
            // 用户隐私协议
            agreePrivacy = PrivacyUtils.isAgreed(this)

            // 权限提示
            permissionReceiver = DriverAppNecessaryPermissionDelegate(this, permissionCallback)

            // 是否首次进入
            val isFirstOpen = UserConfigUtils.isFirstOpen(this)
            // The first-open time is saved before the privacy check, so it is recorded whether the
            // dialog or the splash follows.
            if (isFirstOpen) {
                UserConfigUtils.saveFirstOpenTime(this)
            }
            // The dialog appears only on a first open without consent; a later open without
            // consent goes straight to the splash path.
            if (!agreePrivacy && isFirstOpen) {
                UserConfigUtils.setPrivacyDialogShown(this, true)
                // 展示隐私协议弹窗
                view.showPrivacyDialog()
            } else {
                // 展示广告页
                view.showSplash()
                initAfterPermission()
            }

            SystemNoticeHelperOld.reportNotificationPermission(this, coroutine)
            // These steps run off the main thread whatever the privacy branch was; initTcpNetWork
            // inside returns at once if consent is missing.
            HelloIOThreadExecutor.b.a().execute {
                initTcpNetWork()
                registerReceive()
                registerNetworkActionReceiver()
                uploadCameraPermission()
                uploadLocationPermission()
            }
        }
    }

    private fun initAfterPermission() {
        with(context) {
            // Reached from handleIntent and from both permission callbacks, so this setup and
            // openHome can run more than once per launch.
            LocationManager.getInstance().b(this)
            SPHandle.getDefault(context).putLong("start_location_time", System.currentTimeMillis())
            ViewTraceConfig.setTraceEnabled(false)
            view.openHome()
            // The first-open attribution has its own try, so an exception there does not stop the
            // splash from finishing.
            try {
                if (UserConfigUtils.isFirstOpen(this)) {
                    SPHandle.getInstance(this, "sp_hello_bike_app").putBoolean("APP_FIRST_ACTIVE", false)
                    AttributionEventHelper.addAttributionEvent("market_activate", null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // haveUpdate is true only after recordStartupTime has run, and in that case the
                // splash is hidden before finishing.
                if (haveUpdate) {
                    view.setSplashVisible(false)
                }
                // Throwable is caught, so errors from the version check, services or deferred
                // tasks do not escape initAfterPermission.
                onSplashFinished()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 延迟任务
     */
    private val delayTasks = LinkedList<Runnable>()

    private var haveUpdate = false

    override fun recordStartupTime(notify: Boolean) {
        // Guards against a second report: the first call sets the flag and sends the launch time,
        // and any later call does nothing.
        if (!haveUpdate) {
            haveUpdate = true
            UpRecordU.launchTime = System.currentTimeMillis()
            UpRecordU.reportLaunchTime()
        }
    }

    private var agreePrivacy = false


    override fun onPrivacyAccepted() {
        // Consent is persisted first so the PrivacyUtils.isAgreed check inside initTcpNetWork
        // passes.
        PrivacyUtils.saveAgreed(context)
        agreePrivacy = true
        deviceRefreshSecret()
        asyncGetDeviceInfo()
        initTcpNetWork()
    }

    /**
     * Works only when both the helper and its checker exist; otherwise nothing is refreshed.
     */
    private fun deviceRefreshSecret() {
        DeviceFingerprint.a(true)
        val helper = SecretHelper.a()
        if (helper != null) {
            val checker = helper.secretChecker
            if (checker != null) {
                helper.prefs.b()
                val newFingerprint = DeviceFingerprint.a(context, true)
                helper.fp = newFingerprint
                // The checker is rebuilt with three values copied from the old one and the third
                // argument replaced by the new fingerprint, then the expiry check runs against it.
                helper.secretChecker = SecretChecker(
                    checker.a(), checker.b(), newFingerprint.fingerprint,
                    checker.d()
                )
                helper.checkSecretIsExpired()
            }
        }
    }

    override fun onPermissionRefused() {
        view.showSplash()
    }

    private val pendingTasks = ConcurrentLinkedQueue<Runnable>()

    /**
     * Order is version check, homepage service, advert service, notification clearing, then
     * deferred tasks; a service the router cannot provide is skipped.
     */
    override fun onSplashFinished() {
        /**update版本检查 */
        showVersionCheck()

        val service = HelloRouter.getService(IHomepageBusinessService::class.java)
        if (service != null) {
            service.a()
        }

        val loadAdvertService = HelloRouter.getService(IUserLoadAdvertService::class.java)
        loadAdvertService?.afterLoadAdvert()

        SystemNoticeHelperOld.cancelAllNotifications(context)
        runDeferTasks()
    }

    override fun runThirdPartyAuth() {
        val thirdPartyAuthTask = HelloThirdPartyAuthTask()
        // The task is run on whatever executor its own runOn returns.
        thirdPartyAuthTask.runOn().submit(Runnable { thirdPartyAuthTask.run() })
    }

    override fun recordStartEvent() {
        // The timestamp is sent as a decimal string of epoch milliseconds.
        val req = StartEventRequest(3, System.currentTimeMillis().toString())

        val portalService = AppNetClient.create(PortalService::class.java)
        val observable = portalService.recordStartEvent(req)
        observable.subscribe(object : ApiObserver<Boolean>() {
            override fun onApiSuccess(data: Boolean) {
                super.onApiSuccess(data)
            }

            override fun onApiFailed(code: Int, msg: String?) {
                super.onApiFailed(code, msg)
            }

        })

    }

    /**
     * Returns true and finishes only when the activity is not the task root and the intent is
     * ACTION_MAIN with the LAUNCHER category; a null intent always returns false.
     */
    private fun finishExits(intent: Intent?): Boolean {
        with(context as Activity) {
            if (!this.isTaskRoot && intent != null) {
                val intentAction = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intentAction) {
                    finish()
                    return true
                }
            }
        }
        return false
    }

    fun initTcpNetWork() {
        with(context) {
            // 用户协议检测
            if (!PrivacyUtils.isAgreed(this)) return

            val clientTask = InitClientTask(this)
            // With no client id yet, socket setup waits for the task's callback; otherwise the
            // socket starts now. The task runs in both cases.
            if (TextUtils.isEmpty(ClientIdUtils.a(this))) {
                clientTask.setCallback { AppTcpManager.initSocket(context) }
            } else {
                AppTcpManager.initSocket(this)
            }
            clientTask.run()
        }
    }

    private fun registerReceive() {
        // An existing receiver is reused rather than replaced; only in-process broadcasts for the
        // two actions reach it.
        if (loginOrOutReceiver == null) {
            loginOrOutReceiver = LoginOrOutReceiver()
        }
        loginOrOutReceiver!!.a(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.cytavel.login.action")
        intentFilter.addAction("com.cytavel.logout.action")
        LocalBroadcastManager.getInstance(context).registerReceiver(loginOrOutReceiver!!, intentFilter)
    }

    private fun unregisterReceive() {
        // Nulling the field makes a second call a no-op.
        if (loginOrOutReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loginOrOutReceiver!!)
            loginOrOutReceiver = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkActionReceiver()
        unregisterReceive()
        UMLinkManager.getInstance().release()
    }

    override fun onLoginSuccess() {
        try {
            ActionBusProcesser.a().b(true)
            onAttach(context)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onLogoutSuccess() {
        try {
            view.onLoggedOut()
            ActionBusProcesser.a().b(false)
            onAttach(context)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun showVersionCheck() {
        VersionUpdateActivity.b(context, true)
    }

    private fun runDeferTasks() {
        // Drains in FIFO order until empty, so tasks added while draining also run here.
        while (delayTasks.size > 0) {
            delayTasks.poll()?.run()
        }
    }

    private fun asyncGetDeviceInfo() {
        try {
            // Exceptions from submitting the job are caught and printed; inside the job, only
            // non-null messages from the device-info callback are logged.
            DispatcherExecutor.b().submit(Runnable {
                DeviceInfoUtil.a(context) { msg ->
                    if (msg != null) {
                        HiLogger.log(msg)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun uploadCameraPermission() {
        val hashMap = HashMap<String, String>()
        // Reports "1" when CAMERA is granted and "0" otherwise, for example "0" on a fresh install
        // before the user is asked.
        hashMap["authority"] = if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) "1" else "0"
        UbtUtil.addPlatformCustomEvent("Camera.permissions", hashMap)
    }

    private fun uploadLocationPermission() {
        val hashMap = HashMap<String, String>()
        // Only coarse location is checked, so "1" is sent even if fine location is not granted.
        hashMap["authority"] = if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) "1" else "0"
        UbtUtil.addPlatformCustomEvent("Positioning.authority", hashMap)
    }

    /**
     * Socket连接
     */
    private fun registerNetworkActionReceiver() {
        // The receiver is registered only when the device is offline at this moment; if a network
        // is already up, nothing is registered.
        if (!NetworkUtil.isNetworkConnected(context)) {
            this.networkReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    val intentAction = intent.action
                    if (ConnectivityManager.CONNECTIVITY_ACTION == intentAction) {
                        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val netInfo = cm.activeNetworkInfo
                        // The first connectivity broadcast with an active network starts the
                        // socket and removes this receiver, so later network changes are ignored.
                        if (netInfo != null) {
                            AppTcpManager.initSocket(context)
                            unregisterNetworkActionReceiver()
                            ActionBusProcesser.a().a(true)
                        }
                    }
                }
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.priority = 999
            context.registerReceiver(networkReceiver, intentFilter)
        }
    }

    /**
     * 解除注册
     */
    private fun unregisterNetworkActionReceiver() {
        // The local copy lets the mutable field be smart-cast after the null check.
        val networkReceiver = networkReceiver
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver)
            this.networkReceiver = null
        }
    }

}
