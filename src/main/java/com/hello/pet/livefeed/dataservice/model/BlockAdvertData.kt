package com.hello.pet.livefeed.dataservice.model

/**
 * The advert shown with a block. No caller reads a field yet.
 */
class BlockAdvertData
