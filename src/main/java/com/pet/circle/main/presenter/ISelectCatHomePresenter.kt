package com.pet.circle.main.presenter

import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.pet.circle.main.model.CatHouseModel

/**
 * 选择猫屋 presenter: pages through the cat houses the user subscribes to.
 */
interface ISelectCatHomePresenter : BasePresenter {

    interface IView {
        fun showCatHouseList(list: List<CatHouseModel>)

        fun appendCatHouseList(list: List<CatHouseModel>)

        fun showEmptyView()

        fun showNoMoreData()

        fun showLoadMoreFailed()
    }

    /** Loads the first page again. */
    fun refresh()

    /** Loads the next page. */
    fun loadMore()
}
