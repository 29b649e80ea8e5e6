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
         * 发帖成功
         * @param feedId 帖子id
         */
        fun onPublishSuccess(feedId: String)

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
     * onPublishSuccess and onPublishFinished are the only publish outcomes the view is told about.
     */
    fun cancelPublish()

    /**
     * 发布帖子
     * @param content 帖子内容
     * @param catHouseId 发帖猫舍编号
     * @param isVideo 是否是视频
     */
    fun publishPost(content: String, catHouseId: String?, isVideo: Boolean)

    /**
     * 上传图片
     */
    fun uploadPictures(userId: String, imageList: ArrayList<LocalMedia>)

}
