// Stand-in for the company's networking bundle helper: a reset drops the stored session token.
package com.cytavel.corebundle.net

import android.content.Context
import com.cytavel.dbbundle.accessor.DBAccessor

object CKNetworkingHelper {
    @JvmStatic
    fun reset(context: Context?) {
        DBAccessor.getInstance().userAccessor.clearUser()
    }
}
