/*
 * Builds the pet home screen: a ViewPager2 whose pages and tab titles come from the IPetTabService
 * implementations that HelloRouter returns, linked to a PetTabLayout through TabLayoutMediator.
 * onCreate resets the feed flags and subscribes to land-status notices. onViewCreated shows a
 * loading overlay, sizes the pager, wires the adapter, tab views and listeners, and stores the tab
 * bar height in PetTabConfigConstants. PetLiveTabServiceInstance is the shared hub: the fragment
 * registers itself and its page, scroll and refresh listeners there, and onDestroyView and
 * onDestroy undo each registration. Land notices and the tab-bar methods lock, unlock, show or
 * hide the tab row and pager swiping.
 */
package com.hello.pet.livefeed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hello.pet.R
import com.hello.pet.livefeed.adapter.PetTabAdapter
import com.hello.pet.livefeed.dataservice.BlockDataMainService
import com.hello.pet.livefeed.feed.PetFeedManager
import com.hello.pet.livefeed.fragment.constants.PetTabConfigConstants
import com.hello.pet.livefeed.fragment.service.IPetTabService
import com.hello.pet.livefeed.utils.PetBlockUtils
import com.hello.pet.support.service.land.IPetLandNotifyService
import com.hello.pet.support.service.land.PetConfigService
import com.hello.pet.ui.widget.PetTabLayout
import com.hello.pet.ui.widget.viewpage.reduceDragSensitivity
import com.cytavel.ads.ext.clickWithTrigger
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.mapbundle.LocationListener
import com.cytavel.mapbundle.LocationManager
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.middleware.tablibrary.register.OnTabChangeListener
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance
import com.cytavel.userbundle.widget.SafeLottieAnimationView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.listener.OnMultiListener as OnMultiPurposeListener
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener as SimpleMultiPurposeListener

import kotlinx.coroutines.launch

