// Stand-in for the company networking library's Retrofit client: each service interface becomes a
// java.lang.reflect.Proxy whose retrofit2.Call hands its @Body request, as JSON, to the in-process
// stand-in backend (com.cytavel.backend.Backend) under the request's @ActionValue. A service method
// that answers an Rx Observable gets one that makes the call when it is subscribed.
package com.cytavel.networking.http.core

import com.alibaba.fastjson.JSON
import com.cytavel.backend.Backend
import com.cytavel.dbbundle.accessor.DBAccessor
import io.reactivex.Observable
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.support.MustLogin
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

open class NetClient {

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when (method.name) {
                "toString" -> service.name
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> BackendCall<Any>(method, args?.firstOrNull()).let { call ->
                    if (method.returnType == Observable::class.java) Observable.fromCallable { call.clone().execute().body()!! } else call
                }
            }
        } as T

    private class BackendCall<T>(private val method: Method, private val body: Any?) : Call<T> {
        @Volatile private var executed = false
        @Volatile private var canceled = false

        override fun execute(): Response<T> {
            executed = true
            val action = body?.javaClass?.getAnnotation(ActionValue::class.java)?.value
                ?: throw IOException("no @ActionValue on ${body?.javaClass}")
            val token = DBAccessor.getInstance().getUserAccessor().getToken()
            val reply = if (method.isAnnotationPresent(MustLogin::class.java) && token.isNullOrEmpty()) {
                Backend.error(HiResponse.CODE_TOKEN_ERROR, "请先登录")
            } else {
                Backend.call(action, token, JSON.toJSONString(body ?: Any()))
            }
            return Response.success(JSON.parseObject<T>(reply, resultType()))
        }

        private fun resultType(): Type =
            (method.genericReturnType as ParameterizedType).actualTypeArguments[0]

        override fun enqueue(callback: Callback<T>) {
            try {
                callback.onResponse(this, execute())
            } catch (e: IOException) {
                callback.onFailure(this, e)
            }
        }

        override fun isExecuted() = executed
        override fun cancel() { canceled = true }
        override fun isCanceled() = canceled
        override fun clone(): Call<T> = BackendCall(method, body)
        override fun request(): Request = Request.Builder().url("http://backend.invalid/").build()
        override fun timeout(): Timeout = Timeout.NONE
    }
}
