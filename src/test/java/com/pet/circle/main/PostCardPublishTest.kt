/*
 * Drives the post-card publishing screen under Robolectric and checks what FeedPosts and OssServer
 * hold afterwards. The screen is opened either through the router or from the circle feed. From
 * there the tests go through PictureSelector's gallery, the video trimmer, the cat-house picker
 * and the publish button. The helpers build on each other: openGallery taps the grid's last cell,
 * choose answers that request with PictureSelector's own result intent, and trim goes on to build
 * and finish the VideoTrimmerActivity that the choice starts. Activity results are handed back by
 * hand with receiveResult, and video metadata must be registered per path with describe before the
 * screen reads it. Finished publishes are also seen through the local broadcast receiver
 * registered in setUp.
 */
package com.pet.circle.main

import com.hello.pet.idleMain
import com.hello.pet.waitFor
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.Backend
import com.cytavel.backend.CatHouses
import com.cytavel.backend.FeedPosts
import com.cytavel.backend.OssServer
import com.cytavel.backend.Publish
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.postcard.service.IPostcardPublishService
import com.cytavel.routerprotocol.service.postcard.service.UpdateOssConfigListener
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.daasuu.mp4compose.composer.Mp4Composer
import com.hello.pet.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.dialog.PhotoItemSelectedDialog
import com.luck.picture.lib.permissions.PermissionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.pet.circle.main.upload.UploadClient
import com.pet.circle.main.video.trim.VideoTrimmerActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PostCardPublishTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by receiver on every broadcast carrying the post-card action, so waiting on
     * isNotEmpty means the screen announced a publish.
     */
    private val published = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            published.add(intent)
        }
    }

    @Before
    fun setUp() {
        // Backend, the user accessor and UploadClient are reached through static or singleton
        // objects, so every test clears them first; a logged-in user or cached OSS config would
        // otherwise leak in from an earlier test.
        Backend.reset()
        DBAccessor.getInstance().getUserAccessor().clearUser()
        UploadClient.instance.setOssConfig(null)
        // PictureSelector's last-tap time survives the test before
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, android.content.IntentFilter("com.cytavel.pet.postcard.action"))
    }

    @After
    fun tearDown() {
        // Unregistering keeps this instance's receiver from piling up on the application-wide
        // LocalBroadcastManager, where later tests would still feed it.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
    }

    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /** /pet/publishPosts as the router opens it. */
    private fun openPostCard(query: String = ""): PostCardActivity {
        // The "!!" fails the test outright if the router resolves no intent for the path, for
        // example when a query string breaks the route.
        val intent = HelloRouter.intentOf(app, "/pet/publishPosts$query")!!
        return Robolectric.buildActivity(PostCardActivity::class.java, intent).setup().get()
    }

    private fun <T : Activity> startedFrom(activity: Activity, type: Class<T>): Pair<Intent, T> {
        // Takes the most recent activity started for a result and removes it from the shadow's
        // queue, so a second call sees the next one.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        // The started activity is built and set up from exactly the intent the screen sent, so
        // extras reach it as they would on a device.
        return started to Robolectric.buildActivity(type, started).setup().get()
    }

    /** Taps the grid's "add" cell: the gallery's intent. */
    private fun openGallery(activity: PostCardActivity): Intent {
        val grid = activity.findViewById<RecyclerView>(R.id.photoRv)
        // Without a layout pass the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null.
        grid.layout(0, 0, 1000, 1000)
        idleMain(700) // PictureSelector ignores a tap within 600 ms of the clock's start
        // The add cell is the adapter's last position: with two pictures chosen, itemCount is 3
        // and position 2 is tapped.
        grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.performClick()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** Answers the gallery the way PictureSelector does. */
    private fun choose(activity: PostCardActivity, media: List<LocalMedia>) =
        shadowOf(activity).receiveResult(openGallery(activity), Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(media)))

    /**
     * Reports a portrait 1080x1920 item of 10000 ms whose size is the real file length, so size
     * checks on the screen see the bytes written by file.
     */
    private fun media(path: String, mime: String) = LocalMedia.create().apply {
        this.path = path
        realPath = path
        mimeType = mime
        width = 1080
        height = 1920
        size = File(path).length()
        duration = 10000
    }

    /** What the media retriever reads from the video at path. */
    private fun describe(path: String, width: Int = 1080, height: Int = 1920, rotation: Int = 0) = mapOf(
        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "$width", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "$height",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "$rotation",
        MediaMetadataRetriever.METADATA_KEY_BITRATE to "8000000", MediaMetadataRetriever.METADATA_KEY_DURATION to "10000"
    ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), key, value) }

    /** Chooses the video source in the gallery and finishes the trimmer it opens, which compresses it. */
    private fun trim(activity: PostCardActivity, source: File): Pair<Intent, VideoTrimmerActivity> {
        choose(activity, listOf(media(source.path, "video/mp4")))
        val (trimIntent, trimmer) = startedFrom(activity, VideoTrimmerActivity::class.java)
        // The finish button starts compression into Mp4Composer; the trimmer only finishes itself
        // once that work is done, which is what the wait below polls for.
        trimmer.findViewById<TextView>(R.id.finishBtn).performClick()
        waitFor(10000) { trimmer.isFinishing }
        return trimIntent to trimmer
    }

    /**
     * Turns a public URL back into the object key: "${OssServer.url}/bucket/miaowa_pictures/x"
     * becomes "bucket/miaowa_pictures/x". The "!!" fails the test when nothing was stored under
     * that key.
     */
    private fun stored(url: String): ByteArray = OssServer.objects[url.substringAfter(OssServer.url + "/")]!!

    private fun publish(activity: PostCardActivity, text: String) {
        activity.findViewById<EditText>(R.id.post_card_input).setText(text)
        activity.findViewById<TextView>(R.id.publish).performClick()
    }

    @Test
    fun publishesTextAndPicturesFromTheCircleFeedWhichReloadsWithThePost() {
        AccountServiceStandIn.login(app, "10001")
        val feedActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Circle type 5 is the one this test opens the feed with; the publish button is looked up
        // inside that fragment's view.
        val feed = PetCircleFragment().apply { setCircleType(5) }
        feedActivity.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        // Gives the feed's first load time to run before the publish button is tapped.
        idleMain(500)
        feed.requireView().findViewById<View>(R.id.imagePublish).performClick()
        // The feed starts PostCardActivity without expecting a result, hence nextStartedActivity
        // rather than the for-result queue.
        val activity = Robolectric.buildActivity(PostCardActivity::class.java, shadowOf(feedActivity).nextStartedActivity).setup().get()
        // The two files use different byte patterns (index and index times 7), so uploads stored
        // in swapped order would fail the byte comparisons.
        val a = file("a.jpg", ByteArray(3000) { it.toByte() })
        val b = file("b.jpg", ByteArray(5000) { (it * 7).toByte() })
        choose(activity, listOf(media(a.path, "image/jpeg"), media(b.path, "image/jpeg")))

        // Leading spaces and the trailing newline and space must be trimmed while the inner space
        // is kept, as the content assertion checks.
        publish(activity, "  今天 的小橘\n ")
        // Both conditions are needed: the broadcast alone doesn't mean the screen closed.
        waitFor(10000) { published.isNotEmpty() && activity.isFinishing }
        // single() also fails when more than one post was created.
        val post = FeedPosts.posts.values.single()
        assertEquals("今天 的小橘", post.content)
        assertEquals(2, post.pictures.size)
        assertTrue(post.pictures.all { it.url.startsWith("${OssServer.url}/${Publish.bucketName}/miaowa_pictures/") })
        assertArrayEquals(a.readBytes(), stored(post.pictures[0].url))
        assertArrayEquals(b.readBytes(), stored(post.pictures[1].url))
        // The feed that opened the screen must reload and show the new post without any further
        // action from the test.
        waitFor(10000) { feed.getCircleAdapter().getDataList().any { it.content == "今天 的小橘" } }
    }

    @Test
    fun publishesATrimmedAndCompressedPortraitVideo() {
        AccountServiceStandIn.login(app, "10001")
        val source = file("cat.mp4", PostCardPublishTest::class.java.getResourceAsStream("/video/tiny.mp4")!!.readBytes())
        describe(source.path)
        val activity = openPostCard()
        val (trimIntent, trimmer) = trim(activity, source)
        // The 1080x1920 source is scaled to 720x1280; 4194304 is 4 × 1024 × 1024 bits per second,
        // down from the 8000000 that describe reports.
        assertEquals(720 to 1280, Mp4Composer.last.width to Mp4Composer.last.height)
        assertEquals(4194304, Mp4Composer.last.bitrate)
        val result = shadowOf(trimmer).resultIntent
        // The trimmer writes a new file, so its metadata must be registered before the publishing
        // screen inspects the result.
        describe(result.getStringExtra(VideoTrimmerActivity.RESULT_VIDEO_PATH)!!)
        shadowOf(activity).receiveResult(trimIntent, shadowOf(trimmer).resultCode, result)

        publish(activity, "")
        waitFor(10000) { published.isNotEmpty() }
        val post = FeedPosts.posts.values.single()
        assertTrue(post.videos.single().startsWith("${OssServer.url}/${Publish.bucketName}/miaowa_videos/"))
        // The uploaded object is compared against the original source bytes, not against a
        // re-encoded file.
        assertArrayEquals(source.readBytes(), stored(post.videos.single()))
    }

    @Test
    fun frontCameraVideoRotatedBy270IsCompressedUpright() {
        val source = file("front.mp4", PostCardPublishTest::class.java.getResourceAsStream("/video/tiny.mp4")!!.readBytes())
        // Stored as 1920x1080 with a rotation of 270, the frame displays as 1080x1920 portrait,
        // and the output must come out 720x1280 just like the upright case.
        describe(source.path, 1920, 1080, rotation = 270)
        trim(openPostCard(), source)
        assertEquals(720 to 1280, Mp4Composer.last.width to Mp4Composer.last.height)
    }

    @Test
    fun aPictureLinkThatFailsToDownloadLeavesTheScreenUsable() {
        // Port 1 on the loopback address is expected to refuse the connection, so the picture
        // download fails quickly.
        val activity = openPostCard("?img=http://127.0.0.1:1/cat.jpg")
        val loading = ShadowDialog.getLatestDialog()
        waitFor { !loading.isShowing }
        // A count of 1 means only the add cell is left: no broken picture entry was added.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.photoRv).adapter!!.itemCount)
    }

    @Test
    fun picksASubscribedCatHouse() {
        AccountServiceStandIn.login(app, "10001")
        // Only h1 and h3 list 10001 as a subscriber, so the picker must hide h2 and keep h1 before
        // h3.
        CatHouses.house("h1", "小橘的家").subscribers.add("10001")
        CatHouses.house("h2", "别人的家")
        CatHouses.house("h3", "奶牛猫舍").subscribers.add("10001")
        val activity = openPostCard()
        activity.findViewById<View>(R.id.add_pos).performClick()
        val (intent, picker) = startedFrom(activity, SelectCatHouseActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.home_list)
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.cat_home_name).text.toString() }
        // The list is laid out again on every poll because rows added after loading have no
        // children until a layout pass.
        waitFor(10000) { list.layout(0, 0, 1000, 2000); names() == listOf("小橘的家", "奶牛猫舍") }

        // Child 1 is the second row, h3, given the order checked just above.
        list.getChildAt(1).performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals("h3" to "奶牛猫舍", result.getStringExtra("house_id") to result.getStringExtra("house_name"))
        shadowOf(activity).receiveResult(intent, shadowOf(picker).resultCode, result)
        assertEquals("奶牛猫舍", activity.findViewById<TextView>(R.id.add_house_address).text.toString())
        publish(activity, "猫舍日常")
        waitFor(10000) { FeedPosts.posts.isNotEmpty() }
        assertEquals("h3" to "奶牛猫舍", FeedPosts.posts.values.single().let { it.catHouseId to it.catHouseName })
    }

    @Test
    fun ossUploadServiceStoresTheFileUnderTheStaticDomain() {
        val service = HelloRouter.getService(IPostcardPublishService::class.java)!!
        // Listener callbacks can arrive off the test thread while waitFor reads the list, so a
        // copy-on-write list is used.
        val outcome = CopyOnWriteArrayList<String>()
        val config = object : UpdateOssConfigListener {
            override fun onSuccess() { outcome.add("config") }
            override fun onFailure(code: String?) { outcome.add("no config: $code") }
        }
        service.updateOssConfig(config)
        // Before any login the config request must fail, and the failure code is recorded in the
        // string.
        waitFor(10000) { outcome == listOf("no config: 登录已失效") }

        AccountServiceStandIn.login(app, "10001")
        service.updateOssConfig(config)
        // Two entries only show that the second callback came; that it was a success is shown by
        // the upload working below.
        waitFor(10000) { outcome.size == 2 }
        val avatar = file("avatar.png", ByteArray(2048) { (it % 251).toByte() })
        service.uploadFileToOSS(app, "avatar", avatar.path, object : UploadStateListener {
            override fun onTaskCreated(task: OSSAsyncTask<PutObjectResult>) {}
            override fun onProgress(currentSize: Long, totalSize: Long, progress: Int) {}
            override fun onSuccess(url: String) { outcome.add(url) }
            override fun onFailure(e: Exception) { outcome.add("failed: ${e.message}") }
        })
        waitFor(10000) { outcome.size == 3 }
        val url = outcome[2]
        // 36 characters of hex digits and hyphens is the length of a formatted UUID, so each
        // upload gets a fresh name under the "avatar" folder.
        assertTrue(url, url.matches(Regex("${OssServer.url}/${Publish.bucketName}/avatar/[0-9a-f-]{36}")))
        assertArrayEquals(avatar.readBytes(), stored(url))
    }

    @Test
    fun galleryAndItsCameraAskForDeclaredPermissions() {
        // The intent the gallery tap produced is used to build PictureSelector's own activity
        // directly.
        val picker = Robolectric.buildActivity(PictureSelectorSupporterActivity::class.java, openGallery(openPostCard())).setup().get()
        idleMain()
        fun asked() = shadowOf(picker).lastRequestedPermission.requestedPermissions.toList()
        val read = asked()
        assertEquals(listOf(PermissionConfig.READ_MEDIA_IMAGES, PermissionConfig.READ_MEDIA_VIDEO), read)
        // allowed, the gallery shows its camera cell; taking a photo asks for the camera
        shadowOf(app).grantPermissions(*read.toTypedArray())
        // An all-zero result array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        picker.onRequestPermissionsResult(shadowOf(picker).lastRequestedPermission.requestCode, read.toTypedArray(), IntArray(read.size))
        val grid = picker.findViewById<RecyclerView>(com.luck.picture.lib.R.id.recycler)
        waitFor { grid.layout(0, 0, 1000, 2000); grid.childCount > 0 }
        idleMain(700)
        // With read access granted, the gallery's first cell is its camera cell.
        grid.getChildAt(0).performClick()
        idleMain()
        // The choice dialog may be attached to the activity's fragment manager or to a child
        // manager of one of its fragments, so both levels are searched.
        val choice = picker.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<PhotoItemSelectedDialog>().single()
        choice.requireView().findViewById<View>(com.luck.picture.lib.R.id.ps_tv_photo).performClick()
        assertEquals(PermissionConfig.CAMERA.toList(), asked())
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        // Every permission the gallery and camera ask for must also be declared in the app's
        // manifest, or the request could never be granted.
        assertTrue(declared.containsAll(read + asked()))
    }

    @Test
    fun onlySpacesAndNoMediaIsNotPublished() {
        AccountServiceStandIn.login(app, "10001")
        val activity = openPostCard()
        publish(activity, "   ")
        idleMain(500)
        // Content made only of spaces counts as empty, so the screen shows this toast.
        assertEquals(app.getString(R.string.post_card_publish_content_empty), ShadowToast.getTextOfLatestToast())
        // No call to the add-post endpoint is recorded, so the check on the empty input happens
        // before anything reaches the backend.
        assertTrue(Backend.calls.none { it.first == "pet.user.app.feed.addV2" })
        assertTrue(FeedPosts.posts.isEmpty() && !activity.isFinishing)
    }
}
