/*
 * Only success carries data: the path of the video to keep.
 */
package com.pet.circle.main.utils.interfaces

/**
 * 视频裁剪回调
 */
interface VideoTrimListener {
    fun onTrimStart()

    fun onTrimSuccess(filePath: String)

    fun onTrimCancel()

    fun onTrimError()
}
