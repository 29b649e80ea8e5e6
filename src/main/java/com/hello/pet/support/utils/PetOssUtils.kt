package com.hello.pet.support.utils

/**
 * Picture URLs on the image OSS, asked for at a given size.
 */
object PetOssUtils {

    /**
     * url with an OSS resize to fit within width x height, keeping the picture's proportions; a
     * side given as 0 or less is left free. An empty or non-http url, or no size at all, comes back
     * as it is. A url that already asks OSS for image processing gets the resize as its first step.
     */
    @JvmStatic
    fun getResizedUrl(url: String, width: Int, height: Int): String {
        if (url.isEmpty() || !url.startsWith("http") || (width <= 0 && height <= 0)) {
            return url
        }
        val resize = StringBuilder("resize,m_lfit")
        if (width > 0) {
            resize.append(",w_").append(width)
        }
        if (height > 0) {
            resize.append(",h_").append(height)
        }
        return when {
            url.contains(OSS_PROCESS) -> url.replaceFirst(OSS_PROCESS, "$OSS_PROCESS/$resize")
            url.contains("?") -> "$url&$OSS_PROCESS/$resize"
            else -> "$url?$OSS_PROCESS/$resize"
        }
    }

    private const val OSS_PROCESS = "x-oss-process=image"
}
