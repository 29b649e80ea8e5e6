/*
 * A plain mutable holder: every measurement is kept as nullable text, while uploadResult is an Int
 * that starts at 0.
 */
package com.pet.circle.main.ubt

/**
 * 图片上传埋点: one picture's upload record.
 */
class ImageInfoEntity {
    var format: String? = null
    var width: String? = null
    var height: String? = null
    var size: String? = null
    var localPath: String? = null
    var url: String? = null
    var uploadDuring: String? = null
    var uploadResult: Int = 0
    var failMsg: String? = null
}
