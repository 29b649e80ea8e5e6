package com.hello.pet.livefeed.repo.response

/**
 * The order to pay. No caller reads a field yet.
 */
class PetBlockToPayOrderResp
