package com.pet.circle.main.model

/**
 * A local video file and its track info: size in pixels, rotation in degrees, bitrate in bits per
 * second.
 */
class MtVideoDTO {
    var videoUrl: String? = null
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var videoRotation: Int = 0
    var videoBitrate: Long = 0
}
