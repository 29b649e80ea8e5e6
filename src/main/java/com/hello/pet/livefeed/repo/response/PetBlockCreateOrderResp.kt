package com.hello.pet.livefeed.repo.response

/**
 * The created order. No caller reads a field yet.
 */
class PetBlockCreateOrderResp
