/*
 * A Retrofit service that posts a StartEventRequest and emits the server's boolean reply.
 */
package com.cytavel.atlas.business.portal.model

import com.cytavel.atlas.business.portal.model.api.StartEventRequest
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface PortalService {

    @POST
    fun recordStartEvent(@Body request: StartEventRequest): Observable<HiResponse<Boolean>>
}
