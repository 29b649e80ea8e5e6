package com.hello.pet.livefeed.repo.response

/**
 * One like on a post. No caller reads a field yet.
 */
class PetBlockFeedStarEntity
