/*
 * Reads userId from the activity's intent and lists that user's fans page by page. It logs
 * page-show and page-out events, and their names depend on whether userId is the current user.
 * loadData fills items with a page, and setupAdapter puts a new FollowListAdapter over them,
 * ending both the loading indicator and the refresh. Later pages are appended through the adapter.
 * When the first page has no records, loadRecommendList runs before setupAdapter and adds a row of
 * recommendations after the empty row. Refresh, load-more and the first load all share the same
 * paging state.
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
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * Lists the fans of the user in userId. When there are none, it adds a row of recommended accounts
 * to follow.
 */
class TabFansFragment : BaseFragment() {

    var recyclerView: RecyclerView? = null

    var refreshLayout : SmartRefreshLayout? = null

    var adapter: FollowListAdapter? = null

    private val items = ArrayList<PetFocusFansItem>()

    var dataService = PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService

    var userId: String = ""

    var curPage: Int = 1
    var pageSize: Int = 10
    var pages: Int = 2

    override fun getContentViewId(): Int {
        return R.layout.tab_fans_fragment
    }

    fun onPageVisible() {
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {

    }

    /**
     * The result is only meaningful after onViewCreated has read userId from the intent.
     */
    private fun isOwnProfile(): Boolean {
        return dataService.getCurrentUserId() == userId
    }

    override fun onDestroy() {
        super.onDestroy()
        // These use the same event names as the show events in onViewCreated, so each show has a
        // matching page-out.
        if (isOwnProfile()) {
            PetUbt.trackPageOutHash(PetPageOutEvent("app_miaowa_mine_fanspage_show"), null)
        } else {
            PetUbt.trackPageOutHash(PetPageOutEvent("app_miaowa_mine_other_fanspage_show"), null)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            it.intent.data?.let {
                // A missing query parameter leaves userId empty, and an intent without data keeps
                // the field default.
                userId = it.getQueryParameter("userId") ?: ""
            }
        }
        if (isOwnProfile()) {
            PetUbt.trackPage(PetPageEvent("app_miaowa_mine_fanspage_show"))
        } else {
            PetUbt.trackPage(PetPageEvent("app_miaowa_mine_other_fanspage_show"))
        }
        recyclerView = view.findViewById(R.id.tab_fans_recyclerview)

        refreshLayout = view.findViewById(R.id.refreshView)
        refreshLayout?.apply {
            setEnableLoadMore(true)
            setRefreshHeader(ClassicsHeader(activity))
            setRefreshFooter(ClassicsFooter(activity))

            setOnRefreshListener {
                // Clears items and restarts at page 1. pageSize keeps the last value the service
                // sent.
                items.clear()
                curPage = 1
                pages = 2
                loadData()
            }
            setOnLoadMoreListener {
                // Same guard as in the other fragment. With the starting pages of 2, only one
                // extra page is tried until the service reports its count.
                if(curPage >= pages){
                    refreshLayout?.finishLoadMore()
                }else{
                    curPage ++

                    dataService.queryFans(userId, curPage, pageSize){ status, pageData ->
                        // A failed page is asked for again on the next load-more.
                        if (pageData == null) curPage--
                        pageData?.records?.let {
                            adapter?.appendData(it)
                        }

                        pageData?.let{ pageData ->
                            pageData.page?.let{
                                curPage = it.curPage
                                pageSize = it.pageSize
                                pages = it.pages
                            }
                        }
                        refreshLayout?.finishLoadMore()
                    }
                }
            }
        }

        // Unlike the refresh path, this does not reset curPage, so this request uses whatever page
        // the field last held.
        items.clear()
        loadData()
    }

    private fun loadData(){
        // Every path through the callback reaches setupAdapter, either directly or through
        // loadRecommendList, and that is what hides this loading state.
        showLoading()
        dataService.queryFans(userId, curPage, pageSize){ status, pageData ->
            // A failed first page ends the loading too.
            if (pageData == null) setupAdapter()
            pageData?.let{ pageData ->
                if(pageData.records.isEmpty()){
                    // itemType 2 marks the empty state. It is added first so the recommendation
                    // row lands after it.
                    items.add(PetFocusFansItem().apply{ itemType = 2 })
                    //加载推荐数据
                    loadRecommendList()
                }else{
                    for(item in pageData.records){
                        items.add(item)
                    }
                    setupAdapter()
                }
                // In the non-empty case, page info is applied after setupAdapter. It only feeds
                // the next load-more guard, so the order does not change what is shown.
                pageData.page?.let{
                    curPage = it.curPage
                    pageSize = it.pageSize
                    pages = it.pages
                }
            }
        }
    }

    private fun loadRecommendList() {
        // Asks for the first 5 recommended accounts. When the result has records, they are packed
        // into a single itemType 1 row.
        dataService.queryRecommendList(userId, 1, 5) { status, pageData ->
            pageData?.let { pageData ->
                if(!pageData.records.isEmpty()) {
                    PetFocusFansItem().apply {
                        itemType = 1
                        recommendList = ArrayList()
                        recommendList?.addAll(pageData.records)
                        items.add(this)
                    }
                }
            }
            // This is called whether or not recommendations came back, so the empty row is still
            // shown and loading ends.
            setupAdapter()
        }
    }

    private fun setupAdapter(){
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // A new adapter is built over the shared items list on each load. It replaces any adapter
        // that load-more was appending to.
        adapter = FollowListAdapter(this, items, 1, isOwnProfile())
        recyclerView?.adapter= adapter
        refreshLayout?.finishRefresh()
        hideLoading()
    }
}
