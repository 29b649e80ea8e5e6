package com.hello.pet.livefeed.repo.response

/**
 * A page of post blocks. No caller reads a field yet.
 */
class PetBlockFeedListResp
