/*
 * Lets the user pick one cat house from a paged list and return it to the caller. initContent
 * wires the pull-to-refresh layout to the presenter's refresh and loadMore, then starts the first
 * refresh. The presenter answers through the IView methods, which replace or append the adapter's
 * data, show the empty view, or end the footer's loading state. Tapping a row or the no-with
 * button ends the activity with RESULT_OK and house_id and house_name extras. The close icon
 * finishes without setting a result.
 */
package com.pet.circle.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.pet.circle.main.adapter.CatHouseListAdapter
import com.pet.circle.main.loadmore.view.MTSmartRefresh
import com.pet.circle.main.model.CatHouseModel
import com.pet.circle.main.presenter.ISelectCatHomePresenter
import com.pet.circle.main.presenter.SelectCatHomePresenterImpl
import com.scwang.smart.refresh.footer.ClassicsFooter

class SelectCatHouseActivity : BaseActivity(), ISelectCatHomePresenter.IView {

    /**
     * Created on first use. initContent registers it with setPresenter before the first refresh.
     */
    private val presenter by lazy { SelectCatHomePresenterImpl(this, this) }

    override fun getLayoutId(): Int = R.layout.activity_select_cat_home

    /**
     * Refresh path: hides the empty view, shows the list again and stops the refresh header before
     * replacing the whole adapter data.
     */
    override fun showCatHouseList(list: List<CatHouseModel>) {
        findViewById<RelativeLayout>(R.id.empty_list).visibility = View.GONE
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).visibility = View.VISIBLE
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).finishRefresh()
        adapter.setData(list)
        val layoutManager = findViewById<RecyclerView>(R.id.home_list).layoutManager
        val scrollState = layoutManager?.onSaveInstanceState()
        findViewById<RecyclerView>(R.id.home_list).layoutManager?.onRestoreInstanceState(scrollState)
    }

    /**
     * Load-more path: adds to the end of the current data and reports success to the footer.
     */
    override fun appendCatHouseList(list: List<CatHouseModel>) {
        findViewById<RelativeLayout>(R.id.empty_list).visibility = View.GONE
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).visibility = View.VISIBLE
        adapter.addData(list)
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).finishLoadMore(true)
    }

    /**
     * The refresh layout is hidden here, so pull gestures stop working until a later show call
     * makes it visible again.
     */
    override fun showEmptyView() {
        findViewById<RelativeLayout>(R.id.empty_list).visibility = View.VISIBLE
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).visibility = View.GONE
    }

    /**
     * Ends paging; with footer follow enabled in initContent, the footer stays under the last row
     * showing the no-more-data text.
     */
    override fun showNoMoreData() {
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).finishLoadMoreWithNoMoreData()
    }

    override fun showLoadMoreFailed() {
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).finishLoadMore(false)
    }

    override fun initContent() {
        super.initContent()
        setPresenter(presenter)
        // This is a static field on ClassicsFooter, so the text applies to every ClassicsFooter in
        // the process, not only this screen.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "- 内容到底了 -"
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).setOnRefreshListener {
            presenter.refresh()
        }
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).setLoadMoreListenerAdapter {
            presenter.loadMore()
        }
        findViewById<MTSmartRefresh>(R.id.ptrRefreshLayout).setEnableFooterFollowWhenNoMoreData(true)
        findViewById<RecyclerView>(R.id.home_list).adapter = adapter
        findViewById<RecyclerView>(R.id.home_list).layoutManager = LinearLayoutManager(this)
        adapter.setOnItemClickListener(object : CatHouseListAdapter.OnItemClickListener {
            override fun onItemClick(
                root: View?,
                position: Int
            ) {
                // The clicked row's id and name become the result extras.
                val item = adapter.getItem(position)
                finishWithHouse(item.id, item.name)
            }
        })
        findViewById<ImageView>(R.id.close).setOnClickListener {
            onCloseClicked()
        }
        findViewById<Button>(R.id.btn_no_with).setOnClickListener {
            onNoWithClicked()
        }
        presenter.refresh()
    }

    private fun onCloseClicked() {
        finish()
    }

    private fun onNoWithClicked() {
        finishWithHouse()
    }

    /**
     * The no-with button calls this with no arguments, so both extras take the default values.
     */
    private fun finishWithHouse(
        catHouseId: String? = "",
        catHouseName: String? = ""
    ) {
        // setResult runs before finish so the result is delivered to the activity started through
        // startForResult.
        Intent().let {
            it.putExtra("house_id", catHouseId)
            it.putExtra("house_name", catHouseName)
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    companion object {
        private const val TAG_EXPLAIN_VIEW = "TAG_EXPLAIN_VIEW"
        private val PICTURE_SELECTOR_TAG = "PictureSelectorTag"

        fun startForResult(activity: Activity, requestCode: Int) {
            // Only this entry point receives the house extras; start below opens the same screen
            // with startActivity, so its result is not delivered.
            activity.startActivityForResult(Intent(activity, SelectCatHouseActivity::class.java), requestCode)
        }

        fun start(context: Context) {
            Intent(context, SelectCatHouseActivity::class.java).let {
                context.startActivity(it)
            }
        }
    }

    /**
     * This is lazy, so it exists at its first use in initContent even though it is declared last.
     */
    private val adapter: CatHouseListAdapter by lazy { CatHouseListAdapter(this) }

}
