package com.pet.business.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cheyaoshi.cropimage.CropImageActivity
import com.cytavel.backend.Accounts
import com.cytavel.backend.Backend
import com.cytavel.backend.OssServer
import com.cytavel.backend.Publish
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.pet.virtual.main.PetUserCenterActivity
import com.hello.pet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginUserAvatarActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        AccountServiceStandIn.login(app, "10001")
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
    }

    @After
    fun tearDown() = AccountServiceStandIn.reset()

    @Test
    fun editProfileWithAnAlbumAvatar() {
        val center = Robolectric.buildActivity(PetUserCenterActivity::class.java, HelloRouter.intentOf(app, "/pet/minePage")).setup().get()
        val edit = center.findViewById<TextView>(R.id.tv_user_action)
        waitFor { edit.text == "编辑资料" }
        edit.performClick()
        val activity = Robolectric.buildActivity(LoginUserAvatarActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
        val nickname = activity.findViewById<EditText>(R.id.userNickName)
        assertEquals("用户10001", nickname.text.toString())

        // an empty nickname is refused before any request
        activity.findViewById<View>(R.id.nicknameClose).performClick()
        activity.findViewById<View>(R.id.login_submit).performClick()
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())

        // album -> crop (a centred square) -> compress (scaled to a long side of at most 1280)
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.userHeadImg).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(activity).nextStartedActivityForResult
        val cropper = shadowOf(Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get())
        shadowOf(activity).receiveResult(crop.intent, cropper.resultCode, cropper.resultIntent)
        val cache = File(FileUtils.getDiskCachePath(app))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        waitFor { cache.listFiles()!!.singleOrNull { it.name.startsWith("luban_") }?.let { BitmapFactory.decodeFile(it.path, bounds) }; bounds.outWidth > 0 }
        assertEquals(1000 to 1000, bounds.outWidth to bounds.outHeight)
        // the compressed avatar is uploaded through the registered IPostcardPublishService
        val avatarPath = LoginUserAvatarActivity::class.java.getDeclaredField("avatarPath").apply { isAccessible = true }
        waitFor { avatarPath.get(activity).toString().startsWith("${OssServer.url}/${Publish.bucketName}/moments_covers/") }

        nickname.setText("小橘猫")
        activity.findViewById<EditText>(R.id.etUserIntroduction).setText("爱晒太阳")
        activity.findViewById<View>(R.id.login_submit).performClick()
        waitFor { activity.isFinishing }
        val user = Accounts.user("10001")
        assertEquals("小橘猫" to "爱晒太阳", user.nickname to user.introduction)
        val prefs = SPHandle.getInstance(app, "sp_miaowa_shareinfo")
        assertEquals("小橘猫", prefs.getString("key_miaowa_nickname_info"))
        assertEquals(avatarPath.get(activity), user.avatar)
        assertEquals(user.avatar, prefs.getString("key_miaowa_avatar_info"))
    }
}
