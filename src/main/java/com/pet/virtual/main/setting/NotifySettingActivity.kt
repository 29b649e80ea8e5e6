/*
 * Shows four notification switches and writes each change back through the user-relation data
 * service. onCreate starts loading the current user's info before bindViews attaches the
 * listeners. The load's callback sets the switches with setCheckedNoEvent. Each switch listener
 * builds a NoticeConfigRequest carrying only its own flag, as 1 or 0, and hands it to
 * saveNoticeConfig. A separate row opens a routed page through WebStarter.
 */
package com.pet.virtual.main.setting

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.hello.pet.R
import com.hello.pet.support.servicemanager.PetServiceManager
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.bundlelibrary.util.WebStarter
import com.pet.circle.main.utils.clickWithDebounce
import com.pet.virtual.main.model.api.NoticeConfigRequest
import com.pet.virtual.main.service.IPetUserRelativeDataService

class NotifySettingActivity : BaseActivity() {

    /**
     * The service is looked up once by key when the activity is constructed. The non-null `as`
     * cast throws if the lookup returns null or an object of another type.
     */
    private val userRelativeService: IPetUserRelativeDataService =
        PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService

    private fun onBackClicked() {
        finish()
    }

    private fun openWxSubscribePage(view: View) {
        WebStarter.with(this).url("petapp://router.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=YOUR_APP_ID&page=pages/user/notify-setting/notify-setting").start()
    }

    private fun onFansSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the fans flag is set, and the other fields keep whatever NoticeConfigRequest
        // defaults to. For example, turning this switch on sends a request with addFans = 1.
        val request = NoticeConfigRequest().apply {
            setAddFans(if (isChecked) 1 else 0)
        }
        saveNoticeConfig(request)
    }

    private fun onCommentSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val request = NoticeConfigRequest().apply {
            setAddComment(if (isChecked) 1 else 0)
        }
        saveNoticeConfig(request)
    }

    private fun onLikeSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val request = NoticeConfigRequest().apply {
            setAddPrefer(if (isChecked) 1 else 0)
        }
        saveNoticeConfig(request)
    }

    private fun onFollowNewCircleSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val request = NoticeConfigRequest().apply {
            setAddUserFeed(if (isChecked) 1 else 0)
        }
        saveNoticeConfig(request)
    }

    private fun saveNoticeConfig(request: NoticeConfigRequest) {
        // A failure only shows a toast, and the switch keeps its toggled state. Success has no
        // further effect here.
        userRelativeService.updateNoticeConfig(request) {
            if (!it.isSuccess()) {
                showToast("网络开小差，请稍后再试~")
            }
        }
    }

    open fun onNoticeSaved() {

    }

    private fun loadUserInfo() {
        val userId = userRelativeService.getCurrentUserId()
        // For example, a noticeConfig with addComment = 0 turns off only sb_comment. A null
        // response leaves all four switches on.
        userRelativeService.fetchUserInfo(userId) { _, response ->
            // A missing value counts as enabled; only an explicit 0 turns a switch off
            findViewById<SwitchButton>(R.id.sb_follow)
                .setCheckedNoEvent(response?.noticeConfig?.addFans != 0)
            findViewById<SwitchButton>(R.id.sb_comment)
                .setCheckedNoEvent(response?.noticeConfig?.addComment != 0)
            findViewById<SwitchButton>(R.id.sb_get_like)
                .setCheckedNoEvent(response?.noticeConfig?.addPrefer != 0)
            findViewById<SwitchButton>(R.id.sb_follow_new_circle)
                .setCheckedNoEvent(response?.noticeConfig?.addUserFeed != 0)
        }
    }

    private fun bindViews() {
        // The ?. on each lookup skips binding a listener when the layout has no such view.
        findViewById<TopBar>(R.id.topBar)?.apply {
            setOnLeftClickListener(::onBackClicked)
        }
        findViewById<LinearLayout>(R.id.ll_setting_cat_notify)?.let {
            it.clickWithDebounce {
                openWxSubscribePage(it)
            }
        }
        findViewById<SwitchButton>(R.id.sb_follow)?.apply {
            setOnCheckedChangeListener(::onFansSwitchChanged)
        }
        findViewById<SwitchButton>(R.id.sb_comment)?.apply {
            setOnCheckedChangeListener(::onCommentSwitchChanged)
        }
        findViewById<SwitchButton>(R.id.sb_get_like)?.apply {
            setOnCheckedChangeListener(::onLikeSwitchChanged)
        }
        findViewById<SwitchButton>(R.id.sb_follow_new_circle)?.apply {
            setOnCheckedChangeListener(::onFollowNewCircleSwitchChanged)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notify_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fetch is started before the listeners are bound, and its callback sets the switches
        // without going through bindViews.
        loadUserInfo()
        bindViews()
    }
}
