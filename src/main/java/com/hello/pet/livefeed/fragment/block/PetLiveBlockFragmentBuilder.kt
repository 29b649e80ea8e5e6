/*
 * Creates the live block fragment, exposed through its base fragment type.
 */
package com.hello.pet.livefeed.fragment.block

object PetLiveBlockFragmentBuilder {
    /**
     * Each call builds a new instance rather than reusing one.
     */
    fun create() = PetLiveBlockFragmentNew() as PetBaseBlockFragment
}
