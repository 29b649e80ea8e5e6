package com.hello.pet.livefeed.repo.response

/**
 * The signed-in user's unread message count. No caller reads a field yet.
 */
class PetLiveUnReadMsgNumberResponse
