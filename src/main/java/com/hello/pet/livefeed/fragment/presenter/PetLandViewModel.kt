/*
 * Exposes two fetches, sign-in data and user detail. Each fetch launches a request on a lazily
 * created coroutine scope and passes the result to a callback. The callback runs only when the
 * response carries data, so a failed or empty request produces no call at all.
 */
package com.hello.pet.livefeed.fragment.presenter

import android.content.Context
import androidx.lifecycle.ViewModel
import com.hello.pet.livefeed.feed.model.UserGlobalInfo
import com.hello.pet.livefeed.repo.request.PetUserSignDataResponse
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import kotlinx.coroutines.launch

class PetLandViewModel(val context: Context) : ViewModel() {

    /**
     * The coroutine scope is created on the first fetch call and shared by both fetches.
     */
    private val coroutine by lazy { CoroutineSupport() }

    /**
     * 获取用户签到信息
     *
     * @param fetchModule 默认值2
     * @param function 回调
     */
    fun fetchSignData(fetchModule: Int? = 2, function: (PetUserSignDataResponse) -> Unit) {
        coroutine.launch {
            // The first two callback arguments are ignored, so the caller cannot tell a failure
            // apart from an empty result.
            PetUserSignDataRequest().executeAwait { _, _, data ->
                if (data != null) {
                    function(data)
                }
            }
        }
    }

    /**
     * 获取用户详情
     */
    fun fetchUserDetail(function: (UserGlobalInfo) -> Unit) {
        coroutine.launch {
            PetUserDetailRequest().executeAwait { _, _, data ->
                if (data != null) {
                    function(data)
                }
            }
        }
    }

}
