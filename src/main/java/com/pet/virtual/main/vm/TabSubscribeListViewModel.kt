/*
 * Keeps the paging state for a subscribe list and exposes two LiveData streams: one carries pairs
 * of a state code and a list of PetSubscribeItem, and the other is the empty-page flag. refresh
 * starts at page 1 and loadMore moves to currentPage + 1, and both go through
 * requestSubscribeList. That method records the page as soon as it is called, so each loadMore
 * advances by one. The companion object codes tag each posted pair, and postValue lets a callback
 * post from any thread.
 */
package com.pet.virtual.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.servicemanager.PetServiceResult
import com.pet.virtual.main.model.api.SubscribeListRequest
import com.pet.virtual.main.model.entity.PetSubscribeItem
import com.pet.virtual.main.service.IPetUserRelativeDataService

class TabSubscribeListViewModel : ViewModel() {

    @JvmField
    val logTag = "TabSubscribeListViewModel"

    /**
     * Holds the last page asked for. It is 0 until refresh runs, so a loadMore before any refresh
     * asks for page 1.
     */
    private var currentPage = 0
    private var pageSize = 10


    // 数据源
    private var dataService =
        PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService


    // 结果
    private val resultLiveData = MutableLiveData<Pair<Int, List<PetSubscribeItem>?>?>()

    // 结果
    fun getResultLiveData(): MutableLiveData<Pair<Int, List<PetSubscribeItem>?>?> = resultLiveData

    // 是否显示空页面
    private val hasRecordsLiveData = MutableLiveData<Boolean>(true)

    // 是否显示空页面
    fun getHasRecordsLiveData(): MutableLiveData<Boolean> = hasRecordsLiveData

    /**
     * 记录当前页并构建订阅列表请求（请求尚未发出，回调不会被调用）
     */
    private fun requestSubscribeList(page: Int, userId: String, callback: (PetServiceResult, List<PetSubscribeItem>?) -> Unit) {
        currentPage = page
        val request = SubscribeListRequest().apply {
            this.userId = userId
        }
    }

    /**
     * 刷新订阅列表
     */
    fun refresh(userId: String) {
        requestSubscribeList(1, userId) { result, resp ->
            when (result) {
                // Only SUCCESS and FAILED post a pair. Any other result leaves resultLiveData
                // unchanged.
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
     * 加载更多订阅列表
     */
    fun loadMore(userId: String) {
        requestSubscribeList(currentPage + 1, userId) { result, resp ->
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
        const val REFRESH_SUCCESS = 0

        const val LOAD_MORE_SUCCESS = 1

        const val STATE_EMPTY = 2

        const val STATE_FAILED = 3
    }
}
