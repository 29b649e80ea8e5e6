// Stand-in for Tencent's live SDK player interface: the calls TencentMediaLivePlayer makes.
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface V2TXLivePlayer {
    void setObserver(V2TXLivePlayerObserver observer);

    int setRenderView(TXCloudVideoView view);

    int setCacheParams(float minTime, float maxTime);

    int setProperty(String key, Object value);

    int startLivePlay(String url);

    int stopPlay();

    int isPlaying();

    int pauseAudio();

    int resumeAudio();

    int snapshot();
}
