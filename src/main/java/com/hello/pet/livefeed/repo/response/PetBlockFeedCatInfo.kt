package com.hello.pet.livefeed.repo.response

/**
 * The cat a post is about. No caller reads a field yet.
 */
class PetBlockFeedCatInfo
