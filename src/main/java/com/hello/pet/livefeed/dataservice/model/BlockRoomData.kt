/*
 * Holds one feed block's data as Jackson deserializes it, skipping unknown JSON fields, and maps
 * it onto an IBlockModel block type. The derived getters read the nested catHouseDetail first,
 * then the flat top-level fields, then a default. Live blocks (type 1) are keyed by catHouseId,
 * and all others by a random UUID created with the instance.
 */
package com.hello.pet.livefeed.dataservice.model

import com.hello.pet.livefeed.fragment.model.IBlockModel
import com.cytavel.publicbundle.logger.Logger
import java.util.UUID
import kotlin.jvm.Volatile
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.annotate.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockRoomData(
        var catHouseId: String = "",
        var businessId: String = "",
        var catHouseName: String = "",
        var blockCode: String = "",
        var advertType: String = "",
        var streamLink: String = "",
        var streamIndex: Int = 1,
        var streamType: Int = 0,
        var type: Int = 0,
        var onlineNum: Int = 0,
        var advert: BlockAdvertData? = null,
        var messageList: ArrayList<BlockChatMessageItemData>? = null,
        var catHouseDetail: CatHouseDetail? = null,
        var feedDetail: PetUserFeedDetail? = null,
        var feedDynamicData: UserFeedDynamicData? = null,
        var fundingDetail: PetUserFundingDetail? = null,
        var avatarList: ArrayList<String>? = null,
        var subscribeNum: Int? = null,
        var subscribeFlag: Boolean? = null,
        @get:JsonProperty("isOperationShow")
        var isOperationShow: Int? = null
) : IBlockModel {
    var position: Int = 0
    /**
     * A new UUID is made for each instance, so two objects parsed from the same JSON get different
     * keys unless type is 1.
     */
    var uniqueID: String = UUID.randomUUID().toString()

    @Volatile
    var onlineMumberUpdateByTcp: Int = -1

    /**
     * A null source leaves this object unchanged; messageList and advert are assigned by
     * reference, so both objects then share them.
     */
    fun copyStaticRoomData(from: BlockRoomData?) {
        if (from != null) {
            onlineNum = from.onlineNum
            messageList = from.messageList
            advert = from.advert
        }
    }

    override fun fetchBlockType(): Int {
        // A streamType of 2 overrides type and gives 5; otherwise 0 and 1 give 0, 2 gives 2, 3
        // gives 1, 5 gives 4, and any other value, such as 4, gives 3.
        return if (streamType == 2) {
            5
        } else {
            when (type) {
                0, 1 -> {
                    0
                }
                2 -> {
                    2
                }
                3 -> {
                    1
                }
                5 -> {
                    4
                }
                else -> {
                    3
                }
            }
        }
    }

    /**
     * 是否具备运营状态
     */
    fun fetchIsOperateStatus(): Boolean {
        // A non-null detail value wins, so detail 0 with isOperationShow 1 gives false.
        return if (catHouseDetail?.operationShow != null) {
            catHouseDetail?.operationShow == 1
        } else {
            isOperationShow == 1
        }
    }

    val catHouseSubscribeCount: Int get() {
        // With no detail and a null subscribeNum, the result is 0.
        return  catHouseDetail?.subscribeCount ?: subscribeNum ?: 0
    }

    val localBlockId: String get() {
        // Unlike getUniqueKey, non-live blocks use businessId rather than uniqueID.
        return  if (type == 1) catHouseId else businessId
    }

    val subscribe: Boolean get() {
        Logger.b("订阅状态", "liteinfo---${catHouseDetail?.liteInfo?.isSubscribe}---detail---${catHouseDetail?.isSubscribe}--原始数据-${subscribeFlag}")
        // Takes the first non-null of the three sources and falls back to false when all are null.
        return catHouseDetail?.liteInfo?.isSubscribe ?: catHouseDetail?.isSubscribe ?: subscribeFlag ?: false
    }

    fun getUniqueKey(): String {
        return if (type == 1) {
            catHouseId
        } else {
            uniqueID
        }
    }

    fun isLiveBlock(): Boolean {
        return type == 1
    }
}
