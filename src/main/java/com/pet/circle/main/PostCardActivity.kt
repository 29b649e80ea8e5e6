/*
 * Runs the screen for composing a post from text plus either images or a single video, optionally
 * tagged with a cat house, and hands the finished draft to PostCardPresenterImpl for upload. Media
 * reach the grid adapter in three ways: the picture selector's result, an image URL or local path
 * read from the launch URI, and the video trimmer's result after a video is picked. Each of these
 * ends by replacing or appending to the adapter's list and then calling updatePublishEnabled. The
 * presenter reports back through onPublishSuccess, which updates the location label, and
 * onPublishFinished, which broadcasts, finishes and routes onward. initContent must run before any
 * adapter use, because later code force-unwraps gridAdapter.
 */
package com.pet.circle.main

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hello.pet.R
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.hiubt.HiUBT
import com.cytavel.router.HelloRouter
import com.cytavel.ui.util.NoDoubleClickListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.MediaUtils
import com.luck.picture.lib.utils.PictureFileUtils
import com.pet.circle.main.adapter.GridImageAdapter
import com.pet.circle.main.adapter.GridImageAdapter.OnItemClickListener
import com.pet.circle.main.adapter.GridImageAdapter.OnItemDeleteListener
import com.pet.circle.main.listener.OnItemLongClickListener
import com.pet.circle.main.photo.ImageDownloader
import com.pet.circle.main.photo.PhotoMoveDelegate
import com.pet.circle.main.photo.PhotoSelectorFactory
import com.pet.circle.main.presenter.IPostCardPresenter
import com.pet.circle.main.presenter.PostCardPresenterImpl
import com.pet.circle.main.ubt.PostCardClickUBT
import com.pet.circle.main.utils.PetCircleEvent
import com.pet.circle.main.utils.Util
import com.pet.circle.main.utils.showTwoButtonDialog
import com.pet.circle.main.video.trim.VideoTrimmerActivity
import com.pet.circle.main.view.MTPublishInputView
import java.io.File
import java.util.regex.Pattern

