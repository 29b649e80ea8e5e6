package com.hello.pet.livefeed.fragment.model

/**
 * A feed block's data: the block type that picks the page showing it.
 */
interface IBlockModel {
    fun fetchBlockType(): Int
}
