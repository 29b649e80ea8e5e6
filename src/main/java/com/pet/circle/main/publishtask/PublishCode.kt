/*
 * Four distinct codes, 1001 to 1004, let a listener tell failures apart.
 */
package com.pet.circle.main.publishtask

/**
 * 发布错误码 reported to PublishListener.onError.
 */
object PublishCode {
    const val publishErrorCode = 1001
    const val tokenErrorCode = 1002
    const val imageUploadFailed = 1003
    const val videoUploadFailed = 1004
}
