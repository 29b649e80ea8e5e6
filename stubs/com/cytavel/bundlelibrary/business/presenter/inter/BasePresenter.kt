// Stand-in for the host's presenter interface: the screen's lifecycle calls its presenter gets.
package com.cytavel.bundlelibrary.business.presenter.inter

interface BasePresenter {
    fun onResume()

    fun onDestroy()
}
