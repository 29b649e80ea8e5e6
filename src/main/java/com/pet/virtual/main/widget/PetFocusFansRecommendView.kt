/*
 * Shows a list of recommended users, with one inflated row per PetFocusFansItem bound through
 * FollowFansListItemViewHolder. Each constructor reports the same expose event through PetUbt. A
 * caller must first fill the list with updateRecommendList, because that call is what finds the
 * list container and wires the switch button. Each click on the button calls refreshRecommendList,
 * which fetches the next page from the user-relation data service and redraws the rows. curPage,
 * pageSize and pages carry the paging position between clicks, and fragment shows and hides
 * loading around each fetch.
 */
package com.pet.virtual.main.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.hello.pet.R
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetExposeEvent
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.pet.virtual.main.service.IPetUserRelativeDataService
import com.pet.virtual.main.service.model.PetFocusFansItem
import com.pet.virtual.main.widget.adapter.FollowFansListItemViewHolder

class PetFocusFansRecommendView : RelativeLayout {

    var listLayout: LinearLayout? = null

    var fragment: BaseFragment? = null

    var holderList: ArrayList<FollowFansListItemViewHolder> = ArrayList()

    /**
     * Starts at 2, so the first switch click asks for page 2. Later values come from the response.
     */
    var curPage: Int = 2
    var pageSize: Int = 5
    var pages: Int = 0
    var isFollow = true

    constructor(context: Context) : super(context) {
        PetUbt.trackExpose(
            PetExposeEvent(
                "app_miaowa_mine_followpage_show",
                "app_miaowa_mine_followpage_recommend_show",
                "app_miaowa_mine_followpage_recommend_show"
            )
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        PetUbt.trackExpose(
            PetExposeEvent(
                "app_miaowa_mine_followpage_show",
                "app_miaowa_mine_followpage_recommend_show",
                "app_miaowa_mine_followpage_recommend_show"
            )
        )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        PetUbt.trackExpose(
            PetExposeEvent(
                "app_miaowa_mine_followpage_show",
                "app_miaowa_mine_followpage_recommend_show",
                "app_miaowa_mine_followpage_recommend_show"
            )
        )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        PetUbt.trackExpose(
            PetExposeEvent(
                "app_miaowa_mine_followpage_show",
                "app_miaowa_mine_followpage_recommend_show",
                "app_miaowa_mine_followpage_recommend_show"
            )
        )
    }


    private fun refreshRecommendList() {
        Log.d("uc", "refreshRecommendList")
        val followFansDataService = PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService
        val userId = followFansDataService.getCurrentUserId()

        this.fragment?.showLoading()
        // The result code is not checked. Only a non-null response with records changes the paging
        // or the rows, so an empty or missing page keeps the current list. Loading is hidden in
        // every case.
        followFansDataService.queryRecommendList(userId, curPage, pageSize) { result, detailResp ->
            if (detailResp != null && detailResp.records.isNotEmpty()) {
                detailResp.page?.let {
                    this.curPage = it.curPage
                    this.pageSize = it.pageSize
                    this.pages = it.pages
                    // 已到最后一页则回到第一页
                    if (this.curPage >= this.pages) {
                        this.curPage = 1
                    } else {
                        this.curPage += 1
                    }
                }
                updateRecommendList(detailResp.records, userId)
            }

            this.fragment?.hideLoading()

        }
    }


    fun updateRecommendList(fansCardList: List<PetFocusFansItem>, userId: String?) {
        // The lookup and the click listener run while listLayout is null, which is normally only
        // the first call, so later redraws do not rebind the button.
        if (null == this.listLayout) {
            this.listLayout = findViewById(R.id.recommend_content_list)
            findViewById<View>(R.id.recommend_switch_button)?.setOnClickListener {
                refreshRecommendList()
            }
        }

        this.listLayout?.let {
            // Old rows and their holders are dropped first, so the list shows only the current
            // page.
            it.removeAllViews()
            holderList.clear()
            for (card in fansCardList) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.pet_focus_item_view, listLayout, false)
                val holder = FollowFansListItemViewHolder(2, fragment, view, 0)
                holder.bindData(card)
                holderList.add(holder)
                listLayout?.addView(view)
            }
        }
    }
}
