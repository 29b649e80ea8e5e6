package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * A chat message sent into a cat house, optionally with a picture saved at imgPath (empty when
 * none).
 */
@ActionValue("pet.house.app.sendMessage")
class CatHouseSendMessageRequest : BaseApiModel() {

    /**
     * 猫屋id
     */
    var catHouseId: String? = null

    /**
     * 消息内容
     */
    var message: String? = null

    /**
     * 图片本地路径
     */
    var imgPath: String? = null

    /**
     * 消息类型
     */
    var type: Int? = null
}
