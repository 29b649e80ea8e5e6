/*
 * Holds mutable options that a player reads when it is created: video info for reporting, plus the
 * OkHttp, cache, preload and auto-play flags.
 */
package com.hello.petplayer

import com.hello.petplayer.ubt.PetVideoUbt

class PlayerParams {

    //创建播放器时传递视频信息，用于播放上报
    var videoInfo: PetVideoUbt.VideoInfo? = null

    //创建播放器时是否需要使用Okhttp
    var useOkHttp = false

    //创建播放器时是否使用缓存，默认使用
    var useCache: Boolean = true

    //创建播放器时是否使用预加载，默认不使用
    var usePreload: Boolean = false

    //视频缓冲完成后的开始播放
    var playWhenReady = true
}
