package com.hello.pet.media.live;

/**
 * The engine a live player runs on; PetMediaLiveVideoView builds its render view for it.
 */
public enum PetMediaLivePlayerType {
    Hello, Tencent
}
