package com.hello.pet.livefeed.fragment.service

import com.hello.pet.livefeed.fragment.block.PetBaseBlockFragment

/**
 * A kind of feed block: the block type it shows (IBlockModel.fetchBlockType) and how its page is
 * made from the block's data map. Implementations are found with HelloRouter.getServices.
 */
interface IPetBlockService {
    fun registerBlockType(): Int

    fun registerBlockDesc(): String

    fun registerBlockFragment(data: Map<String, Any>): PetBaseBlockFragment
}
