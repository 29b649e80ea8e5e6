// Stand-in for the host's presenter base: the screen's context and a main-thread coroutine scope
// that onDestroy cancels.
package com.cytavel.bundlelibrary.business.presenter.impl

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class AbstractPresenter(val context: Context, view: Any?) : BasePresenter {

    val coroutine: CoroutineScope = MainScope()

    override fun onResume() = Unit

    override fun onDestroy() {
        coroutine.cancel()
    }
}
