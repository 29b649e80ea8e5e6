/*
 * Pages through the current user's cat house subscriptions and hands each page to the view.
 * refresh and loadMore both go through load, which builds a request for the current user, runs the
 * query on the IO dispatcher and passes the page, or null for an unsuccessful response, to a
 * display lambda. curPage is the only state they share, and it moves only when a page with data
 * arrives.
 */
package com.pet.circle.main.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.await
import com.pet.circle.main.api.MTRetrofit
import com.pet.circle.main.api.PostCardService
import com.pet.circle.main.model.CatHouseSubscribesRequest
import com.pet.circle.main.model.CatHouseSubscribesResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectCatHomePresenterImpl(
    context: Context,
    private val view: ISelectCatHomePresenter.IView
) : AbstractPresenter(context, view), ISelectCatHomePresenter {

    /**
     * The last page that came back with data; loadMore asks for the page after it.
     */
    private var curPage = 1

    override fun refresh() {
        load(1) { page ->
            val list = page?.records.orEmpty()
            // An empty or null first page shows the empty view instead of an empty list.
            if (list.isEmpty()) view.showEmptyView() else view.showCatHouseList(list)
            // curPage and pages come from the server: for example, page 3 of 3 ends the list right
            // after the first load.
            if (page != null && page.curPage >= page.pages) view.showNoMoreData()
        }
    }

    override fun loadMore() {
        load(curPage + 1) { page ->
            when {
                page == null -> view.showLoadMoreFailed()
                // A page that arrives with no records also ends the list, and nothing is appended.
                page.records.isNullOrEmpty() -> view.showNoMoreData()
                else -> {
                    view.appendCatHouseList(page.records!!)
                    if (page.curPage >= page.pages) view.showNoMoreData()
                }
            }
        }
    }

    /** Asks for one page; a failed call answers null. */
    private fun load(page: Int, show: (CatHouseSubscribesResp?) -> Unit) {
        coroutine.launch {
            val request = CatHouseSubscribesRequest()
            request.userId = DBAccessor.getInstance().getUserAccessor().getUserId()
            request.curPage = page
            request.pageSize = PAGE_SIZE
            val response = withContext(Dispatchers.IO) {
                MTRetrofit.getInstance().create(PostCardService::class.java).querySubscribes(request).await()
            }
            // A response that comes back but reports failure is treated like no data.
            val data = if (response.isSuccess) response.data else null
            // A failed request leaves curPage unchanged, so the next loadMore asks for the same
            // page again.
            if (data != null) curPage = page
            show(data)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
