/*
 * Holds HLS playlist MIME type strings and the m3u8 extension, and checks whether a content type
 * matches one of the five type strings.
 */
package com.hello.petplayer.videoinfo;

public class VideoType {
    public static String mimeTypeAlt = "applicationnd.apple.mpegurl";
    public static String mimeTypeAppleM3u8 = "application/vnd.apple.mpegurl";
    public static String mimeTypeXMpegUrl = "application/x-mpegurl";
    public static String mimeTypeVndMpegUrl = "vnd.apple.mpegurl";
    public static String mimeTypeXMpeg = "application/x-mpeg";
    public static String extM3u8 = "m3u8";

    public static boolean isM3u8Type(String str) {
        // Lower-casing makes the match case-insensitive, so "Application/X-MPEGURL" matches. A
        // null argument throws NullPointerException. Parameters are not stripped, so
        // "application/x-mpegurl; charset=utf-8" returns false.
        str = str.toLowerCase();
        return mimeTypeAlt.equals(str)
                || mimeTypeAppleM3u8.equals(str)
                || mimeTypeXMpegUrl.equals(str)
                || mimeTypeVndMpegUrl.equals(str)
                || mimeTypeXMpeg.equals(str);
    }
}
