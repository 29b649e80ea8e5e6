package com.cytavel.allpay.net

import com.cytavel.allpay.paycomponent.model.api.GetOrderStatusRequest
import com.cytavel.allpay.paycomponent.model.entity.BalanceSignResultData
import com.cytavel.allpay.paycomponent.model.entity.OrderStatusData
import com.cytavel.allpay.sign.model.api.GetBalanceSignResultRequest
import com.cytavel.allpay.sign.model.api.GetOrderVoucherResultRequest
import com.cytavel.allpay.sign.model.entity.OrderVoucherResultData
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * The pay component's calls to the pay backend.
 */
interface PayComponetService {

    @MustLogin
    @POST
    fun getOrderStatus(@Body request: GetOrderStatusRequest): Observable<HiResponse<OrderStatusData>>

    @MustLogin
    @POST
    fun getBalanceSignResult(@Body request: GetBalanceSignResultRequest): Observable<HiResponse<BalanceSignResultData>>

    @MustLogin
    @POST
    fun getOrderVoucherResult(@Body request: GetOrderVoucherResultRequest): Observable<HiResponse<OrderVoucherResultData>>
}
