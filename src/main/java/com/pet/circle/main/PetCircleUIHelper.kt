/*
 * Routes pet-circle actions to other screens and shared services: it opens activities, router
 * paths and bifrost web URLs from one object. The account service is fetched from HelloRouter on
 * first use. checkLogin gates the actions that need a logged-in user; jumpPublishPostsPage builds
 * its router request only inside that gate. The object also holds one mute flag that every caller
 * shares.
 */
package com.pet.circle.main

import android.content.Context
import com.hello.pet.support.ubt.PetRecTraceManager
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService
import com.cytavel.router.HelloRouter
import com.pet.circle.main.entity.PetCircleFeedPictureEntity
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

object PetCircleUIHelper {

    /**
     * Starts true; getMuteFlag hands out this same instance, so a change made by one caller is
     * seen by all others.
     */
    private val muteFlag = AtomicBoolean(true)

    fun getMuteFlag(): AtomicBoolean = muteFlag

    private val accountService by lazy {
        HelloRouter.getService(IAccountService::class.java)
    }

    /**
     * Each extra value is sent as its toString() text, so 5 becomes "5"; nothing opens until the
     * login check passes.
     */
    fun jumpPublishPostsPage(context: Context, extra: Map<String, Any> = LinkedHashMap()) {
        checkLogin(context) {
            HelloRouter.build(context, "/pet/publishPosts").apply {
                extra.forEach { (key, value) -> putExtra(key, value.toString()) }
            }.start()
        }
    }

    fun startLogin(context: Context?) {
        if (context == null) {
            return
        }
        accountService?.startLogin(context)
    }

    /**
     * Runs action only when already logged in. Otherwise it starts login and drops action, so the
     * user must tap again after logging in. With no context, or no account service, nothing
     * happens.
     */
    fun checkLogin(
        context: Context?,
        action: () -> Unit
    ) {
        if (accountService?.isLogin() == true) {
            action()
        }
        else if (context != null) {
            accountService?.startLogin(context)
        }
    }

    /**
     * Returns null, not false, when the account service is unavailable.
     */
    fun isLogin(): Boolean? {
        return accountService?.isLogin()
    }

    fun showPicturePreview(
        context: Context,
        index: Int,
        picture: List<PetCircleFeedPictureEntity>
    ) {
        PetCirclePreImageActivity.start(context, index, picture)
    }

    fun openCatHouseApplyDetail(
        context: Context,
        catHouseId: Long
    ) {
        // URLEncoder turns the query into catHouseId%3D plus the id, so it travels inside the page
        // parameter as one value; for id 42 the tail is catHouseId%3D42.
        val url = "petapp://app.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=2021000000000016&page=pages/cathouse/cathouse-apply-detail/cathouse-apply-detail?" +
            URLEncoder.encode("catHouseId=$catHouseId", "UTF-8")
        WebStarter.from(context).setUrl(url).start()
    }

    fun playVideo(
        context: Context,
        url: String
    ) {
        PetCircleVideoActivity.start(context, url)
    }

    fun openSecondFlow(
        context: Context,
        catHouseId: String,
        adSource: String
    ) {
        HelloRouter.build(context, "/pet/secondflow").putExtra("cathouseId", catHouseId)
            .putExtra(PetRecTraceManager.KEY_AD_SOURCE, adSource).start()
    }

    fun openUnreadMessages(context: Context) {
        WebStarter.from(context)
            .setUrl("petapp://app.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=2021000000000016&page=pages/interaction/unread-message/unread-message")
            .start()
    }

    fun openOtherUserCatPage(
        context: Context,
        otherUserId: String
    ) {
        // The "=" is already written as %3D. otherUserId is appended unencoded.
        val url = "petapp://app.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=2021000000000016&page=pages/user/app-my-cat/app-my-cat?otherUserId%3D" +
            otherUserId
        WebStarter.from(context).setUrl(url).start()
    }

    fun clearPetCircleTabBadge() {
        // Sets the petCircle tab's number to 0; does nothing if the bottom tab service is missing.
        HelloRouter.getService(IBottomTabService::class.java)
            ?.showMsgNumberByTag("petCircle", 0, BottomDotStyle.NUMBER)
    }

    fun openMinePage(
        context: Context,
        userId: String
    ) {
        HelloRouter.build(context, "/pet/minePage").putExtra("userId", userId).start()
    }

}
