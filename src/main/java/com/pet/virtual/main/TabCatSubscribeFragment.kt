/*
 * Shows the subscribe list of the user in userId as a paged list that only loads more and never
 * pulls to refresh. onViewCreated wires the views and the load-more listener, then loadData
 * fetches page 1 into items and bindAdapter builds a new adapter over them. Later pages go
 * straight to the adapter through appendData. curPage, pageSize and pages are shared by both paths
 * and are overwritten by whatever page info the service returns.
 */
package com.pet.virtual.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.hello.pet.support.servicemanager.PetServiceManager
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.pet.virtual.main.model.entity.PetSubscribeItem
import com.pet.virtual.main.service.IPetUserRelativeDataService
import com.pet.virtual.main.widget.adapter.CatSubscribeListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter

class TabCatSubscribeFragment : BaseFragment() {

    var recyclerView: RecyclerView? = null

    var refreshLayout: SmartRefreshLayout? = null

    var adapter: CatSubscribeListAdapter? = null

    private val items = ArrayList<PetSubscribeItem>()

    var dataService = PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService
    var userId: String = ""

    /**
     * Paging state. pages starts at 2 so one load-more is allowed before any page info arrives. If
     * page 1 reports pages = 3, two load-mores fetch pages 2 and 3, and the third stops at the
     * guard.
     */
    var curPage = 1
    var pageSize = 10
    var pages = 2

    fun onPageVisible() {

    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_tab_subscribes
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.tab_subscribe_recyclerview)

        refreshLayout = view.findViewById(R.id.subscribe_refreshView)
        refreshLayout?.setEnableLoadMore(true)
        // With refresh turned off, reload is the only way back to page 1.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setRefreshFooter(ClassicsFooter(activity))
        refreshLayout?.setOnLoadMoreListener {

            if(curPage >= pages){
                refreshLayout?.finishLoadMore()
            }else{
                curPage++
                dataService.querySubscribes(userId, curPage, pageSize){ status, pageData ->
                    // A failed page is asked for again on the next load-more.
                    if (pageData == null) curPage--
                    pageData?.let{ pageData ->
                        pageData.records?.let { adapter?.appendData(it) }
                        // The service's page info replaces the local guess, so the guard on the
                        // next load-more uses the real page count.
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
        loadData()
    }

    private fun loadData(){

        // These are reset to the same values as the field defaults, so reload starts over after
        // any number of pages.
        curPage = 1
        pages = 2
        pageSize = 10
        items.clear()

        dataService.querySubscribes(userId, curPage, pageSize){ status, pageData ->
            pageData?.let{
                it.records?.let { items.addAll(it) }
                it.page?.let {page->
                    curPage = page.curPage
                    pageSize = page.pageSize
                    pages = page.pages
                }
            }
            // This runs even when pageData is null, so a failed first load still gets an adapter
            // and the empty row.
            bindAdapter()
        }
    }

    private fun bindAdapter(){
        if(items.isEmpty()){
            // An item with itemType 2 stands for the empty state, so the list never has zero rows.
            items.add(PetSubscribeItem().apply { itemType = 2 })
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The last argument is true only when userId equals the service's current user id.
        adapter = CatSubscribeListAdapter(items, activity, dataService.getCurrentUserId() == userId)
        recyclerView?.adapter = adapter
        refreshLayout?.finishRefresh()
    }

    public fun reload(){
        loadData()
    }
}
