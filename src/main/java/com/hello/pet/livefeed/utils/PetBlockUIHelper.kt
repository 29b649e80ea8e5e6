package com.hello.pet.livefeed.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter

/**
 * Login gate and page jumps of the post blocks. Pages are opened by route path through the
 * router; a path no screen declares is logged and ignored.
 */
object PetBlockUIHelper {

    private val accountService: IAccountService?
        get() = HelloRouter.getService(IAccountService::class.java)

    /** Null, not false, when the host has no account service. */
    fun isLogin(): Boolean? {
        return accountService?.isLogin()
    }

    /**
     * A click made before login is carried out once the user is signed in, so this is true exactly
     * when [isLogin] is.
     */
    fun needContinueAction(): Boolean? {
        return isLogin()
    }

    /**
     * Runs [action] when signed in. Otherwise opens the login page; the caller keeps its pending
     * flag and repeats the action after login.
     */
    fun runWithLogin(context: Context?, action: () -> Unit) {
        if (isLogin() == true) {
            action()
        } else {
            HelloRouter.navigate(context, "/user/login")
        }
    }

    /** Same as [runWithLogin]. */
    fun checkLogin(context: Context?, action: () -> Unit) {
        runWithLogin(context, action)
    }

    fun jumpToUserPage(context: Context?, userId: String) {
        open(context, "/pet/minePage", mapOf("userId" to userId))
    }

    /** Same as [jumpToUserPage]. */
    fun openUserProfile(context: Context?, userId: String) {
        jumpToUserPage(context, userId)
    }

    fun jumpToCatHouse(context: Context?, catHouseId: String) {
        open(context, "/pet/secondflow", mapOf("cathouseId" to catHouseId))
    }

    /** Same as [jumpToCatHouse]. */
    fun openCatHouse(context: Context?, catHouseId: String) {
        jumpToCatHouse(context, catHouseId)
    }

    /**
     * Opens the page of a cat tagged on a post, with the cat and the post's author and time.
     */
    fun jumpToCatTag(
        context: Context?,
        catLabelId: String?,
        avatar: String?,
        name: String?,
        nickname: String?,
        createTime: String?
    ) {
        open(
            context, "/pet/catLabel", mapOf(
                "catLabelId" to catLabelId,
                "avatar" to avatar,
                "name" to name,
                "nickname" to nickname,
                "createTime" to createTime
            )
        )
    }

    private fun open(context: Context?, path: String, extras: Map<String, String?>) {
        if (context == null) return
        val intent = HelloRouter.intentOf(context, path)
        if (intent == null) {
            Logger.log("PetBlockUIHelper", "no screen declared for $path")
            return
        }
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
