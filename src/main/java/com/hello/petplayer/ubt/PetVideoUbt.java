/*
 * Turns a VideoInfo snapshot into an "apm_video_play" analytics event, logs the snapshot as JSON,
 * and hands the event to the shared HiUBT tracker. Error reports reuse the same path: reportError
 * fills in the error fields and then calls reportVideoPlay.
 */
package com.hello.petplayer.ubt;

import com.alibaba.fastjson.JSON;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;
import com.cytavel.publicbundle.logger.Logger;

public class PetVideoUbt {

    public static void reportVideoPlay(VideoInfo info) {
        // A null snapshot is dropped silently, so nothing is logged or tracked.
        if (info == null) {
            return;
        }
        Logger.log("直播埋点","短视频埋点上报---" + JSON.toJSONString(info));
        final BasePointUbtEvent event = new BasePointUbtEvent("apm_video_play", "miaowa");
        //业务属性
        event.putLong("load_time", info.loadTime);
        event.putString("business_id",info.businessId);
        event.putString("video_url", info.videoUrl);
        event.putString("type_name", info.typeName);
        event.putInt("ab_cache_hit_result",info.abCacheHitResult);
        event.putInt("use_cache_result", info.useCacheResult);
        event.putLong("load_time_from_preload", info.loadTimeFromPreload);
        event.putString("code", info.code);
        event.putString("error_msg", info.errorMsg);
        event.putString("error_code", info.errorCode);
        HiUBT.getInstance().track(event);
    }

    public static void reportError(VideoInfo info,String errorCode, String errorMsg) {
        // A fresh VideoInfo is used here so the error is still reported, with the other event
        // fields left at 0 or null.
        if (info == null) {
            info = new VideoInfo();
        }
        // This overwrites any code the caller set, so error events always carry "0".
        info.code = "0";
        info.errorCode = errorCode;
        info.errorMsg = errorMsg;
        reportVideoPlay(info);
    }

    public static class VideoInfo {
        public long startTime;
        public long endTime;
        public long loadTime;
        public String businessId;
        public String videoUrl;
        public String typeName;
        public int abCacheHitResult;
        public int useCacheResult;//是否使用了预加载的视频
        public long loadTimeFromPreload;
        /**
         * Both the default here and reportError use "0".
         */
        public String code = "0";
        public String errorCode;
        public String errorMsg;
        public boolean isLive = false;
        public String videoType;
        public boolean isPreloaded;
        public String quality;
        public String coverUrl;
    }
}
