/*
 * Runs a profile screen where the user edits a nickname, a description and an avatar, then submits
 * them to the server. initContent binds the views and prefills them from intent extras or from
 * shared preferences. Tapping the avatar leads through a runtime permission to the gallery or the
 * camera. The returned image is cropped into a cache file, passed to Luban, shown, and uploaded to
 * OSS, and the upload sets cachedAvatarUrl. The fields avatarPath, imageUri, lastCameraPath and
 * uploading carry state between these asynchronous steps, and saveUserInfo posts the three values,
 * stores them locally and finishes.
 */
package com.pet.business.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cheyaoshi.cropimage.Crop
import com.hello.pet.R
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.permission.PermissionRationaleHelper
import com.cytavel.bundlelibrary.util.GetImagePathUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.loadImage
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.postcard.service.IPostcardPublishService
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener
import com.cytavel.userbundle.business.certificatephone.listener.UserCameraPopListener
import com.cytavel.userbundle.business.certificatephone.view.UserCameraPopup
import com.cytavel.userbundle.utils.UserUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.pet.business.repo.PetNetClient
import com.pet.business.repo.request.UpdateProfileRequest
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class LoginUserAvatarActivity : BaseActivity() {

    private var avatarPath: String? = null
    private var imageUri: Uri? = null
    // The avatar the server holds, or the one last uploaded: what saveUserInfo sends.
    private var cachedAvatarUrl: String? = null
    /**
     * Set before an upload starts and cleared by either upload callback. It is volatile so that
     * saveUserInfo sees the cleared value whichever thread the callbacks run on.
     */
    @Volatile private var uploading = false
    private val cameraPermission = Manifest.permission.CAMERA
    private val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Gallery picks and camera captures both use this one code, so handleActivityResult tells them
     * apart by whether the result intent carries a data URI.
     */
    private val pickImageRequestCode = 9329
    private val headImgPrefix = "headImg"
    private val cameraImgPrefix = "cameraImg"

    companion object {
        const val routePath = "/login/userAvatar"
        const val nicknameExtraKey = "USER_NICKNAME"
        const val avatarExtraKey = "USER_AVATAR"
        const val descriptionExtraKey = "USER_DESCRIPTION"
        /**
         * Set to true in the shared preferences only after the server accepts an update.
         */
        const val updateAvatarInfoKey = "key_miaowa_update_avatar_info"

        /**
         * Puts the three values under the extra keys that loadInitialData reads. A null or empty
         * value makes that field fall back to the stored preference.
         */
        fun start2(context: Context, nickname: String?, avatar: String?, description: String?) {
            val intent = Intent(context, LoginUserAvatarActivity::class.java)
            intent.putExtra(nicknameExtraKey, nickname)
            intent.putExtra(avatarExtraKey, avatar)
            intent.putExtra(descriptionExtraKey, description)
            context.startActivity(intent)
        }
    }

    /**
     * From Android N onward a content URI comes from FileProvider, and on older versions a file
     * URI is used. A null file, or any exception such as a missing provider, yields null.
     */
    private fun toUri(context: Context, file: File?): Uri? {
        if (file == null) return null
        var uri: Uri? = null
        try {
            uri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileProviderUri(context, file)
                    } else {
                        Uri.fromFile(file)
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uri
    }

    /**
     * Takes either a remote URL or a local file path, because both the stored avatar and the
     * compressed file are rendered here.
     */
    private fun renderAvatar(url: String?) {
        val avatarView = findViewById<RoundedImageView>(R.id.userHeadImg)
        avatarView.loadImage(url)
    }

    /**
     * A null imagePath makes File(null) throw NullPointerException. The catch then records the
     * usr_crop_image tracking event and no crop starts.
     */
    private fun cropImage(imagePath: String?) {
        try {
            // Overwrites the camera URI with the picked image's file URI, so the crop reads from
            // the file that was resolved.
            imageUri = Uri.fromFile(File(imagePath))
            // From here on avatarPath names the crop output, not the picked image, and
            // compressImage reads it. A random UUID puts each crop in a new file.
            avatarPath = FileUtils.getDiskCachePath(this) + headImgPrefix + UUID.randomUUID() + ".png"
            Crop.getInstance()
                    .with(imageUri)
                    .output(Uri.fromFile(File(avatarPath)))
                    .start(this)
        } catch (e: Exception) {
            val cropEvent = ExposeEvent("usr", "usr_info", "usr_crop_image", "usr_crop_image", 1)
            HiUBT.getInstance().track(cropEvent)
        }
    }

    private fun uploadToOss(imagePath: String?, avatarUrl: String?) {
        // Returns before setting uploading when there is no path or no publish service is
        // registered, so such a case never blocks saving.
        if (imagePath == null) return

        val postcardService =
                HelloRouter.getService(IPostcardPublishService::class.java)
                        ?: return
        uploading = true

        postcardService.uploadFileToOSS(
                this,
                "moments_covers",
                imagePath,
                object : UploadStateListener {
                    override fun onTaskCreated(task: OSSAsyncTask<PutObjectResult>) {}

                    override fun onProgress(total: Long, uploaded: Long, percent: Int) {}

                    override fun onSuccess(path: String) {
                        // The uploaded path becomes the one saveUserInfo sends; it refuses a
                        // submit while the upload runs. Progress is ignored, and a failure keeps
                        // the avatar sent before.
                        cachedAvatarUrl = path
                        uploading = false
                    }

                    override fun onFailure(throwable: Exception) {
                        uploading = false
                    }
                }
        )
    }

    private fun fileProviderUri(context: Context, file: File): Uri? {
        // The authority is the bare package name, so the manifest's FileProvider must declare
        // exactly that authority, or getUriForFile throws.
        val authority = "${context.applicationInfo.packageName}"
        return FileProvider.getUriForFile(context, authority, file)
    }

    /**
     * Each field prefers its intent extra and falls back to the values saveUserInfo stored after
     * the last successful update.
     */
    private fun loadInitialData() {
        // TextUtils.isEmpty treats null and "" alike, so an absent extra and an empty one both
        // fall back to the preference.
        val nicknameFromIntent = intent.getStringExtra(nicknameExtraKey)
        val descriptionFromIntent = intent.getStringExtra(descriptionExtraKey)

        val nicknameText =
                if (TextUtils.isEmpty(nicknameFromIntent)) {
                    SPHandle.getInstance(this, "sp_miaowa_shareinfo").getString("key_miaowa_nickname_info")
                } else {
                    nicknameFromIntent
                }
        findViewById<EditText>(R.id.userNickName).setText(nicknameText)

        val descriptionText =
                if (TextUtils.isEmpty(descriptionFromIntent)) {
                    SPHandle.getInstance(this, "sp_miaowa_shareinfo").getString("key_miaowa_discription_info")
                } else {
                    descriptionFromIntent
                }
        findViewById<EditText>(R.id.etUserIntroduction).setText(descriptionText)

        // The avatar also seeds cachedAvatarUrl, so a save without a new picture sends the
        // existing avatar again.
        avatarPath = intent.getStringExtra(avatarExtraKey)
        if (TextUtils.isEmpty(avatarPath)) {
            avatarPath = SPHandle.getInstance(this, "sp_miaowa_shareinfo").getString("key_miaowa_avatar_info")
        }
        cachedAvatarUrl = avatarPath

        // Copied into a local val because avatarPath is a mutable property and cannot be
        // smart-cast to non-null.
        val currentAvatarPath = avatarPath
        if (currentAvatarPath != null) {
            renderAvatar(currentAvatarPath)
        }
    }

    /**
     * Runs before loadInitialData, so the text watchers are already attached when the prefilled
     * text is set. Nonempty prefilled fields therefore show their clear buttons.
     */
    private fun bindListeners() {
        val submitView = findViewById<TextView>(R.id.login_submit)
        submitView.paint.isFakeBoldText = true
        submitView.setOnClickListener { saveUserInfo() }

        findViewById<TextView>(R.id.login_cancel).setOnClickListener { finish() }

        findViewById<RoundedImageView>(R.id.userHeadImg).setOnClickListener {
            showAvatarPicker()
        }

        // Clearing the text would also hide the button through the watcher; the explicit GONE
        // hides it at once either way.
        val nicknameClose = findViewById<ImageView>(R.id.nicknameClose)
        nicknameClose.setOnClickListener {
            findViewById<EditText>(R.id.userNickName).setText("")
            nicknameClose.visibility = View.GONE
        }

        val introductionClose = findViewById<ImageView>(R.id.introductionClose)
        introductionClose.setOnClickListener {
            findViewById<EditText>(R.id.etUserIntroduction).setText("")
            introductionClose.visibility = View.GONE
        }

        findViewById<EditText>(R.id.userNickName).addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    // Reads the EditText rather than s, and shows the clear icon only while the
                    // text is nonempty, for example "a" shows it and "" hides it.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val text = findViewById<EditText>(R.id.userNickName).text
                        if (text != null && text.length > 0) {
                            findViewById<ImageView>(R.id.nicknameClose).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.nicknameClose).visibility = View.GONE
                        }
                    }
                    override fun afterTextChanged(s: Editable?) {}
                }
        )

        findViewById<EditText>(R.id.etUserIntroduction).addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val text = findViewById<EditText>(R.id.etUserIntroduction).text
                        if (text != null && text.length > 0) {
                            findViewById<ImageView>(R.id.introductionClose).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.introductionClose).visibility = View.GONE
                        }
                    }
                    override fun afterTextChanged(s: Editable?) {}
                }
        )

        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }
    }

    /**
     * The album choice goes through the storage permission and the camera choice through the
     * camera permission before any picker opens.
     */
    private fun showAvatarPicker() {
        UserCameraPopup(this)
                .setTitle("请选择")
                .setUserCameraPopClickListener(
                        object : UserCameraPopListener {
                            override fun onAlbumClick() {
                                requestStoragePermission()
                            }

                            override fun onCameraClick() {
                                requestCameraPermission()
                            }
                        }
                )
                .showPopupWindow()
    }

    /**
     * If granted, the gallery opens. A denial that is not permanent calls onStorageDenied. A
     * permanent denial shows the rationale helper, and its callback checks the permission again
     * before choosing gallery or onStorageDenied.
     */
    private fun requestStoragePermission() {
        AndPermission.with(this as Context)
                .runtime()
                .permission(storagePermission)
                .onGranted { openGallery() }
                .onDenied { permissions ->
                    if (!AndPermission.hasAlwaysDeniedPermission(this as Context, storagePermission)) {
                        onStorageDenied()
                    } else {
                        PermissionRationaleHelper.showRationale(this, permissions) {
                            if (AndPermission.hasPermissions(this as Context, storagePermission)) {
                                openGallery()
                            } else {
                                onStorageDenied()
                            }
                        }
                    }
                }
                .start()
    }

    private fun onStorageDenied() {
    }

    private fun openGallery() {
        openGalleryIntent()
    }

    /**
     * Path of the most recent capture file. It is a fallback when resolving a returned URI gives
     * an empty path.
     */
    private var lastCameraPath: String? = null

    /**
     * If no app handles ACTION_PICK, startActivityForResult throws ActivityNotFoundException. Here
     * that is only printed, and nothing happens on screen.
     */
    private fun openGalleryIntent() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        intent.type = "image/*"
        try {
            startActivityForResult(intent, pickImageRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestCameraPermission() {
        // Skips the runtime request when the permission is already held and goes straight to the
        // camera.
        if (AndPermission.hasPermissions(this as Context, cameraPermission)) {
            openCamera()
            return
        }

        AndPermission.with(this as Context)
                .runtime()
                .permission(cameraPermission)
                .onGranted { openCamera() }
                .onDenied { permissions ->
                    if (!AndPermission.hasAlwaysDeniedPermission(this as Context, cameraPermission)) {
                        onCameraDenied()
                    } else {
                        PermissionRationaleHelper.showRationale(this, permissions) {
                            if (AndPermission.hasPermissions(this as Context, cameraPermission)) {
                                openCamera()
                            } else {
                                onCameraDenied()
                            }
                        }
                    }
                }
                .start()
    }

    private fun onCameraDenied() {
    }

    private fun openCamera() {
        captureImage()
    }

    /**
     * Each capture gets a new random file in the disk cache. The read and write grant flags let
     * the camera app write through the content URI that toUri builds.
     */
    private fun captureImage() {
        try {
            val imagePath =
                    FileUtils.getDiskCachePath(this) + cameraImgPrefix + UUID.randomUUID().toString() + ".png"
            val imageFile = File(imagePath)
            imageUri = toUri(this, imageFile)
            lastCameraPath = imagePath
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // Uses the gallery's request code, so a capture result goes through the same
            // handleActivityResult path.
            startActivityForResult(cameraIntent, pickImageRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checked in the compression callback, because that result can arrive after the user has left
     * the screen.
     */
    private fun isDestroyedOrFinishing(): Boolean {
        return this.isDestroyed() || this.isFinishing()
    }

    /**
     * Reads avatarPath, which cropImage has already pointed at the crop output. The compressed
     * file is written into the disk cache directory.
     */
    private fun compressImage() {
        try {
            // Any exception while building or starting the Luban request is reported as the
            // usr_head_image tracking event instead of reaching the caller.
            Luban.a(this)
                    .a(avatarPath)
                    .b(FileUtils.getDiskCachePath(this))
                    .a(
                            object : OnCompressListener {
                                // Renders the compressed file locally, closes the loading dialog
                                // that onActivityResult opened, and starts the upload. Any
                                // exception in these steps is swallowed, which can leave the
                                // dialog open or the upload unstarted.
                                override fun a(code: Int, file: File?) {
                                    if (isDestroyedOrFinishing()) return
                                    var avatarUrl: String? = null
                                    try {
                                        avatarUrl = UserUtils.convertImagePath(file?.path)
                                        renderAvatar(file?.path)
                                        hideLoading()
                                        uploadToOss(file?.path, avatarUrl)
                                    } catch (e: Exception) {}
                                }

                                override fun a() {}

                                // Prints the error and closes the loading dialog. The avatar and
                                // cachedAvatarUrl keep their earlier values.
                                override fun a(code: Int, e: Throwable?) {
                                    e?.printStackTrace()
                                    hideLoading()
                                }
                            }
                    )
                    .a()
        } catch (e: Exception) {
            val compressEvent = ExposeEvent("usr", "usr_info", "usr_head_image", "usr_head_image", 1)
            HiUBT.getInstance().track(compressEvent)
        }
    }

    /**
     * An empty nickname stops the submit with a toast. A running upload also stops it, with the
     * same string the loading dialog shows.
     */
    private fun saveUserInfo() {
        val nicknameText = findViewById<EditText>(R.id.userNickName).text.toString()
        if (TextUtils.isEmpty(nicknameText)) {
            showToast("昵称不能为空")
            return
        }
        if (uploading) {
            showToast(getString(R.string.update_person_head_image))
            return
        }
        // The nickname and description are read again inside the coroutine, so the request carries
        // the text as it stands when the block runs.
        coroutine.launch {
            val requestBody = UpdateProfileRequest().apply {
                setAvatar(cachedAvatarUrl)
                setNickname(findViewById<EditText>(R.id.userNickName).text.toString())
                setDescription(findViewById<EditText>(R.id.etUserIntroduction).text.toString())
            }
            val result = PetNetClient.getService().updateProfile(requestBody).await()
            // Preference writes, finish and the toast run on the main dispatcher because they
            // touch the activity and its views.
            withContext(Dispatchers.Main) {
                // On success the values go into the same preference keys that loadInitialData
                // reads, so the next visit without extras shows them. On failure the server's
                // message is shown and the screen stays open.
                if (result.isSuccess) {
                    SPHandle.getInstance(this@LoginUserAvatarActivity, "sp_miaowa_shareinfo").putString("key_miaowa_nickname_info", findViewById<EditText>(R.id.userNickName).text.toString())
                    SPHandle.getInstance(this@LoginUserAvatarActivity, "sp_miaowa_shareinfo").putString("key_miaowa_avatar_info", cachedAvatarUrl)
                    SPHandle.getInstance(this@LoginUserAvatarActivity, "sp_miaowa_shareinfo").putString("key_miaowa_discription_info", findViewById<EditText>(R.id.etUserIntroduction).text.toString())
                    SPHandle.getInstance(this@LoginUserAvatarActivity, "sp_miaowa_shareinfo").putBoolean(updateAvatarInfoKey, true)
                    finish()
                } else {
                    Toast.makeText(this@LoginUserAvatarActivity, result.msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The gallery returns its image as data.data. The camera writes to EXTRA_OUTPUT, and its
     * result may carry no data, so the else branch resolves imageUri. In both branches an empty
     * resolved path falls back to lastCameraPath before cropping.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == pickImageRequestCode) {
            // Repeats the RESULT_OK check so a direct caller gets the same guard as
            // onActivityResult.
            if (resultCode != Activity.RESULT_OK) return
            var imagePath: String? = null
            if (data != null && data.data != null) {
                imagePath = GetImagePathUtil.getPath(this, data.data)
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = lastCameraPath
                }
            } else {
                // With no data and no saved URI there is nothing to crop, so it returns.
                val uri = imageUri ?: return
                imagePath = GetImagePathUtil.getPath(this, uri)
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = lastCameraPath
                }
            }
            cropImage(imagePath)
        }
    }

    fun refresh() {}

    override fun getLayoutResId(): Int = R.layout.login_new_user_info

    /**
     * Listeners must be bound before the data is loaded; see bindListeners.
     */
    override fun initContent() {
        bindListeners()
        loadInitialData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored, so a cancelled pick, capture or crop leaves
        // the current avatar and paths untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                handleActivityResult(requestCode, resultCode, data)
            } else if (requestCode == Crop.REQUEST_CROP) {
                showLoading(getString(R.string.update_person_head_image))
                compressImage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the coroutine stops a pending profile update from writing preferences or
        // calling finish on a destroyed activity.
        coroutine.cancel()
    }
}
