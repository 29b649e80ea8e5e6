/*
 * Robolectric tests for the profile editor that is reached from the home's petMe tab. They cover
 * nickname validation, taking an avatar from the album or the camera, cropping and compressing it,
 * uploading it over OSS, and saving nickname, introduction and avatar to the account and to shared
 * preferences. Each test starts with user 10001 logged in and read-storage permission granted;
 * tearDown logs out and resets the OSS endpoint and the upload client's config. The helpers chain
 * together: editProfile opens the editor, cropAndCompress feeds the pick and crop results back
 * into the activity and checks the compressed file, and cropCompressAndUpload then waits on the
 * private cachedAvatarUrl field for the upload.
 */
package com.pet.business.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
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
import com.hello.pet.example.HomeActivity
import com.hello.pet.waitFor
import com.pet.circle.main.upload.UploadClient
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
import java.io.OutputStream
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginUserAvatarActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        AccountServiceStandIn.login(app, "10001")
        // Needed for the album pick; the camera test grants CAMERA on top of this.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
    }

    @After
    fun tearDown() {
        AccountServiceStandIn.reset()
        // back to the local OSS stand-in: the next upload asks for the config again
        Publish.ossEndpoint = null
        UploadClient.instance.setOssConfig(null)
    }

    /** The 我的 tab's 编辑资料 opens the profile editor. */
    private fun editProfile(): LoginUserAvatarActivity {
        // The home is opened on the petMe tab through a router intent. The edit action's text is
        // polled because the tab fills asynchronously, and the editor is then built from the
        // intent that the click started.
        val home = Robolectric.buildActivity(HomeActivity::class.java, HelloRouter.intentOf(app, "/app/home?bottomTab=petMe")).setup().get()
        val edit = home.findViewById<TextView>(R.id.tv_user_action)
        waitFor { edit.text == "编辑资料" }
        edit.performClick()
        return Robolectric.buildActivity(LoginUserAvatarActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * Writes a 3000x2000 PNG to out and closes the stream. After cropping and compression the
     * result is asserted to be 1000x1000.
     */
    private fun photo(out: OutputStream) = out.use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** Picks the avatar source in the popup; the source answers with a photo through answer. */
    private fun cropAndCompress(activity: LoginUserAvatarActivity, source: Int, answer: (Intent) -> Intent?) {
        // Tapping the avatar opens an AlertDialog; source is the list position clicked, 0 for the
        // album and 1 for the camera in these tests.
        activity.findViewById<View>(R.id.userHeadImg).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, source, source.toLong())
        // The pick request is answered by hand with RESULT_OK and whatever answer builds from the
        // request intent.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, answer(pick.intent))
        // crop (a centred square) -> compress (scaled to a long side of at most 1280)
        val crop = shadowOf(activity).nextStartedActivityForResult
        // CropImageActivity is really run on the crop intent, and its result code and intent are
        // handed back to the editor.
        val cropper = shadowOf(Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get())
        shadowOf(activity).receiveResult(crop.intent, cropper.resultCode, cropper.resultIntent)
        val cache = File(FileUtils.getDiskCachePath(app))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Waits until exactly one luban_ file is in the disk cache and it decodes to a positive
        // width. inJustDecodeBounds reads only the size, so outWidth stays 0 until a file decodes.
        // With two such files singleOrNull gives null, and the wait goes on until it times out.
        waitFor { cache.listFiles()!!.singleOrNull { it.name.startsWith("luban_") }?.let { BitmapFactory.decodeFile(it.path, bounds) }; bounds.outWidth > 0 }
        assertEquals(1000 to 1000, bounds.outWidth to bounds.outHeight)
    }

    private fun cropCompressAndUpload(activity: LoginUserAvatarActivity, source: Int, answer: (Intent) -> Intent?): String {
        cropAndCompress(activity, source, answer)
        // the compressed avatar is uploaded through the registered IPostcardPublishService
        val uploaded = LoginUserAvatarActivity::class.java.getDeclaredField("cachedAvatarUrl").apply { isAccessible = true }
        waitFor { uploaded.get(activity).toString().startsWith("${OssServer.url}/${Publish.bucketName}/moments_covers/") }
        return uploaded.get(activity).toString()
    }

    @Test
    fun editProfileWithAnAlbumAvatarKeepsTheIntroduction() {
        // Set before the editor opens, so the introduction field is prefilled from it.
        Accounts.user("10001").introduction = "爱晒太阳"
        val activity = editProfile()
        val nickname = activity.findViewById<EditText>(R.id.userNickName)
        assertEquals("用户10001", nickname.text.toString())
        assertEquals("爱晒太阳", activity.findViewById<EditText>(R.id.etUserIntroduction).text.toString())

        // an empty nickname is refused before any request
        activity.findViewById<View>(R.id.nicknameClose).performClick()
        activity.findViewById<View>(R.id.login_submit).performClick()
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())

        val picked = File(app.cacheDir, "picked.png")
        // The album answer is a file URI pointing at this picture.
        photo(picked.outputStream())
        val avatar = cropCompressAndUpload(activity, 0) { pick ->
            assertEquals(Intent.ACTION_PICK, pick.action)
            Intent().setData(Uri.fromFile(picked))
        }

        // the introduction, untouched, is kept
        nickname.setText("小橘猫")
        activity.findViewById<View>(R.id.login_submit).performClick()
        waitFor { activity.isFinishing }
        val user = Accounts.user("10001")
        assertEquals("小橘猫" to "爱晒太阳", user.nickname to user.introduction)
        // The saved nickname and avatar must also be copied into the sp_miaowa_shareinfo
        // preferences.
        val prefs = SPHandle.getInstance(app, "sp_miaowa_shareinfo")
        assertEquals("小橘猫", prefs.getString("key_miaowa_nickname_info"))
        assertEquals(avatar, user.avatar)
        assertEquals(user.avatar, prefs.getString("key_miaowa_avatar_info"))
    }

    @Test
    fun cameraAvatarIsWrittenThroughTheFileProviderThenCroppedAndUploaded() {
        // The camera source needs CAMERA in addition to the read-storage permission from setUp.
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        val activity = editProfile()
        cropCompressAndUpload(activity, 1) { capture ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
            // the camera app writes the photo to the FileProvider URI it is handed
            photo(app.contentResolver.openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!)
            // The result data is null because the photo is already at the EXTRA_OUTPUT URI the
            // editor passed.
            null
        }
    }

    @Test
    fun submitWaitsForTheAvatarUploadAndAFailedUploadKeepsTheAvatarBefore() {
        // This is the avatar the account must still have after the upload fails.
        Accounts.user("10001").avatar = "https://img.example/cat.png"
        // an OSS endpoint that takes the upload and never answers
        val silent = ServerSocket(0)
        Publish.ossEndpoint = "http://127.0.0.1:${silent.localPort}"
        // With the client's config cleared, the next upload asks the backend for config again and
        // picks up this endpoint.
        UploadClient.instance.setOssConfig(null)
        val activity = editProfile()
        val picked = File(app.cacheDir, "picked.png")
        photo(picked.outputStream())
        cropAndCompress(activity, 0) { Intent().setData(Uri.fromFile(picked)) }
        // Backend.calls is read while holding the Backend lock. The pet.user.app.oss.config call
        // means the upload has begun asking for its config.
        waitFor { synchronized(Backend) { Backend.calls.any { it.first == "pet.user.app.oss.config" } } }

        val submit = activity.findViewById<View>(R.id.login_submit)
        submit.performClick()
        // While the upload is in progress, submit only shows the "正在上传头像" toast.
        assertEquals("正在上传头像", ShadowToast.getTextOfLatestToast())
        // the endpoint goes away: the upload fails, and the profile keeps the avatar it had
        silent.close()
        // The private uploading flag is read by reflection, and the test allows up to 30000 ms for
        // it to turn false after the socket closes.
        val uploading = LoginUserAvatarActivity::class.java.getDeclaredField("uploading").apply { isAccessible = true }
        waitFor(30000) { uploading.get(activity) == false }
        // A second submit after the failure saves the profile and finishes the activity, and the
        // earlier avatar URL is kept.
        submit.performClick()
        waitFor { activity.isFinishing }
        assertEquals("https://img.example/cat.png", Accounts.user("10001").avatar)
    }
}
