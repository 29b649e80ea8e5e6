package com.pet.circle.main.model

/**
 * 猫屋: one cat house a post can be attached to.
 */
class CatHouseModel {
    var id: String? = null
    var name: String? = null
}