class PostCardActivity : BaseActivity(), IPostCardPresenter.IView {
    companion object {
        private const val TAG = "PictureSelectorTag"
        /**
         * The intent carries no data URI, so parseIntentData returns at once and nothing is
         * prefilled or pre-tagged.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PostCardActivity::class.java))
        }
    }

    /**
     * Stays null until initContent creates it; refreshPhotos, replaceAdapterWithVideo and
     * hasContent unwrap it with !!.
     */
    private var gridAdapter: GridImageAdapter? = null
    private var photoSelectorFactory: PhotoSelectorFactory? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Set only from the launch URI's query in parseIntentData; imageUrl feeds loadImageFromUrl,
     * while redirectUrl and sourcePath feed routeAfterPublish.
     */
    private var imageUrl: String? = null
    private var redirectUrl: String? = null
    private var sourcePath: String? = null
    private var adSource: String? = null

    //封面
    private var coverMedia: LocalMedia? = null

    //视频
    private var videoMedia: LocalMedia? = null

    //视频初始大小
    private var videoSizeMb: Float = 0f
    /**
     * onActivityResult tells results apart by request code in one when, so this value must differ
     * from PictureConfig.CHOOSE_REQUEST, PictureConfig.REQUEST_CAMERA and
     * VideoTrimmerActivity.REQUEST_CODE.
     */
    private val catHouseRequestCode = 1001
    /**
     * Passed to the adapter as its image limit; openPicture lowers it by one while a cover image
     * is present.
     */
    private val maxSelectCount = 9
    private val maxVideoCount = 1
    private val selectedMedia: MutableList<LocalMedia> = mutableListOf()
    /**
     * Lazy, so the presenter receives this activity as both context and view only on first use,
     * which is setPresenter in initContent.
     */
    private val presenter: PostCardPresenterImpl by lazy {
        PostCardPresenterImpl(this, this)
    }

    /**
     * Fills in missing dimensions, logs each item, then branches: a video leaves the grid alone
     * and goes to the trimmer, whose result is handled in onActivityResult, while images replace
     * the grid contents directly.
     */
    private fun handleSelectedMedia(list: ArrayList<LocalMedia>) {
        list.forEach { media ->
            if (media != null && (media.width == 0 || media.height == 0)) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val imageExtraInfo = MediaUtils.getImageSize(this, media.path)
                    media.width = imageExtraInfo.width
                    media.height = imageExtraInfo.height
                } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                    val videoExtraInfo = MediaUtils.getVideoSize(this, media.path)
                    media.width = videoExtraInfo.width
                    media.height = videoExtraInfo.height
                }
            }
            Log.i(TAG, "文件名: " + media?.fileName)
            Log.i(TAG, "是否压缩:" + media?.isCompressed)
            Log.i(TAG, "压缩:" + media?.compressPath)
            Log.i(TAG, "初始路径:" + media?.path)
            Log.i(TAG, "绝对路径:" + media?.realPath)
            Log.i(TAG, "是否裁剪:" + media?.isCut)
            Log.i(TAG, "裁剪路径:" + media?.cutPath)
            Log.i(TAG, "是否开启原图:" + media?.isOriginal)
            Log.i(TAG, "原图路径:" + media?.originalPath)
            Log.i(TAG, "沙盒路径:" + media?.sandboxPath)
            Log.i(TAG, "水印路径:" + media?.watermarkPath)
            Log.i(TAG, "视频缩略图:" + media?.videoThumbnailPath)
            Log.i(TAG, "原始宽高: ${media?.width}x${media?.height}")
            Log.i(TAG, "裁剪宽高: ${media?.cropImageWidth}x${media?.cropImageHeight}")
            Log.i(TAG, "文件大小: ${PictureFileUtils.formatAccurateUnitFileSize(media?.size!!)}")
            Log.i(TAG, "文件时长: ${media?.duration}")
        }

        // A video goes to the trimmer first; images are shown directly
        if (list.isNotEmpty() && PictureMimeType.isHasVideo(list[0]?.mimeType)) {
            videoMedia = list[0]
            videoMedia?.let { media ->
                val file = File(media.realPath)
                // The original size in megabytes is kept as the baseline for the compression
                // ratio, for example 10,485,760 bytes gives 10.0.
                videoSizeMb = file.length().toFloat() / (1024 * 1024)
                PostCardClickUBT.uploadVideoMap["srcSize"] = Util.getSize(file.length())
                Log.d(
                    "media",
                    "start compress path = ${videoMedia?.realPath}, " +
                            "file.length = ${file.length()} size = $videoSizeMb"
                )
            }
            VideoTrimmerActivity.start(
                this,
                videoMedia?.realPath
            )
        } else {
            // onActivityResult already runs on the main thread, and runOnUiThread then runs the
            // block at once.
            runOnUiThread {
                refreshPhotos(list)
            }
        }
    }

    private fun postVideoToUi(media: LocalMedia) {
        runOnUiThread {
            replaceAdapterWithVideo(media)
        }
    }

    /**
     * Replaces every grid item with the new selection rather than appending to it.
     */
    private fun refreshPhotos(result: ArrayList<LocalMedia>) {
        gridAdapter!!.data.clear()
        gridAdapter!!.data.addAll(result)
        gridAdapter!!.notifyDataSetChanged()
        updatePublishEnabled()

    }

    private fun replaceAdapterWithVideo(result: LocalMedia) {
        gridAdapter!!.data.clear()
        gridAdapter!!.data.add(result)
        gridAdapter!!.notifyDataSetChanged()
        updatePublishEnabled()
    }

    /**
     * Builds a JPEG LocalMedia for an image already on disk and appends it as the cover.
     * inJustDecodeBounds reads only the size, so no bitmap is allocated.
     */
    private fun addImageFromPath(path: String) {
        val selectItem = LocalMedia.create()
        selectItem.realPath = path
        selectItem.path = path
        selectItem.mimeType = "image/jpeg"
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        selectItem.width = options.outWidth
        selectItem.height = options.outHeight
        gridAdapter?.data?.add(selectItem)
        gridAdapter?.notifyDataSetChanged()
        // Marking it as cover reserves one selector slot in openPicture until the item is deleted.
        coverMedia = selectItem
        updatePublishEnabled()
    }

    /**
     * Run after every text or grid change, so the button tracks hasContent.
     */
    private fun updatePublishEnabled() {
        findViewById<TextView>(R.id.publish).isEnabled = hasContent()
    }

    private fun parseIntentData() {
        val uri = intent.data ?: return
        imageUrl = uri.getQueryParameter("img")
        redirectUrl = uri.getQueryParameter("redirect")
        sourcePath = uri.getQueryParameter("path")
        adSource = uri.getQueryParameter(PetRecTraceManager.KEY_AD_SOURCE)
        presenter.traceId = adSource
        val catHouseId = uri.getQueryParameter("catHouseId")
        val catHouseName = uri.getQueryParameter("catHouseName")
        // Both values must be present. The house is then fixed for this post: the presenter is
        // told with flag false, and the row that opens the picker is hidden.
        if (!catHouseId.isNullOrEmpty() && !catHouseName.isNullOrEmpty()) {
            presenter.publishPost(catHouseId, catHouseName, false)
            findViewById<LinearLayout>(R.id.add_pos).visibility = View.GONE
        }
    }

    /**
     * http and https URLs download asynchronously, and the callback hides the loading indicator
     * and adds the image only if a path came back. Any other value is treated as a local file path
     * and added only if it decodes.
     */
    private fun loadImageFromUrl() {
        val url = imageUrl
        if (url.isNullOrEmpty()){
            return
        }
        showLoading()
        if (url.startsWith("http:") || url.startsWith("https:")) {
            ImageDownloader.download(this, url, object : ImageDownloader.DownloadFinishListener {
                override fun onDownloadFinish(path: String?) {
                    hideLoading()
                    path?.let { addImageFromPath(it) }
                }
            })
            // Returning here skips the hideLoading below, which is left to the download callback.
            return
        } else if (isValidImage(url)) {
            addImageFromPath(url)
        }
        // Reached by both local-path outcomes, so the indicator is also hidden when the file is
        // not a valid image.
        hideLoading()
    }

    /**
     * Whitespace-only text counts as content here, because only emptiness is tested; the grid
     * counts once it holds any item.
     */
    private fun hasContent(): Boolean {
        return !TextUtils.isEmpty(findViewById<MTPublishInputView>(R.id.inputView).inputText)
                || gridAdapter?.data?.size!! > 0
    }

    /**
     * Strips only leading and trailing whitespace, so "  hi there \n" becomes "hi there" and inner
     * spaces stay; null or empty input gives "".
     */
    private fun removeWhitespace(str: String?): String {
        var dest = ""
        if (str.isNullOrEmpty()) {
            return dest
        }
        val pattern = Pattern.compile("^\\s+|\\s+$")
        val matcher = pattern.matcher(str)
        dest = matcher.replaceAll("")
        return dest
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_post_card
    }

    /**
     * Order matters: the presenter is set before parseIntentData, which may call publishPost, and
     * loadImageFromUrl runs only after the adapter exists, since addImageFromPath appends to it.
     */
    override fun initContent() {
        super.initContent()
        setPresenter(presenter)
        parseIntentData()
        val recyclerView = findViewById<RecyclerView>(R.id.photoRv)
        recyclerView.layoutManager = FullyGridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        val itemAnimator = recyclerView.itemAnimator
        // Turning off change animations stops notified item changes from cross-fading.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // The 3 columns match the layout manager above, with 8 dp gaps and no outer edge spacing.
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                DensityUtil.dip2px(this, 8f),
                false
            )
        )
        gridAdapter = GridImageAdapter(this, selectedMedia)
        gridAdapter?.setSelectMax(maxSelectCount)
        gridAdapter?.setVideoSelectMax(maxVideoCount)

        recyclerView.adapter = gridAdapter
        photoSelectorFactory = PhotoSelectorFactory(this)
        gridAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun openPicture() {
                // With a cover present, the selector gets 9 - 1 = 8 slots.
                var maxCount = maxSelectCount
                // The cover image already takes one slot
                if (null !== coverMedia && maxCount >= 1) {
                    maxCount--
                }
                photoSelectorFactory?.let {
                    // The current grid list is passed to the selection model; its result later
                    // replaces the whole grid in refreshPhotos.
                    val model = it.createSelectionModel(maxCount, maxVideoCount, gridAdapter!!.data)
                    model?.forResult(PictureConfig.CHOOSE_REQUEST)
                }
            }

            override fun onItemClick(v: View?, position: Int) {
                photoSelectorFactory?.let {
                    // PreviewListener applies deletions made in the preview back to the grid.
                    val model = it.createPreviewModel(recyclerView, PreviewListener())
                    model?.startActivityPreview(position, true, gridAdapter!!.data)
                }
            }
        })

        // Long-press starts a drag that PhotoMoveDelegate turns into reordering of the adapter's
        // data; the helper is attached to the list further down.
        itemTouchHelper = ItemTouchHelper(PhotoMoveDelegate(gridAdapter!!))
        gridAdapter?.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(vh: RecyclerView.ViewHolder, position: Int, v: View?) {
                // The "add" cell cannot be dragged
                if (vh.itemViewType != GridImageAdapter.TYPE_ADD) {
                    itemTouchHelper?.startDrag(vh)
                }
            }
        })

        gridAdapter?.setOnItemDeleteListener(object : OnItemDeleteListener {
            override fun onItemDelete(media: LocalMedia?, position: Int) {
                // Clearing the cover gives its slot back to openPicture.
                if (coverMedia == media) {
                    coverMedia = null
                }
                updatePublishEnabled()
            }
        })
        itemTouchHelper?.attachToRecyclerView(recyclerView)
        findViewById<LinearLayout>(R.id.add_pos).setOnClickListener { v: View ->
            onAddPosClick(v)
        }
        findViewById<MTPublishInputView>(R.id.inputView).setTextChangeListener {
            updatePublishEnabled()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { v: View? ->
            onBackClick(v)
        }
        findViewById<TextView>(R.id.publish).setOnClickListener { v: View ->
            HiUBT.getInstance()
                .track(PostCardClickUBT.CLICK_FEED_PUBLISH)
            // Publishing also requires the input view's own isEnabledPublish, beyond the button
            // being enabled.
            if (findViewById<MTPublishInputView>(R.id.inputView).isEnabledPublish) {
                // The text is trimmed at both ends before upload, and the grid order, possibly
                // changed by dragging, is the order that is sent.
                presenter.uploadPictures(
                    removeWhitespace(findViewById<MTPublishInputView>(R.id.inputView).inputText),
                    gridAdapter?.data
                )
            }
        }
        // Runs last among the view setup, so a prefilled image lands in a ready adapter.
        loadImageFromUrl()
        presenter.publish()
    }

    /**
     * A path that is null, missing or not an image leaves outWidth at -1 and returns false,
     * without decoding pixels.
     */
    fun isValidImage(imagePath: String?): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        return options.outWidth != -1
    }

    private fun onAddPosClick(v: View?) {
        SelectCatHouseActivity.startForResult(this, catHouseRequestCode)
    }

    /**
     * Results are split first by resultCode, then by requestCode; a cancel is only logged, and
     * other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                // Gallery and camera results share the same handling.
                PictureConfig.CHOOSE_REQUEST,
                PictureConfig.REQUEST_CAMERA -> {
                    val selectList = PictureSelector.obtainSelectorList(data)
                    handleSelectedMedia(selectList)
                }
                catHouseRequestCode -> {
                    // A house picked here is passed with flag true, unlike the one from the launch
                    // URI.
                    presenter.publishPost(
                        data?.getStringExtra("house_id"),
                        data?.getStringExtra("house_name"), true
                    )
                }
                VideoTrimmerActivity.REQUEST_CODE -> {
                    //视频
                    videoMedia?.compressPath = data?.getStringExtra(VideoTrimmerActivity.RESULT_VIDEO_PATH)
                    videoMedia?.isCompressed = true
                    val videoExtraInfo = MediaUtils.getVideoSize(this, videoMedia?.compressPath)
                    videoMedia?.let { media ->
                        val file = File(media.compressPath)
                        val compressedSizeMb = file.length().toFloat() / (1024 * 1024)
                        PostCardClickUBT.uploadVideoMap["compressSize"] = Util.getSize(file.length())
                        // A percentage of the original size, for example 2.5 MB from 10.0 MB gives
                        // 25.0%.
                        val ratio = compressedSizeMb / videoSizeMb * 100
                        PostCardClickUBT.uploadVideoMap["ratio"] = "${ratio}%"
                        Log.d(
                            "media",
                            "finish compress path = ${videoMedia?.compressPath}, " +
                                    "file.length = ${file.length()}size = $compressedSizeMb"
                        )
                    }
                    videoMedia?.width = videoExtraInfo.width
                    videoMedia?.height = videoExtraInfo.height
                    videoMedia?.duration = videoExtraInfo.duration
                    // The trimmed video replaces everything in the grid.
                    postVideoToUi(videoMedia!!)
                }
            }
            RESULT_CANCELED -> Log.i(TAG, "onActivityResult PictureSelector Cancel")
        }
    }

    override fun onBackPressed() {
        // Back is swallowed entirely while an upload is in progress.
        if (presenter.isPublishing()) {
            return
        }
        if (hasContent()) {
            showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun onBackClick(v: View?) {
        if (hasContent()) {
            showExitDialog()
        } else {
            finish()
        }
    }

    /**
     * Cancel leaves the draft as it is; confirm finishes the screen and discards it.
     */
    private fun showExitDialog() {
        showTwoButtonDialog(
            this,
            getString(R.string.dialog_exit_post_card_title),
            getString(R.string.dialog_exit_post_card),
            getString(R.string.dialog_exit_post_card_cancel),
            object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    // Cancel: stay on the page
                }
            },
            getString(R.string.dialog_exit_post_card_confirm),
            object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    finish()
                }
            }
        )
    }

    fun onPublishError() {

    }

    /**
     * The local broadcast lets listeners for postcardAction react to the new post. finish() only
     * schedules destruction, so routeAfterPublish can still navigate from this context.
     */
    override fun onPublishFinished() {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(PetCircleEvent.postcardAction))
        setResult(RESULT_OK)
        finish()
        routeAfterPublish()
        HiUBT.getInstance().track(PostCardClickUBT.CLICK_FEED_PUBLISH_SUBMIT)
    }

    /**
     * An empty message restores the default "add location" icon, text and color; otherwise the
     * message becomes the location label.
     */
    override fun onPublishSuccess(message: String?) {
        if (TextUtils.isEmpty(message)) {
            findViewById<ImageView>(R.id.add_house_address_icon)
                .setImageResource(R.drawable.post_card_pos)
            findViewById<TextView>(R.id.add_house_address)
                .setText(getString(R.string.post_card_add_pos))
            findViewById<TextView>(R.id.add_house_address)
                .setTextColor(resources.getColor(R.color.post_add_pos_desc))
        } else {
            findViewById<ImageView>(R.id.add_house_address_icon)
                .setImageResource(R.drawable.post_card_pos_2)
            findViewById<TextView>(R.id.add_house_address)
                .setText(message)
            findViewById<TextView>(R.id.add_house_address)
                .setTextColor(resources.getColor(R.color.post_add_pos_desc_has_address))
        }
        updatePublishEnabled()
    }

    private fun routeAfterPublish() {
        when {
            // A redirect URL wins over a path; with neither set, the screen just closes.
            !redirectUrl.isNullOrEmpty() -> HelloRouter.navigate(this, redirectUrl)
            !sourcePath.isNullOrEmpty() -> HelloRouter.navigatePath(this, sourcePath)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the page-in event in onResume under the same page key.
        PetUbt.trackPageOutHash(PetPageOutEvent("miaowa_postcard"), HashMap())
    }

    override fun onResume() {
        super.onResume()
        PetUbt.trackPageHash(PetPageEvent("miaowa_postcard"), HashMap())
    }

    /**
     * Removes the item the user deleted in the full-screen preview from the grid, at the same
     * position.
     */
    private inner class PreviewListener : OnExternalPreviewEventListener {
        override fun onPreviewDelete(position: Int) {
            gridAdapter?.remove(position)
            gridAdapter?.notifyItemRemoved(position)
        }

        override fun onLongPressDownload(context: Context, media: LocalMedia): Boolean {
            // Returning false means this listener does not claim the long press itself.
            return false
        }
    }
}
