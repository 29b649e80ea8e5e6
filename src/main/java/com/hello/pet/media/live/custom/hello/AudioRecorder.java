package com.hello.pet.media.live.custom.hello;

/**
 * Audio capture of the native live player. HelloMediaLivePlayer only holds a reference: no call
 * reaches it in this module.
 */
public class AudioRecorder {
}
