package com.pet.virtual.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.servicemanager.PetServiceResult
import com.pet.virtual.main.model.api.CareRecordsRequest
import com.pet.virtual.main.model.entity.CareRecordsResp
import com.pet.virtual.main.service.IPetUserRelativeDataService

/**
 * Paging state and both LiveData outputs live here, so they survive a configuration change.
 */
class TabCatLoveRecordsViewModel : ViewModel() {

    @JvmField
    val logTag = "TabCatLoveRecordsViewModel"

    /**
     * Starts at 0, so a loadMore before any refresh asks for page 1.
     */
    private var currentPage = 0
    private var pageSize = 10


    // 数据源
    private var dataService =
        PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService


    // 结果
    internal val resultLiveData = MutableLiveData<Pair<Int, CareRecordsResp?>?>()

    // 结果
    fun getResultLiveData(): MutableLiveData<Pair<Int, CareRecordsResp?>?> = resultLiveData

    // 是否显示 笔记空页面
    internal val hasRecordsLiveData = MutableLiveData<Boolean>(true)

    // 是否显示 笔记空页面
    fun getHasRecordsLiveData(): MutableLiveData<Boolean> = hasRecordsLiveData

    /**
     * 请求列表数据
     */
    private fun requestRecords(page: Int, userId: String, callback: (PetServiceResult, CareRecordsResp?) -> Unit) {
        val request = CareRecordsRequest().apply {
            this.curPage = page
            this.pageSize = this@TabCatLoveRecordsViewModel.pageSize
            this.userId = userId
        }
        // The flag follows the first page: true only when resp has a non-empty records list. A null
        // resp, or null or empty records, gives false. A later page leaves it, since the pages
        // before it hold records. It is set with value, which LiveData allows only on the main
        // thread.
        dataService.queryCareRecords(request) { result, resp ->
            // Only a page that arrived counts, so a failed loadMore asks for the same page again.
            if (result == PetServiceResult.SUCCESS) currentPage = page
            if (page == 1) hasRecordsLiveData.value = resp?.records?.isNullOrEmpty()?.not() ?: false
            callback.invoke(result, resp)
        }
    }

    /**
     * 刷新恋爱笔记
     */
    fun refresh(userId: String) {
        // Refresh always restarts from page 1.
        requestRecords(1, userId) { result, resp ->
            when (result) {
                PetServiceResult.SUCCESS -> {
                    resultLiveData.postValue(REFRESH_SUCCESS to resp)
                }

                PetServiceResult.FAILED -> {
                    resultLiveData.postValue(STATE_FAILED to resp)
                }

                else -> {}
            }
        }
    }

    /**
     * 加载更多恋爱笔记
     */
    fun loadMore(userId: String) {
        requestRecords(currentPage + 1, userId) { result, resp ->
            when (result) {
                PetServiceResult.SUCCESS -> {
                    resultLiveData.postValue(LOAD_MORE_SUCCESS to resp)
                }

                PetServiceResult.FAILED -> {
                    resultLiveData.postValue(STATE_FAILED to resp)
                }

                else -> {}
            }
        }
    }


    companion object {
        /**
         * Codes used as the first element of the result pair. The second element is the response,
         * which may be null even on success.
         */
        const val REFRESH_SUCCESS = 0

        const val LOAD_MORE_SUCCESS = 1

        const val STATE_EMPTY = 2

        const val STATE_FAILED = 3
    }
}
