/*
 * Builds the user-center page for either the signed-in user or another user whose id comes from
 * the launching intent, and also registers that page as a bottom tab. initView runs initData to
 * settle mainUserID, targetUserID, isHostMode and isSingleActivityShow, then initByRootView picks
 * the online layout (profile header, three tab pages in a ViewPager, follow and block actions) or
 * the offline layout (cached profile and a reload button) from the network state. Profile data
 * flows from userRelativeDataService.fetchUserInfo into userInfo and from there into the header,
 * cat-house view, coins box and tab pages through updateUserInfo. refreshData points the pages at
 * targetUserID again and reloads everything. The companion userCenterFragment holds the latest
 * initialized instance so the tab callback can refresh it on a double tap, while a local broadcast
 * and the account observer trigger profile updates or navigation.
 */
package com.pet.virtual.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.hello.pet.R
import com.hello.pet.support.cache.PetDataCache
import com.hello.pet.support.service.land.PetConfigService
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.cytavel.ads.ext.getDp2px
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.util.FragmentManagementUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.magiccube.utils.hasText
import com.cytavel.magiccube.v2.click.IOnCubeCallNativeListener
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.widget.MagicBoxLayout
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.middleware.tablibrary.manager.data.RegisterData
import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData
import com.cytavel.middleware.tablibrary.register.AbstractTabRegisterCallback
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomePageRegisterTabService
import com.pet.circle.main.utils.PetCircleEvent
import com.pet.virtual.main.service.IPetUserRelativeDataService
import com.pet.virtual.main.service.model.PetCatHouseData
import com.pet.virtual.main.service.model.PetUserInfo
import com.pet.virtual.main.setting.SettingActivity
import com.pet.virtual.main.utils.ConfigData
import com.pet.virtual.main.utils.HiUbtHelper
import com.pet.virtual.main.utils.MineAccountUtils
import com.pet.virtual.main.utils.NetUtils
import com.pet.virtual.main.widget.CatHouseBusinessView
import com.pet.virtual.main.widget.PetUserBlockAlert
import com.pet.virtual.main.widget.PetUserConfirmBlockAlert
import com.pet.virtual.main.widget.PetUserInfoView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements IAccountService.Observer to react to logout and IHomePageRegisterTabService so that
 * one class supplies both the page and its bottom-tab registration.
 */
class PetUserCenterFragment : BaseFragment() ,IAccountService.Observer, IHomePageRegisterTabService {

    var catHouseData: PetCatHouseData? = null
    /**
     * Id whose profile is shown; empty until initData runs, then either the intent's userId or
     * mainUserID.
     */
    private var targetUserID: String = ""
    /**
     * Id of the signed-in user as reported by the data service, or an empty string when the
     * service returns null.
     */
    private var mainUserID: String = ""
    var catLoveFragment: TabCatLoveRecordsFragment? = null
    /**
     * Latest profile delivered to updateUserInfo's callback; null until the first success or cache
     * result. While it is null, each updateUserInfo call also updates the cat-house view.
     */
    var userInfo: PetUserInfo? = null
    private var rl_user_coins_magicbox: MagicBoxLayout? = null
    private var rl_user_info_group: PetUserInfoView? = null
    private var ivSetting: ImageView? = null
    private var ivBackView: View? = null
    private var ivMoreView: View? = null
    private var rl_top_bar: View? = null
    private var catHouseBusinessView: CatHouseBusinessView? = null
    private var tvNickName: TextView? = null
    /**
     * Posts delayed profile fetches and the delayed tab-dot refresh onto the main looper.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Root view kept from initView so the offline reload button can rebuild the page on the same
     * views.
     */
    var mRootInitView:View? = null

    /**
     * Makes initData run once per instance; onFragmentShow clears it when the signed-in account
     * has changed.
     */
    private var isInited: Boolean = false

    /**
     * True while the page shows the signed-in user's own profile; cleared when targetUserID
     * differs from mainUserID, which swaps the settings and coins area for the more button.
     */
    private var isHostMode: Boolean = true

    var subscribeFragment: TabCatSubscribeFragment? = null

    /**
     * Looked up by key when the fragment is constructed; the as cast throws if the lookup yields
     * null or another type, so construction depends on this service being registered.
     */
    var userRelativeDataService: IPetUserRelativeDataService = PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService
    /**
     * Resolved on first use and possibly null, so registerObserver and unregisterObserver go
     * through safe calls.
     */
    val accountService by lazy { HelloRouter.getService(IAccountService::class.java) }

    /**
     * 判断是否单Activity模式显示
     */
    private var isSingleActivityShow: Boolean = false


    /**
     * Calls ConfigData.load while supplying the layout id, which places the load ahead of initView
     * and every later ConfigData read in this class.
     */
    override fun getContentViewId(): Int {
        ConfigData.load()
        return R.layout.pet_user_center_fragment_layout
    }

