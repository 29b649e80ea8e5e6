package com.pet.circle.main.utils

import android.media.MediaMetadataRetriever
import com.pet.circle.main.model.MtVideoDTO

/**
 * Reads a local video's size, rotation and bitrate; what the file does not tell stays 0.
 */
fun parseVideoDto(videoUrl: String): MtVideoDTO {
    val dto = MtVideoDTO()
    dto.videoUrl = videoUrl
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(videoUrl)
        fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
        dto.videoWidth = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        dto.videoHeight = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        dto.videoRotation = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
        dto.videoBitrate = read(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    } catch (e: Exception) {
        // an unreadable file keeps the zeros
    } finally {
        retriever.release()
    }
    return dto
}
