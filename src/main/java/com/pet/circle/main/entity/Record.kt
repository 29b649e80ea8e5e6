package com.pet.circle.main.entity

/**
 * One user recommended for following: status 10 is not followed yet, 20 followed; fans, likes and
 * feedNum (the amount fed to cats) are counts, dynamicInfo a short line about the user's posts.
 */
class Record {
    var userId: String? = null
    var avatar: String? = null
    var nickname: String? = null
    var status: Int? = null
    var dynamicInfo: String? = null
    var fans: Int? = null
    var likes: Int? = null
    var feedNum: Int? = null
}
