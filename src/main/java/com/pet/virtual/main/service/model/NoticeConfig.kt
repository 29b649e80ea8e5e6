package com.pet.virtual.main.service.model

/**
 * The user's notice switches: 0 is off, anything else on.
 */
class NoticeConfig {
    var addFans: Int? = null
    var addComment: Int? = null
    var addPrefer: Int? = null
    var addUserFeed: Int? = null
}