    /**
     * initData has to come first because the layout branch and every click handler read
     * targetUserID and isHostMode.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        initData()
        mRootInitView = rootView
        initByRootView(rootView)
    }

    /**
     * Chooses the online or offline layout from one network check made at call time. After the
     * chosen group has been laid out once, a one-shot global-layout listener sets both groups to
     * the content height minus 55 dp and the status bar, except in single-activity mode.
     */
    private fun initByRootView(rootView: View?) {
        val connectedViewGroup: ViewGroup? =
                rootView?.findViewById(R.id.rl_group_connected);
        val disconnectedViewGroup: ViewGroup? =
                rootView?.findViewById(R.id.rl_group_disconnected);
        val disconnected: SmartRefreshLayout? =
                rootView?.findViewById(R.id.rl_userinfo_refreshView);
        // Only pull-to-refresh is used; loading more is switched off.
        disconnected?.setEnableLoadMore(false)
        disconnected?.setRefreshHeader(ClassicsHeader(activity))
        disconnected?.setOnRefreshListener { layout ->
            val context = requireContext()
            // The network is checked again on each pull. refreshData ends the spinner later
            // through the finishRefresh in updateUserInfo's callback, and with no network the
            // spinner is ended at once.
            if (NetUtils.isNetworkAvailable(context)) {
                refreshData();
            } else {
                disconnected?.finishRefresh()
            }
        }
        // The branch both sets visibility and returns the group whose first layout pass triggers
        // the height adjustment below.
        val targetTuneView = if (NetUtils.isNetworkAvailable(context)) {
            disconnected?.let { visible(it) };
            visible(connectedViewGroup);
            gone(disconnectedViewGroup);
            // The offline reload button calls initByRootView again, so initWithConnected can run
            // after initWithDisConnected on the same root view.
            initWithConnected(rootView);
            connectedViewGroup
        } else {
            disconnected?.let { gone(it) }
            gone(connectedViewGroup);
            visible(disconnectedViewGroup);
            initWithDisConnected(rootView);
            disconnectedViewGroup
        };
        if (targetTuneView != null) {
            val fragment = this
            targetTuneView.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before anything else so the adjustment runs once; the requestLayout
                    // calls below would otherwise fire this listener again.
                    targetTuneView.viewTreeObserver.removeOnGlobalLayoutListener(this);
                    try {
                        fragment.activity?.let { outerActivity ->
                            val contentView: View = outerActivity.window.decorView.findViewById(
                                    android.R.id.content
                            );
                            // Height of the activity content area, the base for the panel height.
                            val decorViewHeight = contentView.height
                            Log.d(
                                    "uc",
                                    "targetTuneView height = ${targetTuneView.height}, tab layout height = ${fragment.tabLayout?.height}" +
                                            ", width = ${fragment.tabLayout?.width}, top = ${fragment.tabLayout?.layoutParams}" +
                                            ", deview height = $decorViewHeight"
                            )
                            // Pages opened with their own userId keep the heights from the layout
                            // file.
                            if (!fragment.isSingleActivityShow) {
                                // Example: with a content height of 2000 px, getDp2px(55)
                                // returning 165 and a 75 px status bar, both groups are set to
                                // 1760 px.
                                val panelHeight =
                                        decorViewHeight - (getDp2px(55) + ImmersionBar.getStatusBarHeight(
                                                outerActivity
                                        ))

                                // Both groups get the same height, so a later switch from offline
                                // to online keeps the panel size.
                                val disconnectedViewGroupLayoutParams =
                                        disconnectedViewGroup?.layoutParams
                                disconnectedViewGroupLayoutParams?.height = panelHeight
                                disconnectedViewGroup?.requestLayout()

                                val connectedViewGroupLayoutParams =
                                        connectedViewGroup?.layoutParams
                                connectedViewGroupLayoutParams?.height = panelHeight
                                connectedViewGroup?.requestLayout()
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                    }
                }
            })
        }
    }

    /**
     * Decides whose profile to show from the query parameter userId in the intent's data URI, then
     * from a userId string extra, and otherwise from the signed-in id. Any id from the intent
     * turns on single-activity mode even when it equals mainUserID, while host mode is lost only
     * when the ids differ. Example: signed in as A, opening with userId=B gives target B, not
     * host, single-activity; opening with userId=A gives target A, host, single-activity.
     */
    private fun initData() {
        if (isInited) return
        // Publishes this instance for the tab callback's double-tap refresh; onDestroy sets it
        // back to null.
        userCenterFragment = this
        isInited = true
        mainUserID = userRelativeDataService.getCurrentUserId() ?: ""
        //获取到scheme
        val activity = activity
        if (activity != null) {
            this.targetUserID = activity.intent.data?.getQueryParameter("userId") ?: ""
            if (targetUserID.isEmpty()) {
                this.targetUserID = activity.intent.getStringExtra("userId") ?: ""
            }
        }
        if (targetUserID.isEmpty()) {
            this.targetUserID = mainUserID
        } else {
            isSingleActivityShow = true
        }
        if (mainUserID != targetUserID) {
            isHostMode = false
        }
        Log.d("uc", "mainUserID = ${mainUserID}, client = $targetUserID, ishost = $isHostMode")
    }

    /**
     * Appends the pages in the order moments, care records, subscriptions. This order has to match
     * tabTitleList and the positions used in trackClick.
     */
    private fun initTabFragments() {
        tabMomentsFragment = TabMomentsFragment()
        tabMomentsFragment?.userId = targetUserID
        // The moments page starts with the shield state of whatever userInfo is held now, 0 when
        // none has arrived; updateUserInfo later passes the new state through shieldUser.
        tabMomentsFragment?.setShieldFromStatus(userInfo?.relationStatus ?: 0)
        tabMomentsFragment?.let {
            tabFragmentList.add(it)
        }
        //用户猫咪关爱记录
        catLoveFragment = TabCatLoveRecordsFragment()
        // This page is keyed through petId, which receives the user id.
        catLoveFragment?.petId = targetUserID
        catLoveFragment?.let {
            tabFragmentList.add(it)
        }
        //用户订阅
        subscribeFragment = TabCatSubscribeFragment()
        subscribeFragment?.userId = targetUserID
        subscribeFragment?.let { tabFragmentList.add(it) }
    }

    /**
     * Connects ViewPager, TabLayout, collapsing toolbar and app bar. The adapter reads
     * tabFragmentList and tabTitleList on each call, so both lists need the same size and order.
     * With three pages and an offscreen limit of 3, no visited page is destroyed when the user
     * swipes away from it.
     */
    private fun initTabView(rootView: View) {
        tabLayout = rootView.findViewById(R.id.rl_tab_layout)
        val tabViewPager = rootView.findViewById<ViewPager>(R.id.rl_userinfo_viewpager)!!
        tabViewPager.offscreenPageLimit = 3
        collapsingToolbarLayout = rootView.findViewById(R.id.coll)
        // Pages are added through this fragment's own manager, so they go and come back with it.
        // The fragment must be attached here or the manager lookup throws.
        val childFragmentManager = this.childFragmentManager
        val tabViewPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return tabFragmentList.size
            }

            override fun getItem(position: Int): Fragment {
                return tabFragmentList[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitleList[position]
            }
        }
        tabViewPager.adapter = tabViewPagerAdapter
        tabViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            // Every page selection, whether from a swipe or a tab tap, sends the click event for
            // that position.
            override fun onPageSelected(position: Int) {
                trackClick(position)
            }

        })
        this.rl_userinfo_viewpager = tabViewPager
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, which reads
        // tabTitleList.
        tabLayout?.setupWithViewPager(this.rl_userinfo_viewpager)
        tabLayout?.setTabMode(TabLayout.MODE_FIXED)
        appbarlayout = rootView.findViewById(R.id.rl_user_info_appbarlayout)
        appbarlayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            }
        })

    }

    /**
     * Builds the online page. It starts the profile and adopt-progress fetches, creates the tab
     * pages and registers the account observer, then looks up the views and sets their click
     * handlers. updateUserInfo posts its fetch through mainHandler, so even with no delay the
     * fetch runs after this method has found rl_user_info_group and the other views.
     */
    private fun initWithConnected(rootView: View?) {
        initData()
        // The reload after offline comes here with the cached userInfo set: the panel is filled anew.
        initUIViewData(true)
        initTabFragments()
        // Matches unregisterObserver in onDestroyView; while registered, a logout navigates away
        // from this page.
        accountService?.registerObserver(this)
        rl_top_bar = rootView?.findViewById(R.id.rl_top_bar)

        ivSetting = rootView?.findViewById(R.id.iv_mine_setting)
        ivBackView = rootView?.findViewById(R.id.iv_mine_back)
        catHouseBusinessView = rootView?.findViewById(R.id.rl_user_catinfo_group)

        ivBackView?.setOnClickListener {
            activity?.finish()
        }
        ivMoreView = rootView?.findViewById(R.id.iv_mine_more)
        // More menu on another user's page. A relationStatus of 50 offers unblocking; any other
        // value, including no profile yet, offers blocking. Blocking asks again in a second
        // dialog, while unblocking runs straight away.
        ivMoreView?.setOnClickListener {

            //注册被点击事件、
            PetUbt.trackClick(
                    PetClickEvent(
                            "app_miaowa_mine_other_more_morepop_cli",
                            "app_miaowa_mine_otherpage_show"
                    )
            )

            val shielded = userInfo?.relationStatus == 50
            val status = if (shielded) PetUserBlockAlert.TYPE_CANCLE_BLOCK else PetUserBlockAlert.TYPE_BLOCK
            val blockAlert = PetUserBlockAlert(activity, status)
            blockAlert.setConfirmCallback {
                // The alert reports the user's choice as a string key, and only these two keys
                // lead to an action.
                if (it == "blockConfirm") {
                    val petUserConfirmBlockAlert =
                            PetUserConfirmBlockAlert(activity, targetUserID, PetUserConfirmBlockAlert.TYPE_BLOCK)
                    petUserConfirmBlockAlert.setConfirmCallback {
                        if (it == "blockClick") {
                            petUserConfirmBlockAlert.dismiss()
                            blockUser()
                        }
                    }
                    petUserConfirmBlockAlert.show()
                } else if (it == "unBlock") {
                    unBlockUser()
                }
            }
            blockAlert.show()
        }
        ivSetting?.setOnClickListener {
            val intent = Intent()
            // context!! requires the fragment to be attached when the click arrives.
            intent.setClass(context!!, SettingActivity::class.java)
            startActivity(intent)
            HiUbtHelper.trackClickEvent("miaowa_app_mine_click_setting", "miaowa_app_mine")
            HiUbtHelper.trackEvent(
                    "miaowa_app_mine_click_setting",
                    "miaowa_app_mine_click_setting"
            )
            PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_setup_cli","app_miaowa_mine_show"),HashMap())
        }
        rl_user_coins_magicbox = rootView?.findViewById(R.id.rl_user_coins_magicbox)
        rl_user_info_group = rootView?.findViewById(R.id.rl_user_info_group)
        //爱心信息
        val rl_user_coins_group = rootView?.findViewById<ViewGroup>(R.id.rl_user_coins_group)
        // Own page shows settings and the coins area; someone else's page shows the more button
        // and hides the coins.
        if (isHostMode) {
            visible(ivSetting)
            rl_user_coins_group?.let {
                visible(it)
            }
        } else {
            visible(ivMoreView)
            rl_user_coins_group?.let {
                gone(it)
            }
        }
        // The back button appears whenever the page was opened with a userId, including the user's
        // own id.
        if (isSingleActivityShow) {
            visible(ivBackView)
        }

        initTabView(rootView!!)
        // Starts the header with no profile; updateUserInfo fills it when the fetch returns.
        rl_user_info_group?.initUserInfoView(null, isHostMode, 0)
        rl_user_info_group?.setActivity(activity)
        // The header reports actions as string keys; any key not matched below just fetches the
        // profile again.
        rl_user_info_group?.setNeedRefreshCallback {
            when (it) {
                "focusClick" -> {
                    // focusType is 1 when no profile is held or relationStatus is 10, and 2
                    // otherwise; it only labels the tracking event.
                    val focusType = if (userInfo == null || userInfo?.relationStatus == 10) 1 else 2;
                    PetUbt.trackClickHash(
                        PetClickEvent(
                            "app_miaowa_mine_other_followpage_butt_cli",
                            "app_miaowa_mine_other_followpage_show"
                        ), hashMapOf<String, String>().apply {
                            put("followButtType", focusType.toString())
                            put("userId", targetUserID)
                        }
                    )
                    showLoading();
                    // On success a follow-status event is sent before the profile is fetched
                    // again; loading is hidden for any result.
                    userRelativeDataService.followUser(targetUserID) { result ->
                        if (result.isSuccess()) {
                            val context = context
                            if (context != null) {
                                PetCircleEvent.sendFollowStatus(
                                    context,
                                    targetUserID,
                                    true
                                )
                            }
                            updateUserInfo();
                        }
                        hideLoading();
                    }
                }
                "unFocus" -> {
                    // Unfollowing asks for confirmation first; the dialog is dismissed when the
                    // request returns, whatever the result.
                    val petUserConfirmBlockAlert =
                        PetUserConfirmBlockAlert(activity, targetUserID, PetUserConfirmBlockAlert.TYPE_UNFOLLOW)
                    petUserConfirmBlockAlert.setConfirmCallback {
                        showLoading()
                        userRelativeDataService.unfollowUser(targetUserID) { result ->
                            petUserConfirmBlockAlert.dismiss()
                            if (result.isSuccess()) {
                                updateUserInfo(delayed = 500)
                                val context = context
                                if (context != null) {
                                    PetCircleEvent.sendFollowStatus(
                                        context,
                                        targetUserID,
                                        false
                                    )
                                }
                            }
                            hideLoading()
                        }
                    }
                    petUserConfirmBlockAlert.show()
                }
                "unBlockClick" -> {
                    unBlockUser()
                }
                else -> {
                    updateUserInfo()
                }
            }
        }

    }

    /**
     * Used by both the more menu and the header's unBlockClick key. On success the profile is
     * fetched again 500 ms later, and that fetch passes the new relationStatus to the moments page
     * through shieldUser.
     */
    private fun unBlockUser() {
        showLoading()
        userRelativeDataService.unblockUser(targetUserID) {
            if (it.isSuccess()) {
                updateUserInfo(delayed = 500)
            }
            hideLoading()
        }
    }

    /**
     * Runs only after both block dialogs are confirmed; it shows and hides loading and fetches the
     * profile again the same way unBlockUser does.
     */
    private fun blockUser() {
        showLoading()
        userRelativeDataService.blockUser(targetUserID) {
            if (it.isSuccess()) {
                updateUserInfo(delayed = 500)
            }
            hideLoading()
        }
    }

    /**
     * Builds the offline page from its own _dis views and leaves the online view fields unset. Its
     * more button shows the block alert with no confirm callback set. The reload button rebuilds
     * the page through initByRootView once the network is back and does nothing while it is not.
     */
    private fun initWithDisConnected(rootView: View?) {
        val top_bar = rootView?.findViewById<View>(R.id.rl_top_bar_dis)
        val settingView = rootView?.findViewById<View?>(R.id.iv_mine_setting_dis)
        val backView = rootView?.findViewById<View?>(R.id.iv_mine_back_dis)
        val morelView = rootView?.findViewById<View?>(R.id.iv_mine_more_dis)
        backView?.setOnClickListener {
            activity?.finish()
        }

        morelView?.setOnClickListener {
            val blockAlert = PetUserBlockAlert(activity, PetUserBlockAlert.TYPE_BLOCK)
            blockAlert.show()
        }
        settingView?.setOnClickListener {
            PetUbt.trackClick(
                    PetClickEvent(
                            "app_miaowa_mine_setup_cli",
                            "app_miaowa_mine_show"
                    )
            )
            val intent = Intent()
            intent.setClass(context!!, SettingActivity::class.java)
            startActivity(intent)
            HiUbtHelper.trackClickEvent("miaowa_app_mine_click_setting", "miaowa_app_mine")
            HiUbtHelper.trackEvent(
                    "miaowa_app_mine_click_setting",
                    "miaowa_app_mine_click_setting"
            )
        }
        val reloadView = rootView?.findViewById<View?>(R.id.rl_error_reload)
        // The showLoading here is matched by the hideLoading in getAdoptProgress's callback once
        // the rebuild reaches initWithConnected.
        reloadView?.setOnClickListener {
            val context = context
            if (NetUtils.isNetworkAvailable(context)) {
                showLoading()
                initByRootView(mRootInitView);
            }
        }
        // Offline, another user's page shows both the more and the back button, whether or not it
        // was opened in single-activity mode.
        if (isHostMode) {
            visible(settingView)
        } else {
            visible(morelView)
            visible(backView)
        }
        val rl_userinfo_group = rootView?.findViewById<PetUserInfoView>(R.id.rl_user_info_group_dis)
        val rl_user_catinfo_group = rootView?.findViewById<CatHouseBusinessView>(R.id.rl_user_catinfo_group_dis)
        val rl_user_coins_group = rootView?.findViewById<FrameLayout>(R.id.rl_user_coins_group_dis)
        val rl_user_coins_magicbox = rootView?.findViewById<MagicBoxLayout>(R.id.rl_user_coins_magicbox_dis)

        // Starts as an empty profile so the header gets an object with an empty nickname in the
        // fallback branches.
        var userinfo: PetUserInfo? = PetUserInfo()
        // Only a logged-in user's own page tries stored data. A cache result fills the header,
        // cat-house and coins views; every other result type shows the empty profile with mode 1.
        if (isHostMode && userRelativeDataService.isLoggedIn()) {
            userRelativeDataService.fetchUserInfo(targetUserID) { type, info ->
                if (type.isCache()) {
                    if (rl_user_catinfo_group != null) {
                        visible(rl_user_catinfo_group)
                    }
                    rl_user_coins_group?.let {
                        visible(it)
                    }
                    userinfo = info
                    rl_userinfo_group?.initUserInfoView(userinfo, isHostMode, 0)
                    rl_userinfo_group?.setActivity(activity)
                    rl_user_catinfo_group?.setData(userinfo, isHostMode, targetUserID)
                    showUserCoinsInviteView(rl_user_coins_magicbox, userinfo)
                } else {
                    userinfo?.nickname = ""
                    rl_userinfo_group?.initUserInfoView(userinfo, isHostMode, 1)
                    rl_userinfo_group?.setActivity(activity)
                }
            }
        } else {
            userinfo?.nickname = ""
            rl_userinfo_group?.initUserInfoView(userinfo, isHostMode, 1)
            rl_userinfo_group?.setActivity(activity)

        }
    }

    /**
     * Called on each fragment show; fetches the profile again with the default arguments.
     */
    private fun updateAvatarInfo() {
        updateUserInfo()
    }

    /**
     * Posts a fetch of targetUserID's profile to mainHandler after delayed ms. On a success or
     * cache result it stores userInfo and passes it to the header, coins box, the moments page's
     * shield state and the care-record page; the cat-house view is updated only when updateAll is
     * true or no profile was held at call time. Either way the pull-to-refresh spinner is
     * finished. Example: updateUserInfo() with a profile already held leaves the cat-house view
     * unchanged, while initUIViewData(true) always updates it.
     */
    private fun updateUserInfo(updateAll: Boolean = false, delayed: Long = 0) {
        // Decided when the call is made, not when the callback runs, so a fetch that is still
        // pending does not change this flag.
        val updateCatHouse = userInfo == null || updateAll
        mainHandler.postDelayed({
            userRelativeDataService.fetchUserInfo(targetUserID) { type, info ->
                if (type.isSuccess() || type.isCache()) {
                    userInfo = info
                    rl_user_info_group?.initUserInfoView(userInfo, isHostMode, 0)
                    if (updateCatHouse) {
                        catHouseBusinessView?.setData(userInfo, isHostMode, targetUserID)
                    }
                    showUserCoinsInviteView(rl_user_coins_magicbox, userInfo)
                    // A status of 50 shields the moments page; any other value unshields it.
                    tabMomentsFragment?.shieldUser(userInfo?.relationStatus == 50)
                    catLoveFragment?.setUserInfo(userInfo)
                } else {
                    val userinfo = DBAccessor.getInstance().getUserDB().getUserInfo()
                    userinfo?.length
                }
                // Looked up from the current view on each call, so this also ends a pull started
                // on the offline layout; with no view the safe call does nothing.
                view?.findViewById<SmartRefreshLayout>(R.id.rl_userinfo_refreshView)?.finishRefresh();
            }
        }, delayed)
    }

    /**
     * Starts the profile fetch and the adopt-progress fetch together; the second fetch's callback
     * hides the loading indicator.
     */
    private fun initUIViewData(updateAll: Boolean = false) {
        updateUserInfo(updateAll)
        getAdoptProgress()
    }


    /**
     * Maps page positions 0, 1 and 2 to the moments, care and subscription click events, with
     * separate event ids for the user's own page and another user's page; any other position sends
     * nothing.
     */
    private fun trackClick(position: Int) {
        val isMine = mainUserID == targetUserID
        when (position) {
            0 -> {
                if (isMine) {
                    PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_friendstab_cli", "app_miaowa_mine_show"),
                        HashMap()
                    )
                } else {
                    PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_other_friendtab_cli", "app_miaowa_mine_otherpage_show"),
                        HashMap()
                    )
                }
            }

            1 -> {
                if (isMine) {
                    PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_caretab_cli", "app_miaowa_mine_show"),
                        HashMap()
                    )
                } else {
                    PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_other_caretab_cli", "app_miaowa_mine_otherpage_show"),
                        HashMap()
                    )
                }
            }

            2-> {
                if (isMine) {
                    PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_subscribetab_cli", "app_miaowa_mine_show"),
                        HashMap()
                    )
                } else {
                    PetUbt.trackClickHash(PetClickEvent("app_miaowa_mine_other_subscribetab_cli", "app_miaowa_mine_otherpage_show"),
                        HashMap()
                    )
                }
            }

        }
    }

    /**
     * 获取认领进度
     */
    private fun getAdoptProgress() {
        // hideLoading runs for every result type, failures included; the cat-house view gets the
        // progress only on a success or cache result.
        userRelativeDataService.queryAdoptProgress(targetUserID) { type, adoptProgress ->
            if (type.isSuccess() || type.isCache()) {
                catHouseBusinessView?.setAdoptProgress(adoptProgress, isHostMode)
            }
            hideLoading()
        }
    }

    /**
     * 新增粉丝数
     */
    private fun getNewFansInfo() {
        // Uses the signed-in id, not targetUserID, and does nothing when that id has no text. Only
        // a successful result is forwarded, with 0 when the count is missing.
        val mainUserID = userRelativeDataService.getCurrentUserId()
        if (mainUserID.hasText()) {
            userRelativeDataService.queryRelationStatistic(mainUserID) { type, newFansNumber ->
                if (type.isSuccess()) {
                    try {
                        userRelativeDataService.onNewFansNotify(newFansNumber?.newFansNumber ?: 0L)
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * {loveCoinNum(累计获得的爱心币数),inviteNum（邀请人数）}
     */
    fun showUserCoinsInviteView(rl_user_coins_magicbox: MagicBoxLayout?, userinfo: PetUserInfo?) {
        // Returns at once for a null profile. Otherwise totalCoin and invitedUserCount, each 0
        // when missing, become style values for the coins box, which loads from
        // ConfigData.userCoinsStyleUrl; a URL that the box passes back is opened in a web page.
        if (userinfo == null)
            return
        try {
            val style = HashMap<String, Any>().apply {
                put("loveCoinNum", userinfo?.totalCoin?.toLong() ?: 0L)
                put("inviteNum", userinfo?.invitedUserCount?.toLong() ?: 0L)
            }
            val magicInfo = MagicInfo.Builder().setCallNativeListener(object : IOnCubeCallNativeListener {
                override fun onCallNative(param: Map<String, Any>) {
                    Log.d("uc", "onCallNative ${param}")
                }

            }).build()
            // The load runs in a coroutine so this method returns straight away; a null box means
            // nothing is loaded.
            GlobalScope.launch {
                rl_user_coins_magicbox?.loadWithStyleUrl(ConfigData.userCoinsStyleUrl, style, magicInfo) {
                    // context is read when the link is followed, not when the box is set up.
                    WebStarter.with(context).setUrl(it).start()
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }

    private var rl_userinfo_viewpager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    var appbarlayout: AppBarLayout? = null
    var collapsingToolbarLayout: CollapsingToolbarLayout? = null

    var tabMomentsFragment: TabMomentsFragment? = null

    /**
     * Filled by initTabFragments; the pager adapter reads it directly for count and items.
     */
    val tabFragmentList = ArrayList<Fragment>()
    /**
     * Titles in the same order as the pages that initTabFragments appends.
     */
    val tabTitleList = arrayListOf<String>("猫友圈", "关爱记录", "订阅")
    /**
     * Registered in onCreate and unregistered in onDestroy with the local broadcast manager; a
     * matching action triggers an immediate profile fetch.
     */
    private var broadcatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.hello.pet.update.userinfo") {
                Log.d("uc", "on receiver data = ${intent.action}");
                updateUserInfo();
            }
        }

    }
    /**
     * Signed-in id seen at the previous show; null before the first show, so the first show never
     * counts as an account change.
     */
    var lastShowMainUserID: String? = null
    /**
     * Registers the bottom tab at index 3 under the tag petMe, which must match the findTab
     * lookups in registerPageTab and the badge calls. A null context makes context!! throw.
     */
    override fun registerTabBasicInfo(context: Context?) {
        registerTabBasicInfo(
                context!!,
                "我的",
                R.mipmap.pet_mine_unselect_icon,
                R.mipmap.pet_mine_select_icon,
                3,
                "petMe"
        )
    }

    /**
     * Builds the normal and selected item data, which differ only in text colour and icon, and
     * registers them with RegisterManager.
     */
    private fun registerTabBasicInfo(
            context: Context,
            tabName: String,
            unselectImageRes: Int,
            selectImageRes: Int,
            position: Int,
            tag: String
    ) {
        val res = context.resources
        val normalData = RegisterItemData().apply {
            this.setTextColor(
                    ResourcesCompat.getColor(res, R.color.mine_tab_unselect_color, null)
            )
            this.setTitle(tabName)
            this.setTextSize(10)
            this.setIconRes(unselectImageRes)
        }
        //选中状态
        val selectData = RegisterItemData().apply {
            this.setTextColor(
                    ResourcesCompat.getColor(res, R.color.mine_tab_select_color, null)
            )
            this.setTitle(tabName)
            this.setTextSize(10)
            this.setIconRes(selectImageRes)
        }
        //最终有效数据
        val data = RegisterData()
        data.setIndex(position)
        data.setTag(tag)
        data.setSelectItem(selectData)
        data.setNormalItem(normalData)
        RegisterManager.getInstance().register(data)
    }

    /**
     * Attaches the callback that handles taps on the petMe tab, then queries the new-fans count.
     * The tab has to be registered by registerTabBasicInfo beforehand for findTab to locate it.
     */
    override fun registerPageTab(context: Context?) {
        val registerTabService = RegisterManager.getInstance()
        registerTabService
                .findTab("petMe")
                .setRegisterCallback(object : AbstractTabRegisterCallback() {
                    // The unselected look is always the registered normal item; the !! assumes
                    // both the data and the item were registered.
                    override fun checkUnselectStatus(context: Context, position: Int): RegisterItemData {
                        return registerTabService.findTab("petMe").getRegisterData()!!.getNormalItem()!!
                    }

                    // Returns null while any land service is active, and also when the user is not
                    // logged in, after opening the login route. When logged in it switches the
                    // host to this fragment class, restyles the status bar, moves a pending fans
                    // count, clears the tab badge, reports the cleared count and returns the
                    // selected item.
                    override fun checkSelectStatus(context: Context, position: Int): RegisterItemData? {
                        if (PetConfigService.isAnyLandServiceActive() == true) {
                            return null
                        }
                        val accountService = HelloRouter.getService(IAccountService::class.java)
                        if (accountService != null && accountService.isLogin()) {
                            if (context is FragmentActivity) {
                                FragmentManagementUtil.switchFragment(
                                        context,
                                        context.supportFragmentManager,
                                        position,
                                        PetUserCenterFragment::class.java,
                                        false
                                )
                                initNavigation(context, true)
                            }
                            try {
                                // A positive count is moved from one cache key to another.
                                // Example: a stored "3" is removed and put under
                                // fans_tab_prompt_clear_Count, while "0" is only removed; text
                                // that is not a number makes toInt throw, which the catch absorbs
                                // after the removal.
                                val fans_count = PetDataCache.INSTANCE.getString("fans_userinfo_tab_count", "0")
                                PetDataCache.INSTANCE.remove("fans_userinfo_tab_count")
                                if (fans_count.hasText()) {
                                    if (fans_count.toInt() > 0) {
                                        PetDataCache.INSTANCE.put(
                                            "fans_tab_prompt_clear_Count",
                                            fans_count
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                            }

                            val ibottomTabService = HelloRouter.getService(IBottomTabService::class.java)
                            ibottomTabService?.showMsgNumberByTag("petMe", 0, BottomDotStyle.NUMBER)
                            userRelativeDataService.reportClearFansCount(null)
                            // The badge is cleared again 2 s later, but only if petMe is still the
                            // current tab.
                            mainHandler.postDelayed({
                                showPetMeTabDot(this@PetUserCenterFragment)
                            }, 2000)

                            return registerTabService.findTab("petMe").getRegisterData()!!.getSelectItem()!!
                        } else {
                            HelloRouter.navigate(context, "/user/login")
                            return null
                        }
                    }

                    // Reads the current tab from the bottom-tab service and clears the petMe badge
                    // only when that tab is petMe.
                    private fun showPetMeTabDot(fragment: PetUserCenterFragment) {
                        val currentTab = fragment.getCurrentTab()
                        if (currentTab == "petMe") {
                            val ibottomTabService = HelloRouter.getService(IBottomTabService::class.java)
                            ibottomTabService?.showMsgNumberByTag("petMe", 0, BottomDotStyle.NUMBER)
                        }
                    }

                    // A second tap on the selected tab refreshes the instance held in
                    // userCenterFragment when the network is available, and always returns null.
                    override fun checkDoubleSelectStatus(context: Context, position: Int): RegisterItemData? {
                        Log.d("uc", "checkDoubleSelectStatus${position}")
                        if (NetUtils.isNetworkAvailable(context)) {
                            userCenterFragment?.refreshData()
                        }
                        return null
                    }


                })
        getNewFansInfo()
    }

    private fun getCurrentTab(): String? {
        val ibottomTabService = HelloRouter.getService(IBottomTabService::class.java)
        return ibottomTabService?.currentTab
    }

    override fun onLoginSuccess() {
    }

    override fun onLoginFailure() {
    }

    override fun onLoginCancel() {
    }

    /**
     * Logging out leaves this page for the main pet route.
     */
    override fun onLogout() {
        HelloRouter.navigate((activity), "/home/pet_main")
    }

    /**
     * Matches registerObserver in initWithConnected.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        accountService?.unregisterObserver(this)
    }

    /**
     * On API 23 and later it also sets the status bar colour and dark icons; older versions only
     * apply fitsSystemWindows. Exceptions are printed, not rethrown.
     */
    private fun initNavigation(context: Activity?, fit: Boolean) {
        if (context != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ImmersionBar.with(context).statusBarColor(R.color.pet_color_f9f9f9)
                            .statusBarDarkFont(true)
                            .fitsSystemWindows(fit)
                            .init()
                } else {
                    ImmersionBar.with(context).fitsSystemWindows(fit)
                            .init()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * When the signed-in id has changed since the last show, initData runs again and the page is
     * refreshed; the target moves to the new account only when the intent carries no userId. Every
     * show also reloads the care records and fetches the profile.
     */
    override fun onFragmentShow() {
        super.onFragmentShow()
        Log.d("uc", "on fragmentshow = ${userRelativeDataService.getCurrentUserId()}")
        if (lastShowMainUserID != null && lastShowMainUserID != userRelativeDataService.getCurrentUserId()) {
            //更新标志位
            isInited = false
            initData()
            refreshData()
        }
        //设置全局
        MineAccountUtils.setGlobalAccount()
        HiUbtHelper.setPageVisible(true)
        val fragment = catLoveFragment
        if (fragment!= null) {
            fragment.loadRecords()
        }

        // Stored after the comparison, so the next show compares against this one.
        lastShowMainUserID = userRelativeDataService.getCurrentUserId()
        updateAvatarInfo();
    }


    override fun onFragmentHide() {
        super.onFragmentHide()
        HiUbtHelper.setPageVisible(false)
    }

    /**
     * Points the three pages at targetUserID again, fetches the profile and adopt progress with
     * the cat-house view included, moves the app bar back to its expanded position by zeroing the
     * behaviour's offset, then reloads each page.
     */
    private fun refreshData() {
        catLoveFragment?.petId = targetUserID
        tabMomentsFragment?.userId = targetUserID
        subscribeFragment?.userId = targetUserID
        initUIViewData(true)
        // appbarlayout is null on a page built offline, which has no app bar to expand.
        val layoutParams = appbarlayout?.layoutParams as CoordinatorLayout.LayoutParams?
        val behavior = layoutParams?.behavior
        if (behavior is AppBarLayout.Behavior) {
            behavior.setTopAndBottomOffset(0)
        }
        tabMomentsFragment?.refreshCircle()
        catLoveFragment?.fetchRecords()
        subscribeFragment?.reload()
    }

    /**
     * The receiver is tied to the fragment's creation and destruction, not to the lifetime of its
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val itenFilter = IntentFilter("com.hello.pet.update.userinfo")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcatReceiver, itenFilter);
    }
    /**
     * Clears the static instance, unregisters the receiver and sends the page-out event that
     * matches the page event sent in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        userCenterFragment = null;
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcatReceiver);
        if (isHostMode) {
            PetUbt.trackPageOutHash(
                PetPageOutEvent("miaowa_app_mine"),
                null
            )
        } else {
            PetUbt.trackPageOutHash(
                PetPageOutEvent("app_miaowa_mine_otherpage_show"),
                null
            )
        }
    }

    /**
     * The page event id is chosen by isHostMode, just like the page-out event in onDestroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isHostMode) {
            PetUbt.trackPage(PetPageEvent("miaowa_app_mine"))
        } else {
            PetUbt.trackPage(PetPageEvent("app_miaowa_mine_otherpage_show"))
        }
    }
    companion object {
        /**
         * Most recent instance whose initData ran; read by the tab callback's double-tap handler.
         */
        var userCenterFragment: PetUserCenterFragment? = null;

        /**
         * Packs bizScreen and containerType into the arguments bundle of a new instance;
         * containerType defaults to 0.
         */
        fun newInstance(bizScreen: String, containerType: Int = 0): PetUserCenterFragment {
            val args = Bundle()
            args.putString("bizScreen", bizScreen)
            args.putInt("containerType", containerType)
            val fragment = PetUserCenterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
