package com.hello.pet.livefeed.base

/**
 * Outcome of a block data load. SUCCESS is a load, refresh or page of older chat, EMPTY means
 * there was nothing to load, NO_MORE that a further page was empty, FAILED that the request failed,
 * and LOAD_MORE_FAIL that paging through older chat failed.
 */
enum class PetLoadingState {
    SUCCESS,
    EMPTY,
    NO_MORE,
    FAILED,
    LOAD_MORE_FAIL
}
