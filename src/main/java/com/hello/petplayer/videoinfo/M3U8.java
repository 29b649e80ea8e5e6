/*
 * Holds one parsed M3U8 playlist: its source url, given at construction, and the target duration,
 * base address, segment list and key address, each filled in later through its setter.
 */
package com.hello.petplayer.videoinfo;

import java.util.List;

/**
 * M3U8实体定义
 */
public class M3U8 {

    private String url;  //原url
    private int targetDuration;
    private String baseUrl;  //跟地址
    private List<M3U8Seg> segments;  //m3u8的分段
    private String keyUri;  //密钥地址

    public M3U8(String url){
        this.url = url;
    }

    public void setTargetDuration(int targetDuration) {
        this.targetDuration = targetDuration;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSegments(List<M3U8Seg> segments) {
        this.segments = segments;
    }

    public void setKeyUri(String keyUri) {
        this.keyUri = keyUri;
    }
}
