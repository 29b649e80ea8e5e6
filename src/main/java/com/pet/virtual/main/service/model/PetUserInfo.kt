/*
 * Holds one user's profile, coin balances, social counters, feeding statistics and notification
 * settings as mutable properties, with no logic of its own. Most fields are nullable and start as
 * null, so an unset value can be told apart from a real zero or false. The counters and flags that
 * are not nullable start at fixed defaults instead.
 */
package com.pet.virtual.main.service.model

class PetUserInfo {
    /**
     * 用户ID
     */
    var id: String? = null
    var subscribeType: Int? = null
    /**
     * Nullable Boolean, so every check has to handle null as well as true and false.
     */
    var isBanned: Boolean? = null

    /**
     * 名字
     */
    var nickname: String? = null

    /**
     * 联系方式
     */
    var phone: String? = null

    /**
     * 用户头像
     */
    var avatar: String? = null
    var headIconUrl: String? = null

    var openId: String? = null

    /**
     * 用户持有猫币
     */
    var catCoin: Int? = null

    /**
     * 金币总数
     */
    var totalCoin: String? = null

    /**
     * 金币
     */
    var generalCoin: Int? = null

    /**
     * 专属金币
     */
    var exclusiveCoin: Int? = null

    /**
     * 用户注册时间
     */
    var registerTime: String? = null

    /**
     * These counters are non-null and default to 0, so an unreported count reads the same as a
     * real zero.
     */
    var userFeedCount: Long = 0

    /**
     * 点赞数
     */
    var likeCount: Long = 0

    /**
     * 粉丝数
     */
    var fansCount: Long = 0
    var newFansCount: Long = 0

    /**
     * 关注数
     */
    var focusCount: Long = 0

    /**
     * 与这个用户的关系
     */
    var relationStatus: Int = 0

    var achivementCycle: Int = 0

    /**
     * 喂猫天数,连续喂猫天数
     */
    var days: Int = 0
    var continueFeedDays: Int = 0

    /**
     * 用户提示信息
     */
    var tips: MutableList<TipsInfo> = ArrayList()

    /**
     * 用户背景图
     */
    var userBkgUrl: String? = null

    /**
     * 描述
     */
    var description: String? = null

    /**
     * 用户通知配置
     */
    var noticeConfig: NoticeConfig? = null

    /**
     * 今日喂猫总数
     */
    var todayFeedNum: Int = 0

    /**
     * 今日喂养的猫咪数
     */
    var todayFeedCatNum: Int = 0

    /**
     * 邀请用户总数
     */
    var invitedUserCount: String? = null

    /**
     * Unlike invitedUserCount, which is a String, this count is a nullable Int.
     */
    var invitedCatCoinCount: Int? = null

    /**
     * 支持猫宅的总数
     */
    var supportCatHouseNum: Int? = 0

    /**
     * 今日支持猫宅个数
     */
    var todaySupportHouseNum: Int = 0

    /**
     * 创建时间
     */
    var createTime: String? = null

    /**
     * 是否屏蔽
     */
    var isShielding: Boolean? = null

    /**
     * 提醒开关
     */
    var remindFlag: Boolean = false

    /**
     * 是否已领取养猫
     */
    var adoptPetFlag: Boolean? = null

    /**
     * 当前用户拉黑对方
     */
    var isBlock: Boolean? = null

    /**
     * 默认是克
     */
    var feedSku: String? = "克"

    /**
     * Kept as a string with the default "0", so callers that need a number must parse it.
     */
    var feedValue: String? = "0"

    var feedCatFullCount: Int = 0

    /**
     * Unlike the other counters, which start at 0, this one starts at 80.
     */
    var feedCountPerDay = 80
}
