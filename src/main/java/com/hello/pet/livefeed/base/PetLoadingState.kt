package com.hello.pet.livefeed.base

/**
 * Outcome of a block data load. SUCCESS is a whole load or refresh, EMPTY means there was nothing
 * to load, and LOAD_MORE_* report paging through older chat messages.
 */
enum class PetLoadingState {
    SUCCESS,
    EMPTY,
    LOAD_MORE_SUCCESS,
    LOAD_MORE_FAIL
}
