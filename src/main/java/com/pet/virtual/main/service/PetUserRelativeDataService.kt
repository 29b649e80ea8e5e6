package com.pet.virtual.main.service

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.hello.pet.support.servicemanager.PetServiceResult
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.platform.service.bottomtab.BottomDotStyle
import com.cytavel.platform.service.bottomtab.IBottomTabService
import com.cytavel.router.HelloRouter
import com.pet.virtual.main.model.api.AdoptProgressRequest
import com.pet.virtual.main.model.api.CatHouseSubscribeRequest
import com.pet.virtual.main.model.api.UserCatSubscribeListRequest
import com.pet.virtual.main.model.api.UserGeneralReport
import com.pet.virtual.main.model.entity.AdoptProgressResult
import com.pet.virtual.main.model.entity.UserSubscribesDetail
import com.pet.virtual.main.service.model.PetUserInfo

import kotlin.jvm.internal.Ref

class PetUserRelativeDataService : BaseService(), IPetUserRelativeDataService {

    /**
     * Throws a null-pointer error if res.element was never set. Data is passed on to the callback
     * on both success and failure.
     */
    private inner class getUserInfoResult5(
        private var res: Ref.ObjectRef<HiResponse<PetUserInfo>>,
        private var callback: ((result: PetServiceResult, data: PetUserInfo?) -> Unit)
    ) :
        () -> Unit {
        override fun invoke() {
            if (res.element!!.isSuccess) {
                callback.invoke(PetServiceResult.SUCCESS, res.element!!.data)
            } else {
                callback.invoke(PetServiceResult.FAILED, res.element!!.data)
            }
        }
    }

    private inner class getUserInfoFailure3(
        private var callback: ((result: PetServiceResult, data: PetUserInfo?) -> Unit),
        private var res: Ref.ObjectRef<HiResponse<PetUserInfo>>,
        private var owner: PetUserRelativeDataService
    ) :
        () -> Unit {
        /**
         * Reports failure first, then opens the login route.
         */
        override fun invoke() {
            callback.invoke(PetServiceResult.FAILED, res.element?.data)
            HelloRouter.navigate(owner.appContext, "/user/login")
        }
    }

    private inner class getUserInfoFailure1(
        private var callback: ((result: PetServiceResult, data: PetUserInfo?) -> Unit),
        private var res: Ref.ObjectRef<HiResponse<PetUserInfo>>,
        private var owner: PetUserRelativeDataService
    ) :
        () -> Unit {
        override fun invoke() {
            callback.invoke(PetServiceResult.FAILED, res.element?.data)
            HelloRouter.navigate(owner.appContext, "/user/login")
        }
    }


    private inner class newFansNotify(
        private var number: Ref.LongRef,
        private var owner: PetUserRelativeDataService
    ) :
        () -> Unit {
        /**
         * Shows the count as a number badge on the "petMe" tab. toInt keeps only the low 32 bits
         * of the Long. appContext must already be set by attach.
         */
        override fun invoke() {
            HelloRouter.getService(IBottomTabService::class.java)?.showMsgNumberByTag(
                "petMe",
                number.element.toInt(),
                BottomDotStyle.NUMBER
            )
            // A local broadcast, so only receivers in this process refresh their user info.
            val updateIntent = Intent("com.hello.pet.update.userinfo")
            LocalBroadcastManager.getInstance(owner.appContext!!).sendBroadcast(updateIntent)
        }
    }

    override suspend fun getCatHouseData(
        userID: String,
        callback: ((result: PetServiceResult, data: AdoptProgressResult?) -> Unit)?
    ) {
        val request =
            AdoptProgressRequest()
        request.userId = userID
        val res = mineService.fetchAdoptProgress(request).await()
        // The callback runs on the UI thread. Only the current user's result is cached, so viewing
        // another user's cat house leaves the cache untouched.
        runOnUiThread {
            if (res.isSuccess) {
                if (isCurrentUser(userID)) {
                    saveCatHouseInfo(res.data)
                }
                callback?.invoke(PetServiceResult.SUCCESS, res.data)
            } else {
                callback?.invoke(PetServiceResult.FAILED, res.data)
            }
        }
        // Runs once the UI work is posted, possibly before the callback has run.
        Log.d("AdoptProgressResult", "res.toString = " + res.toString())
    }

    override suspend fun reportClearFansCount(userID: String?) {
        val request =
            UserGeneralReport()
        // A null id falls back to this service's own userId. The report's response is ignored.
        val uid = userID ?: userId
        request.userId = uid
        mineService.generalReport(request).await()
    }

    override suspend fun requestSubscribeRecords(
        curPape: Int,
        pageSize: Int,
        userId: String,
        callback: (result: PetServiceResult, data: UserSubscribesDetail) -> Unit
    ) {
        // userId is the user whose list is fetched. queryId is always this service's own user.
        val request = UserCatSubscribeListRequest(
            curPage = curPape,
            pageSize = pageSize,
            userId = userId,
            queryId = this.userId
        )

        val location = LocationManager.getInstance().getCurrentLatLng()
        // With no known location, the request is sent without coordinates.
        location?.also {
            request.latitude = it.latitude.toString()
            request.longitude = it.longitude.toString()
        }
        val res =
            mineService.getSubscribeList(request)
                .await()
        runOnUiThread(requestSubscribeRecordsCallback(res, callback))
    }

    override suspend fun subscribeCatHouse(
        catHouseID: String,
        callback: (result: PetServiceResult) -> Unit
    ) {
        val request =
            CatHouseSubscribeRequest()
        request.setCathouseid(catHouseID)
        val res = mineService.subscribeCatHouse(request).await()
        runOnUiThread(subscribeCatHouseCallback(res, callback))
    }
}
