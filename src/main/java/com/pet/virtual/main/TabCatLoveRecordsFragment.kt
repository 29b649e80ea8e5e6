/*
 * Lists a pet's care records from TabCatLoveRecordsViewModel in a RecyclerView wrapped in a
 * SmartRefreshLayout. That layout only loads more pages and never pulls to refresh. initView
 * creates the view model, configures the layout and observes two LiveData streams. Results arrive
 * as a (head, response) pair in handleRecords, which builds the LoveRecordsParentAdapter once and
 * later replaces or appends its data. petId must be set before any refresh or load-more request
 * means anything. A separate path shows the join date and day count from PetUserInfo.
 */
package com.pet.virtual.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.pet.virtual.main.adapter.LoveRecordsCommonViewHolder
import com.pet.virtual.main.adapter.LoveRecordsParentAdapter
import com.pet.virtual.main.model.entity.CareRecordsResp
import com.pet.virtual.main.model.entity.Records
import com.pet.virtual.main.service.model.PetUserInfo
import com.pet.virtual.main.utils.DateUtil
import com.pet.virtual.main.vm.TabCatLoveRecordsViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TabCatLoveRecordsFragment : BaseFragment(), LoveRecordsCommonViewHolder.HolderClick {

    /**
     * Only stored here; bindJoinDays receives the value directly.
     */
    private var userInfo: PetUserInfo? = null
    var adapter: LoveRecordsParentAdapter? = null
    private var viewModel: TabCatLoveRecordsViewModel? = null
    private var params:MutableMap<String, Any>? = null
    /**
     * Used for refresh and load-more requests, and copied into the adapter's childTag when the
     * adapter is first built.
     */
    internal var petId: String? = null

    companion object {
        fun newInstance(params: MutableMap<String, Any>): TabCatLoveRecordsFragment {
            val args = Bundle()
            val fragment = TabCatLoveRecordsFragment()
            // The arguments Bundle stays empty; params are held only in a field set by setParams.
            fragment.arguments = args
            fragment.setParams(params)
            return fragment
        }
    }

    override fun getContentViewId(): Int = R.layout.fragment_tab_love_records

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        initViewModel()
        setupRefreshLayout()
        observeViewModel()
    }

    fun initViewModel() {
        // The view model is scoped to this fragment, and the first refresh is sent only if petId
        // was set before the view was built.
        viewModel = ViewModelProvider(this)[TabCatLoveRecordsViewModel::class.java]
        val currentPetId = petId
        if (currentPetId != null) {
            viewModel?.refresh(currentPetId)
        }
    }

    private fun setupRefreshLayout() {
        // Load-more starts enabled and pull-to-refresh is off; hasRecordsLiveData can later switch
        // load-more off.
        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableLoadMore(true)
        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableRefresh(false)

        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setRefreshFooter(ClassicsFooter(activity))
        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setOnLoadMoreListener { onLoadMore(it) }
    }

    /**
     * 显示数据
     */
    private fun observeViewModel() {
        // The fragment is the lifecycle owner here, and null pairs are skipped.
        viewModel?.resultLiveData?.observe(this) { handleRecords(it ?: return@observe) }
        viewModel?.hasRecordsLiveData?.observe(this) { setLoadMoreEnabled(it) }
    }

    fun onRetry() {}

    /**
     * Head 0 or 2 replaces the list, building the adapter the first time. Head 1 appends a page,
     * and head 3 (a failure) only closes the footer. Any other head is ignored, and null records
     * change nothing.
     */
    private fun handleRecords(pair: Pair<Int, CareRecordsResp?>) {
        val head = pair.first
        val records = pair.second
        when (head) {
            TabCatLoveRecordsViewModel.REFRESH_SUCCESS, TabCatLoveRecordsViewModel.STATE_EMPTY -> {
                // A null response or a null record list leaves the screen unchanged.
                records?.records?.let { list ->
                    if (adapter == null) {
                        // Without a context, the method returns before the adapter is built.
                        val ctx = context ?: return
                        mRootView?.findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = LinearLayoutManager(ctx)
                        adapter = LoveRecordsParentAdapter(list).apply {
                            // childTag takes petId at creation time, so later petId changes do not
                            // reach an existing adapter.
                            childTag = petId
                            holderClick = this@TabCatLoveRecordsFragment
                        }
                        mRootView?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
                    } else {
                        adapter?.replaceRecords(list)
                    }
                }
            }
            TabCatLoveRecordsViewModel.LOAD_MORE_SUCCESS, TabCatLoveRecordsViewModel.STATE_FAILED -> {
                records?.records?.let { adapter?.appendRecords(it) }
                // The footer is closed for both heads, so the loading spinner stops whether the
                // page loaded or failed.
                mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishLoadMore(true)
            }
        }
    }

    private fun setLoadMoreEnabled(hasRecords: Boolean) {
        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableLoadMore(hasRecords)
    }

    private fun onLoadMore(layout: RefreshLayout) {
        // The request is skipped once the fragment is detached from its activity, and a null petId
        // is sent as an empty string.
        activity ?: return
        viewModel?.loadMore(petId ?: "")
    }

    // Inserts three empty records below the clicked item.
    override fun onClick(position: Int) {
        val emptyRecords = ArrayList<Records>().apply {
            add(Records())
            add(Records())
            add(Records())
        }
        // Clicking position 2, for example, inserts the records at 3, 4 and 5, and the adapter is
        // told about three items starting at 3.
        adapter?.records?.addAll(position + 1, emptyRecords)

        adapter?.notifyItemRangeInserted(position + 1, emptyRecords.size)
    }

    private fun setParams(params: MutableMap<String, Any>) {
        this.params = params
    }

    fun setUserInfo(userInfo: PetUserInfo?) {
        this.userInfo = userInfo
        // Binding runs on the main thread within the fragment's lifecycle scope; a null userInfo
        // only clears the stored field.
        lifecycleScope.launch(Dispatchers.Main) {
            userInfo?.let { bindJoinDays(it) }
        }
    }

    private fun bindJoinDays(info: PetUserInfo) {
        // A missing registerTime becomes 0L and is still formatted.
        val registerTime = info.registerTime?.toLong() ?: 0L
        // The text is the formatted date followed by 加入 and the day count in parentheses, so days
        // = 12 ends in (12天).
        mRootView?.findViewById<TextView>(R.id.tv_join_day)?.text =
            DateUtil.formatDateWithDots(registerTime) + "加入" + "(${info.days}天)"
    }

    fun setPetIdAndRefresh(id: String?) {
        // Only stores the id and sends no request; loadRecords, fetchRecords or initViewModel
        // later use it.
        this.petId = id
    }

    fun loadRecords() {
        // loadRecords does nothing while detached, whereas fetchRecords makes the same refresh
        // call without that check.
        if (isDetached) return
        this.petId?.apply {
            viewModel?.refresh(this)
        }
    }

    fun fetchRecords() {
        this.petId?.apply {
            viewModel?.refresh(this)
        }
    }
}
