/*
 * Shows the list of users that a given profile follows, loaded page by page from the user-relation
 * data service, with pull-to-refresh and load-more. onViewCreated reads userId from the activity's
 * intent URI, logs a page event, wires the refresh layout and starts the first load. The
 * first-page request fills the shared items list. When that page is empty, it adds a no-follow
 * placeholder row. When the page is empty or holds only official accounts, it also adds a row of
 * up to five recommendations. setupAdapter then builds a new adapter over items. Load-more pages
 * bypass items and are appended to the adapter directly, and page, pageSize and pages are
 * overwritten from each server response.
 */
package com.pet.virtual.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.pet.virtual.main.service.IPetUserRelativeDataService
import com.pet.virtual.main.service.model.PetFocusFansItem
import com.pet.virtual.main.widget.adapter.FollowListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * 关注Tab
 */
class TabFollowFragment : BaseFragment() {

    var recyclerView: RecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null
    var adapter: FollowListAdapter? = null
    /**
     * Backing list handed to every adapter built in setupAdapter, and cleared before each
     * first-page load so a refresh does not duplicate rows.
     */
    private val items = ArrayList<PetFocusFansItem>()

    /**
     * The as cast runs at construction and throws if the lookup returns a service of another type.
     */
    var dataService: IPetUserRelativeDataService =
        PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService
    var userId: String = "" // 所查看用户的userId
    var page: Int = 1
    var pageSize: Int = 10
    /**
     * Starts above page so the first load-more is allowed before the server has reported a page
     * count; with page 1 and pages 2 it requests page 2.
     */
    var pages: Int = 2

    override fun getContentViewId(): Int {
        return R.layout.tab_follow_fragment
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The out event reuses the name of the page event logged in onViewCreated, chosen by the
        // same own-profile test.
        var evt: PetPageOutEvent? = null

        if (isOwnProfile()) {
            evt = PetPageOutEvent("app_miaowa_mine_followpage_show")
        } else {
            evt = PetPageOutEvent("app_miaowa_mine_other_followpage_show")
        }

        PetUbt.trackPageOutHash(evt, null)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * An empty list counts as not all official, so that case is handled by the empty-records
     * branch instead; for example three records with one non-official give false.
     */
    private fun isAllOfficial(list: ArrayList<PetFocusFansItem>): Boolean {
        if (list.isNullOrEmpty()) {
            return false
        }

        for (e in list) {
            if (!e.official) {
                return false
            }
        }

        return true
    }

    private fun isOwnProfile(): Boolean {
        // With no userId in the intent, userId stays empty and matches only an empty current user
        // id.
        return dataService.getCurrentUserId() == userId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val uri = activity?.intent?.data
        uri?.let {
            // A missing query parameter or missing intent data leaves userId empty.
            userId = it.getQueryParameter("userId") ?: ""
        }

        if (isOwnProfile()) {
            PetUbt.trackPage(PetPageEvent("app_miaowa_mine_followpage_show"))
        } else {
            PetUbt.trackPage(PetPageEvent("app_miaowa_mine_other_followpage_show"))
        }

        recyclerView = view.findViewById(R.id.tab_follow_recyclerview)
        refreshLayout = view.findViewById(R.id.refreshView)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setRefreshHeader(ClassicsHeader(activity))
        refreshLayout?.setRefreshFooter(ClassicsFooter(activity))
        refreshLayout?.setOnRefreshListener {
            handleRefresh(it)
        }
        refreshLayout?.setOnLoadMoreListener {
            handleLoadMore(it)
        }

        items.clear()

        reloadData()
    }

    private fun handleRefresh(layout: RefreshLayout) {
        // Resets paging to the first page and restores pages to 2, so load-more works again after
        // a refresh that had reached the last page.
        items.clear()
        page = 1
        pages = 2

        reloadData()
    }


    private fun handleLoadMore(layout: RefreshLayout) {
        // At the last page no request is sent and only the footer spinner stops; for example page
        // 3 with pages 3.
        if (page >= pages) {
            refreshLayout?.finishLoadMore()
            return
        }

        // Incremented before the request, so the call asks for the next page.
        page++

        dataService.queryFollowList(userId, page, pageSize) { code, data ->
            // A failed page is asked for again on the next load-more.
            if (data == null) page--
            data?.records?.let {
                adapter?.appendData(it)
            }

            data?.page?.let {
                // The server's paging overrides local counters, so it can shrink or grow pages.
                page = it.curPage
                pageSize = it.pageSize
                pages = it.pages
            }

            refreshLayout?.finishLoadMore()
        }
    }

    // 请求关注列表
    private fun requestFollowList() {
        dataService.queryFollowList(userId, page, pageSize) { code, data ->
            // A failed first page ends the loading too.
            if (data == null) setupAdapter()
            data?.let {
                if (it.records.isEmpty()) {
                    val item = PetFocusFansItem()
                    // The placeholder is added before recommendations, so the no-follow tip sits
                    // above the recommendation row.
                    item.itemType = 2 // item为2表明是没有关注，显示没有关注的提示

                    items.add(item)

                    requestRecommendList()
                } else {
                    // 请求了关注列表，添加数据
                    items.addAll(it.records)

                    // The follow list alone is shown only if at least one account is non-official;
                    // otherwise recommendations are fetched and appended after the records.
                    if (!isAllOfficial(it.records)) {
                        setupAdapter()
                    } else {
                        requestRecommendList()
                    }
                }

                data.page?.let {
                    page = it.curPage
                    pageSize = it.pageSize
                    pages = it.pages
                }
            }
        }
    }

    // 请求推荐关注列表
    private fun requestRecommendList() {
        // Always asks for the first page of five; setupAdapter runs even when data is null, so the
        // loading state always ends.
        dataService.queryRecommendList(userId, 1, 5) { code, data ->
            data?.let {
                if (it.records.isNotEmpty()) {
                    val item = PetFocusFansItem()
                    item.itemType = 1 // item为1表明是推荐关注项
                    item?.recommendList = ArrayList()
                    item?.recommendList?.addAll(it.records)

                    items.add(item)
                }
            }

            setupAdapter()
        }
    }

    private fun setupAdapter() {
        // Builds a new layout manager and adapter on each call, over the same items list, then
        // ends the refresh and loading indicators.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = FollowListAdapter(this, items, 0, isOwnProfile())
        recyclerView?.adapter = adapter

        refreshLayout?.finishRefresh()
        hideLoading()
    }

    private fun reloadData() {
        showLoading()
        requestFollowList()
    }
}
