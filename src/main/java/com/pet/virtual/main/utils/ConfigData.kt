package com.pet.virtual.main.utils

/**
 * Keys of the user center's MagicCube configs.
 */
object ConfigData {
    const val petMagicConfigKey = "pet_mine_magic_config"
}
