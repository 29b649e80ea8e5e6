package com.hello.petplayer.videoinfo;

/**
 * One segment of an M3U8 playlist (see M3U8.setSegments). No caller reads a segment's fields yet.
 */
public class M3U8Seg {
}
