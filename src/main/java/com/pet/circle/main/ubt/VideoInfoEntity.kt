package com.pet.circle.main.ubt

/**
 * 视频埋点 entity.
 */
class VideoInfoEntity
