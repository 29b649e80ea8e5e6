/*
 * Receives the results of a video-info lookup: the play and cover URLs, the M3U8 segment list, or
 * an error.
 */
package com.hello.petplayer.callback;

import com.hello.petplayer.videoinfo.M3U8Seg;

import java.util.List;

/**
 * @Desc 获取视频信息回调
 **/

public interface IVideoInfoCallback {

    void onVideoUrl(String url,String coverUrl);  //视频地址返回回调

    void onSegments(List<M3U8Seg> list);   //M3U8切片返回回调

    void onError(Exception e);  //错误信息

}
