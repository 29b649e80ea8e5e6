package com.pet.circle.main.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.luck.picture.lib.entity.LocalMedia

import java.util.ArrayList

/**
 * 发布帖子 presenter
 */

interface IPostCardPresenter : BasePresenter{

    /**
     * 发布帖子View
     */
    interface IView : ErrorMessageView, LoadingMessageView, MessageView{
        /**
         * 选定发帖猫舍 (publishPost with success true)
         * @param catHouseName 猫舍名称, null 或空为未选
         */
        fun onPublishSuccess(catHouseName: String?)

        /**
         * 发帖最终结果
         */
        fun onPublishFinished()
    }

    /**
     * 校验输入参数
     * @return false-错误，true-正确
     */
    fun validateInput(): Boolean

    /**
     * 发布
     */
    fun publish()

    /**
     * Counterpart to publish(). IView declares no callback specific to cancelling;
     * onPublishFinished is the only publish outcome the view is told about.
     */
    fun cancelPublish()

    /**
     * 选定发帖猫舍
     * @param catHouseId 发帖猫舍编号
     * @param catHouseName 猫舍名称
     * @param success 是否告知 View (onPublishSuccess)
     */
    fun publishPost(catHouseId: String?, catHouseName: String?, success: Boolean)

    /**
     * 上传图片
     */
    fun uploadPictures(content: String?, pictures: ArrayList<LocalMedia>?)

}