// Home fragment that hosts the pet feed tabs in a ViewPager2
class PetHomeBaseFragment : BaseFragment(),
    PetLiveTabService,
    IPetLandNotifyService,
    IAccountService.Observer {

    /**
     * Assigned only in onViewCreated, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var petBaseAdapter: PetTabAdapter
    /**
     * Looked up in initView; stays null if the root view or the id is missing, and every safe call
     * on it then does nothing.
     */
    private var tabLayout: PetTabLayout? = null
    private var viewPager2: ViewPager2? = null
    private var flTabLayout: View? = null
    /**
     * Filled in onViewCreated; the same list supplies both the adapter's pages and the tab titles
     * matched by registerIndex.
     */
    private var petTabServiceList: List<IPetTabService>? = null

    /**
     * Resolved on first access; it may be null, so every use goes through a safe call and a null
     * service counts as logged out.
     */
    private val accountService: IAccountService? by lazy {
        HelloRouter.getService(IAccountService::class.java)
    }

    /**
     * Kept as a field so the exact instance registered in onViewCreated can be unregistered in
     * onDestroyView.
     */
    private var bottomTabChangeListener: OnTabChangeListener? = null
    /**
     * Inflated once by showLoadingView and reused afterwards; only hideLoadingView hides it.
     */
    private var loadingDataView: View? = null

    /**
     * Taken from the shared instance when the fragment is built; the same reference must be passed
     * to register and unregister on the pager.
     */
    private val tabViewPage2Listener: ViewPager2.OnPageChangeCallback =
        PetLiveTabServiceInstance.tabPageCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeLandNotifyService in onDestroy so the config service stops calling a
        // destroyed fragment.
        PetConfigService.addLandNotifyService(this)
        Logger.setEnabled(true)
        // Each new fragment starts with both feed flags off and an empty feed cache.
        PetConfigInstance.setFeedEnabled(false)
        PetConfigInstance.setFeedForbidden(false)
        PetConfigInstance.getFeedCache().clear()
    }

    override fun getContentViewId(): Int {
        return R.layout.pet_base_fragment_layout
    }

    /**
     * Only looks the views up; nothing is configured until onViewCreated.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        viewPager2 = rootView?.findViewById(R.id.fl_pet_home)
        tabLayout = rootView?.findViewById(R.id.pet_tab_layout)
        flTabLayout = rootView?.findViewById(R.id.fl_tab_layout)
    }

    /**
     * Only an explicit true allows interaction; false and null both disable tab clicks and pager
     * swiping.
     */
    override fun notifyLandForbidStatus(allow: Boolean?) {
        Logger.log("", "viewpage 2 不是空notifyLandForbidStatus--$allow")

        tabLayout?.let {
            if (allow != true) {
                it.setDisableClick(true)
            } else {
                it.setDisableClick(false)
            }
        }

        // Follows the same rule as the tab clicks, so the two always switch together.
        viewPager2?.isUserInputEnabled = (allow == true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The tap does nothing while any land service reports active (a null answer does not block
        // it); otherwise it opens the house list route.
        view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.clickWithTrigger {
            if (PetConfigService.isAnyLandServiceActive() == true) {
                return@clickWithTrigger
            }
            HelloRouter.open(activity, "/pet/house/list")
        }
        // Returning true consumes the long press, so no further long-click handling runs on this
        // icon.
        view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.setOnLongClickListener {
            true
        }

        // Tapping the top bar swaps it for the tab row and turns pager swiping back on.
        view?.findViewById<LinearLayout>(R.id.ll_cat_recommend_top_bar)?.clickWithTrigger {
            view?.findViewById<LinearLayout>(R.id.ll_cat_recommend_top_bar)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.ll_tab_layout)?.visibility = View.VISIBLE
            Logger.log("", "启动viewpage2-----")
            viewPager2?.isUserInputEnabled = true
        }

        // 300 ms after the activity is created the pager moves to page 1 and the tabs appear; if
        // the top bar view is missing the safe call posts nothing.
        view?.findViewById<LinearLayout>(R.id.ll_cat_recommend_top_bar)
            ?.postDelayed({
                viewPager2?.setCurrentItem(1)
                tabLayout?.visibility = View.VISIBLE
            }, 300)
    }


    /**
     * Registered with PetLiveTabServiceInstance at the end of onViewCreated and unregistered in
     * onDestroyView; it only forwards header movement to the base listener.
     */
    private var onMultiPurposeListener: OnMultiPurposeListener =
        object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
                super.onHeaderMoving(
                    header,
                    isDragging,
                    percent,
                    offset,
                    headerHeight,
                    extendHeight
                )
            }
        }

    /**
     * Called on bottom tab changes and on resume while logged in, and on login success.
     */
    fun fetchMsgNumber() {
        coroutine.launch { }
    }

    private fun initAbConfig() {
    }


    /**
     * Bolds the label of the selected tab; does nothing for a tab whose custom view was never set,
     * which happens when no service claimed its index.
     */
    private fun updateTabViewItem(tab: TabLayout.Tab?, isSelect: Boolean) {
        tab?.customView?.let { view ->
            view.findViewById<TextView>(R.id.tv_top_item).typeface =
                if (isSelect) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The overlay covers the pager until showTabLayout calls hideLoadingView.
        showLoadingView()

        // The pager first takes the full display height in pixels before the parent is measured.
        var screenHeigth = resources.displayMetrics?.heightPixels

        screenHeigth?.let {
            viewPager2?.layoutParams?.height = it
            Logger.log("", "" + viewPager2?.layoutParams?.height)
        }

        Logger.log("", "" + screenHeigth + "" + BarUtils.getStatusBarHeight() + "-----")

        // Once laid out, fit the pager to the parent if the parent is taller than half the screen
        this.view?.findViewById<ConstraintLayout>(R.id.cl_parent)?.postDelayed({
            // A height of 0 means the parent has not been laid out when the 900 ms delay runs.
            if ((this.view?.findViewById<ConstraintLayout>(R.id.cl_parent)?.height ?: 0) == 0) {
                this.view?.findViewById<ConstraintLayout>(R.id.cl_parent)?.measure(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
            // The parent height only replaces the screen height when it exceeds half of it; for
            // example with a screen of 2340 px the threshold is 1170, so a 2200 px parent resizes
            // the pager and a 900 px one leaves it at 2340.
            if ((this.view?.findViewById<ConstraintLayout>(R.id.cl_parent)?.height
                    ?: 0) > (screenHeigth ?: 0) / 2
            ) {
                viewPager2?.layoutParams?.height =
                    this.view?.findViewById<ConstraintLayout>(R.id.cl_parent)?.height ?: 0
                viewPager2?.requestLayout()
                Logger.log("", "" + (this.view?.findViewById<ConstraintLayout>(R.id.cl_parent)?.height ?: 0))
            }

        }, 900)

        // ViewPager2 keeps its pages in an internal RecyclerView as child 0; the nullable cast
        // yields null when the pager is missing, and the value is only logged.
        val mrecyclerView = viewPager2?.getChildAt(0) as RecyclerView?

        Logger.log("", mrecyclerView?.id?.toString() ?: "" + "")
        // Matched by pageLoadFinishTime in onDestroy, so the measured span runs from view creation
        // to destruction.
        HuskyAPM.pageLoadStartTime(this)
        // Unregistered in onDestroyView; while registered the login and logout callbacks below
        // run.
        accountService?.registerObserver(this)
        // All four arguments are ignored, so any bottom tab change triggers the fetch as long as
        // the user is logged in.
        bottomTabChangeListener = OnTabChangeListener { _, _, _, _ ->
            if (accountService?.isLogin() == true) {
                fetchMsgNumber()
            }
        }
        RegisterManager.getInstance().registerTabChangeListener(bottomTabChangeListener)

        petTabServiceList = HelloRouter.getServices(IPetTabService::class.java)

        Logger.log("", "获取到服务数量" + petTabServiceList?.size)

        // One callback object serves as both the child page and child scroll listener, and both
        // registrations are removed in onDestroyView.
        PetLiveTabServiceInstance.registerChildPageListener(childViewPage2Listener)
        PetLiveTabServiceInstance.registerChildScrollListener(childViewPage2Listener)

        petBaseAdapter = PetTabAdapter(this)
        // A null service list from the router becomes an empty list, giving an adapter with no
        // pages.
        petBaseAdapter.setTabServices(petTabServiceList ?: arrayListOf())
        viewPager2?.adapter = petBaseAdapter

        // Any Throwable from the sensitivity tweak is swallowed, so the pager keeps its default
        // drag sensitivity instead of failing setup.
        try {
            this.viewPager2?.reduceDragSensitivity()
        } catch (t: Throwable) {
        }


        // Each tab gets a custom view showing the name of the service registered for its index
        TabLayoutMediator(tabLayout!!, viewPager2!!, false, true)
        { tab, position ->
            petTabServiceList!!.forEach {
                // For each tab position every service is checked; the one whose registerIndex
                // equals the position supplies the title, a position with no match gets no custom
                // view, and if several match the last one wins.
                if (position == it.registerIndex()) {
                    // Inflated with a null parent, so the item root's layout params from XML are
                    // not applied.
                    tab.customView = LayoutInflater.from(activity).inflate(
                        R.layout.pet_top_tab_item, null
                    )
                    val mCustomTextView =
                        tab.customView?.findViewById<TextView>(R.id.tv_top_item)
                    mCustomTextView?.text = it.registerTabName()
                }
            }
        }.attach()

        // Selection bolds the new tab and reports block data each time; unselection restores the
        // normal typeface. Reselecting does nothing.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabViewItem(tab, true)
                BlockDataMainService.reportBlockData("")

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabViewItem(tab, false)
            }

        })
        tabLayout?.selectedTabPosition
        // Uses the callback supplied by the shared instance; removed again in onDestroyView.
        viewPager2?.registerOnPageChangeCallback(tabViewPage2Listener)
        viewPager2?.adapter?.notifyDataSetChanged()
        // Registers this fragment so the shared instance can call its tab-bar methods; undone in
        // onDestroyView.
        PetLiveTabServiceInstance.registerTabService(this)
        // Measure the tab bar if it has not been laid out yet
        var tabLayoutHeight = this.view?.findViewById<FrameLayout>(R.id.fl_tab_layout)?.height ?: 0
        // Unspecified specs of size 0 let the bar report its natural height when layout has not
        // yet run, so measuredHeight replaces the zero.
        if (tabLayoutHeight == 0) {
            flTabLayout?.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            tabLayoutHeight =
                this.view?.findViewById<FrameLayout>(R.id.fl_tab_layout)?.measuredHeight ?: 0
        }
        // Stored globally so other code can read the tab bar height without touching this view.
        PetTabConfigConstants.setTabLayoutHeight(tabLayoutHeight)
        Logger.log("", "tablayout高度----" + PetTabConfigConstants.getTabLayoutHeight())

        PetLiveTabServiceInstance.registerMultiPurposeListener(onMultiPurposeListener)
        initAbConfig()
    }

    /**
     * Any page after the first only updates the recommend text; page 0 swaps the top bar for the
     * tab row and re-enables swiping.
     */
    private val childViewPage2Listener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Logger.log("", "PetHomeBaseFragment选中的position--" + position)
            if (position > 0) {
                if (tabLayout != null && tabLayout?.selectedTabPosition == 0) {
                    view?.findViewById<TextView>(R.id.tv_recommend_text)?.text = ""
                } else {
                    view?.findViewById<TextView>(R.id.tv_recommend_text)?.text = ""
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_cat_recommend_top_bar)?.visibility =
                    View.GONE
                view?.findViewById<ConstraintLayout>(R.id.ll_tab_layout)?.visibility = View.VISIBLE
                // A null answer counts as no active land service, so swiping is re-enabled in that
                // case too.
                if (PetConfigService.isAnyLandServiceActive() != true) {
                    viewPager2?.isUserInputEnabled = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While logged in, fetches messages and starts a feed session keyed by the user id, with
        // an empty id when it is null.
        if (accountService?.isLogin() == true) {
            fetchMsgNumber()
            PetFeedManager.getInstance().startSession(PetBlockUtils.getUserId(context).orEmpty())
        }


        val lat: Double = LocationManager.getInstance().location.latitude
        val lng: Double = LocationManager.getInstance().location.longitude
        // A zero in either coordinate counts as having no fix, so a location of 31.2, 0.0 also
        // triggers a new request; the listener overrides no callbacks.
        if (lat == 0.0 || lng == 0.0) {
            Logger.log("", "")
            LocationManager.getInstance().requestLocation(activity, object : LocationListener {})
        }
    }


    override fun onLoginSuccess() {
        Logger.log("", "")
        fetchMsgNumber()
    }

    override fun onLoginFailure() {
        Logger.log("", "")
    }

    override fun onLoginCancel() {
        Logger.log("", "")
    }

    /**
     * On logout the bottom tab badge for the pet circle tag is reset to 0 in number style.
     */
    override fun onLogout() {
        HelloRouter.getService(IBottomTabService::class.java)
            ?.showMsgNumberByTag("petCircle", 0, BottomDotStyle.NUMBER)
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Runs after onDestroyView: ends APM timing, stops land notices and releases the shared
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        HuskyAPM.pageLoadFinishTime(this)
        PetConfigService.removeLandNotifyService(this)
        PetLiveTabServiceInstance.release()
    }

    /**
     * Each call mirrors a registration made in onViewCreated and relies on the same stored object
     * references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        accountService?.unregisterObserver(this)
        RegisterManager.getInstance().unregisterTabChangeListener(bottomTabChangeListener)
        viewPager2?.unregisterOnPageChangeCallback(tabViewPage2Listener)
        PetLiveTabServiceInstance.unregisterTabService(this)
        PetLiveTabServiceInstance.unregisterChildPageListener(childViewPage2Listener)
        PetLiveTabServiceInstance.unregisterChildScrollListener(childViewPage2Listener)

        PetLiveTabServiceInstance.unregisterMultiPurposeListener(onMultiPurposeListener)
    }

    /**
     * Swaps the cat house icon and the refresh animation with a scale transition.
     */
    override fun showCatLoadingStatus(show: Boolean, percent: Float) {
        // Both the icon and the refresh animation must exist, otherwise nothing is animated.
        if (view?.findViewById<ImageView>(R.id.iv_search_cat_house) == null
            || view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh) == null
        ) {
            return
        }
        val moveDownAnim: ObjectAnimator
        val moveUpAnim: ObjectAnimator
        val alphaAnim: ObjectAnimator
        // A single-value ObjectAnimator runs from the current value to the target, so showing
        // moves the tab row to translationY 5 and fades the tabs from 1 to 0.5, while hiding moves
        // it to -5 and fades back to 1, each over 200 ms.
        if (show) {
            moveDownAnim = ObjectAnimator.ofFloat(
                view?.findViewById<View>(R.id.ll_tab_layout),
                "translationY",
                5f
            ).setDuration(200)
            moveDownAnim.start()
            alphaAnim =
                ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.pet_tab_layout)!!, "alpha", 1f, 0.5f)
        } else {
            moveUpAnim = ObjectAnimator.ofFloat(
                view?.findViewById<View>(R.id.ll_tab_layout),
                "translationY",
                -5f
            ).setDuration(200)
            moveUpAnim.start()
            alphaAnim =
                ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.pet_tab_layout)!!, "alpha", 0.5f, 1f)
        }

        alphaAnim.duration = 200
        alphaAnim.start()
        // Scaling runs in two phases: the 120 ms animator shrinks the outgoing view from 1 to 0,
        // and when it ends the 180 ms animator grows the incoming view from 0 to 1, about 300 ms
        // in total.
        val valueShowViewAnimator =
            ValueAnimator.ofFloat(0f, 1f).setDuration(120)
        val valueHideViewAnimator =
            ValueAnimator.ofFloat(0f, 1f).setDuration(180)
        // Scales the incoming view up from 0 to 1
        valueHideViewAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            if (show) {
                view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.scaleY = value
                view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.scaleX = value
            } else {
                view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.scaleX = value
                view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.scaleY = value
            }

        }
        valueHideViewAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Repeats the same visibility swap as the first phase, so the final state holds even
            // if the first phase's end callback was skipped.
            override fun onAnimationEnd(animation: Animator) {
                if (show) {
                    view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.visibility = View.GONE
                    view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.visibility = View.VISIBLE
                    view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Scales the outgoing view down from 1 to 0
        valueShowViewAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            if (show) {
                view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.scaleY = 1 - value
                view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.scaleX = 1 - value
            } else {
                view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.scaleX =
                    1 - value
                view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.scaleY =
                    1 - value
            }
        }
        valueShowViewAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (show) {
                    view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.visibility = View.GONE
                    view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.visibility = View.VISIBLE
                    view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.visibility = View.GONE
                }
                // The second phase starts only after the first ends, so the two scales never
                // overlap.
                valueHideViewAnimator.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // The outgoing view is made visible first so its shrink can be seen even if it was hidden.
        if (show) {
            view?.findViewById<ImageView>(R.id.iv_search_cat_house)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<SafeLottieAnimationView>(R.id.pet_lottie_view_refresh)?.visibility = View.VISIBLE
        }
        valueShowViewAnimator.start()
    }

    /**
     * Shows the tab bar, removes the loading overlay and reports the selected position as visible
     * to the shared instance.
     */
    override fun showTabLayout() {
        flTabLayout?.visibility = View.VISIBLE
        hideLoadingView()
        PetLiveTabServiceInstance.setTabLayoutVisible(tabLayout!!.selectedTabPosition, true)
    }

    /**
     * Hides the tab bar and reports the selected position as hidden; the loading overlay is left
     * untouched.
     */
    override fun hideTabLayout() {
        Logger.log("", "隐藏tablaout---" + (flTabLayout != null))
        flTabLayout?.visibility = View.GONE
        PetLiveTabServiceInstance.setTabLayoutVisible(tabLayout!!.selectedTabPosition, false)
    }

    /**
     * Moves the pager; only when needShowTabVisible is true does it also swap the top bar for the
     * tab row and re-enable swiping, while false or null just changes the page.
     */
    override fun changeTabPosition(position: Int, needShowTabVisible: Boolean?) {
        viewPager2?.currentItem = position
        if (needShowTabVisible == true) {
            view?.findViewById<LinearLayout>(R.id.ll_cat_recommend_top_bar)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.ll_tab_layout)?.visibility = View.VISIBLE
            Logger.log("", "启动viewpage2")
            viewPager2?.isUserInputEnabled = true
        }
    }

    /**
     * Decides from the stored flags and the login state whether the land guide should be shown.
     */
    fun loadLandFeedGuid(): Boolean {
        // Returns true only when the mock flag is set or the user is not logged in (a null account
        // service counts as not logged in), and in either case the display flag is still unset;
        // for example a logged-in user with the mock flag off always gets false.
        if (SPHandle.get(context, "sp_miaowa_shareinfo")
                .getBoolean("key_is_need_mock_video_land")
            || accountService?.isLogin() != true
        ) {
            if (!SPHandle.get(context, "pet_land_sp")
                    .getBoolean("pet_land_is_display_key")
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing when the fragment has no context; the overlay is inflated and added to the root
     * view once, while the GIF is loaded again on every call.
     */
    fun showLoadingView() {
        if (context == null) return
        if (null == loadingDataView) {
            loadingDataView =
                LayoutInflater.from(context)
                    .inflate(R.layout.pet_live_loading_layout, null, false)
            mRootView?.addView(loadingDataView)
        }
        Glide.with(context)
            .load(R.drawable.pet_live_loading_icon)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(loadingDataView?.findViewById<ImageView>(R.id.iv_loading))
        loadingDataView?.visibility = View.VISIBLE
    }

    /**
     * Only hides the overlay; the view stays in the hierarchy for the next showLoadingView.
     */
    fun hideLoadingView() {
        loadingDataView?.visibility = View.GONE
    }

}
