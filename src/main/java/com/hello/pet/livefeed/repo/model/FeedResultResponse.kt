package com.hello.pet.livefeed.repo.model

/**
 * The result of a feeding, as fetchFeedResult answers it. No caller reads a field yet.
 */
class FeedResultResponse
