/*
 * Chinese display labels for five video quality levels, from low to ultra.
 */
package com.hello.petplayer.videoinfo;

public class M3U8Constants {

    public static final String qualityLow = "低清";
    public static final String qualityStandard = "普清";
    public static final String qualityMedium = "中清";
    public static final String qualityHigh = "高清";
    public static final String qualityUltra = "超清";

}
