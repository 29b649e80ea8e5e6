/*
 * Hosts a child PetCircleFragment that shows the viewed user's moments under circle type 7. It
 * switches among three views: a shield notice, an empty notice with an optional publish button,
 * and the feed container. setUserId must run before initView, because initView passes userId to
 * the child, and refreshCircle passes it again. The child reports its feed through
 * onRecordsLoaded, which caches the records. A later shieldUser(false) redraws the views from that
 * cache. The shielded flag comes from setShieldFromStatus or shieldUser and decides which view is
 * shown.
 */
package com.pet.virtual.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.hello.pet.R
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.ubt.PetRecTraceManager
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.pet.circle.main.PetCircleFragment
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.setThrottleClickListener
import com.pet.virtual.main.service.IPetUserRelativeDataService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TabMomentsFragment : BaseFragment(), PetCircleFragment.PetCircleCallBack {

    internal var userId: String = "" // 动态Tab的人的userId
    /**
     * Last records reported by the child, replayed by updateShieldView when shielding is lifted.
     */
    private var records: MutableList<PetCircleFeedListRecord>? = null

    var circleFragment: PetCircleFragment? = null
    private var shielded: Boolean = false
    private val dataService: IPetUserRelativeDataService =
        PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService

    override fun getContentViewId(): Int {
        return R.layout.fragment_tab_moments
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        // Applies a shield state set by setShieldFromStatus before any records arrive; true skips
        // the replay because nothing is cached yet.
        updateShieldView(true)
        circleFragment = PetCircleFragment()
        circleFragment?.setTargetUserId(userId)
        circleFragment?.setCircleType(7)
        circleFragment?.setCallBack(this)
        circleFragment?.let {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.fl_fragment, it)
            fragmentTransaction.commit()
        }
        rootView?.findViewById<Button>(R.id.btn_publish)
            ?.setThrottleClickListener {
                mActivity?.apply {
                    val params = mutableMapOf<String, Any>()
                    params["path"] = "/pet/circle"
                    // The publish page gets a source name built from circle type 7 and this
                    // fragment's userId, matching the child's setup.
                    params[PetRecTraceManager.KEY_AD_SOURCE] = PetCircleUtils.getRecMomentPageName(
                        this,
                        7,
                        this@TabMomentsFragment.userId
                    )
                    PetCircleUIHelper.jumpPublishPostsPage(this, params)
                }
            }
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setShieldFromStatus(status: Int) {
        // Only status 50 sets shielded and any other value clears it; it takes effect only when
        // initView or a later shieldUser redraws the views.
        shielded = status == 50
    }

    fun shieldUser(shielded: Boolean) {
        this.shielded = shielded
        // Launched on the main dispatcher in the fragment's lifecycle scope, so the view changes
        // run on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            updateShieldView(false)
        }
    }

    /**
     * With cache true and not shielded, only the shield notice is hidden, and the empty notice and
     * feed container keep their current visibility.
     */
    private fun updateShieldView(cache: Boolean) {
        if (shielded) {
            mRootView?.findViewById<LinearLayout>(R.id.cl_shield_circle)?.visibility = View.VISIBLE
            mRootView?.findViewById<ConstraintLayout>(R.id.cl_no_circle)?.visibility = View.GONE
            mRootView?.findViewById<FrameLayout>(R.id.fl_fragment)?.visibility = View.GONE
        } else {
            mRootView?.findViewById<LinearLayout>(R.id.cl_shield_circle)?.visibility = View.GONE
            if (!cache) {
                onRecordsLoaded(records)
            }
        }
    }

    fun refreshCircle() {
        circleFragment?.setTargetUserId(userId)
        circleFragment?.scrollToTopAndRefresh()
    }

    override fun onRecordsLoaded(records: MutableList<PetCircleFeedListRecord>?) {
        this.records = records
        // While shielded the records are only kept; the shield view stays alone.
        if (shielded) return
        // A null list and an empty list both show the empty notice; the publish button and tip
        // text depend on whether the viewed user is the current user.
        if (records.isNullOrEmpty()) {
            mRootView?.findViewById<ConstraintLayout>(R.id.cl_no_circle)?.visibility = View.VISIBLE
            if (dataService.getCurrentUserId() == userId) {
                mRootView?.findViewById<Button>(R.id.btn_publish)?.visibility = View.VISIBLE
                mRootView?.findViewById<TextView>(R.id.tv_no_circle_tip)?.text = "发布首条猫友圈，分享在街猫的有趣瞬间"
            } else {
                mRootView?.findViewById<Button>(R.id.btn_publish)?.visibility = View.GONE
                mRootView?.findViewById<TextView>(R.id.tv_no_circle_tip)?.text = "TA还没有发布猫友圈诶"
            }

            mRootView?.findViewById<FrameLayout>(R.id.fl_fragment)?.visibility = View.GONE
        } else {
            mRootView?.findViewById<ConstraintLayout>(R.id.cl_no_circle)?.visibility = View.GONE
            mRootView?.findViewById<FrameLayout>(R.id.fl_fragment)?.visibility = View.VISIBLE
        }
    }
}
