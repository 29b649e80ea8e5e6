package com.hello.pet.livefeed.dataservice.model

/**
 * A funding order's detail. No caller reads a field yet.
 */
class PetUserFundingDetail
