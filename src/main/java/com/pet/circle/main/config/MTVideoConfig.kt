/*
 * Shared limits, file extension and folder names for recorded videos, covers and pictures.
 */
package com.pet.circle.main.config

/**
 * Typed Long so products stay Long, e.g. 300 seconds times 1000 gives 300000L milliseconds.
 */
const val ONE_SECOND_MILLIS = 1 * 1000L

/**
 * 视频录制最大时长: 秒
 */
const val MAX_VIDEO_DURATION_SECONDS = 300;

/**
 * 最大文件大小: Byte
 */
const val MAX_FILE_SIZE_BYTES = 4L * 1024 * 1024

/**
 * 录制的最大的宽度：对应竖屏状态下的最大高度
 */
const val MAX_VIDEO_WIDTH = 1280L;

/**
 * 扩展名
 */
const val VIDEO_EXTENSION = "mp4"

/**
 * 文件夹名字
 */
const val VIDEO_DIR = "miaowa_videos"

/**
 * 文件夹名字
 */
const val COVER_DIR = "miaowa_covers"

/**
 * 文件夹名字
 */
const val PICTURE_DIR = "miaowa_pictures"
