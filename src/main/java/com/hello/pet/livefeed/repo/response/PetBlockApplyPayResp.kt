package com.hello.pet.livefeed.repo.response

/**
 * The answer to a pay application. No caller reads a field yet.
 */
class PetBlockApplyPayResp
