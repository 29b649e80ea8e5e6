package com.pet.circle.main.model

/**
 * OSS upload configuration: uploads go to bucketName at endPointPublic, signed with the key pair,
 * and an uploaded file is reachable at staticDomain + its object key.
 */
class OssConfigModel {
    var endPointPublic: String? = null
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var bucketName: String? = null
    var staticDomain: String? = null
}
