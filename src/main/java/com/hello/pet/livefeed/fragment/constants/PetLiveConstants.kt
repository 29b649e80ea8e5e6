/*
 * Holds shared string constants for the live feed: keys for guides and settings, two animation
 * resource addresses and six config IDs.
 */
package com.hello.pet.livefeed.fragment.constants

class PetLiveConstants {

    /**
     * Everything lives in the companion object, so values are read as PetLiveConstants.NAME
     * without creating an instance.
     */
    companion object {
        /**
         * 直播页面手势滑动猫舍提示
         */
        const val GESTURE_SCROLL_GUIDE_KEY = "pet_live_gesture_scroll_guide_key"

        const val MSG_SEND_UNSELECT_PICTURE_KEY = "pet_live_msg_send_un_select_picture"

        const val SHOW_EARN_COIN_DATE = "pet_show_earn_coin_date"

        /**
         * 贴地控件提示关键字
         */
        const val SHOW_LAND_GUIDE = "pet_show_land_guid"
        const val LAND_SP = "pet_land_sp"

        /**
         * 静音播放使用的key
         */
        const val AUDIO_MUTE_KEY = "pet_live_audio_mute_key"

        /**
         * 宠物主页顶部加载动画
         */
        const val TOP_LOADING_DATA_URL = "https://static.example/resource/08210/tHJLf_pet_top_loading_data.json"

        /**
         * 宠物主页底部加载动画
         */
        const val BOTTOM_LOADING_URL = "https://static.example/resource/08210/N-NvX_pet_home_bottom_loading.json"

        /**
         * 贴地控件是否展示
         */
        const val LAND_IS_DISPLAY_KEY = "pet_land_is_display_key"

        /**
         * config_id
         */
        const val CONFIG_ID_1 = "202303241110337756"
        /**
         * These share the config_id comment above CONFIG_ID_1. They are opaque identifiers that
         * must match their source exactly.
         */
        const val CONFIG_ID_2 = "202303241110350947"
        const val CONFIG_ID_3 = "202303241110351467"
        const val CONFIG_ID_4 = "202304201632333357"
        const val CONFIG_ID_5 = "202304201632336278"
        const val CONFIG_ID_6 = "202304201632337099"
    }

}
