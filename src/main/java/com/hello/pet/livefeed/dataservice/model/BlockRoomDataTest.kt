package com.hello.pet.livefeed.dataservice.model

/**
 * A block of the subscribe preload test list. No caller reads a field yet.
 */
class BlockRoomDataTest
