package com.hello.pet.livefeed.repo.request

/**
 * The signed-in user's sign-in data. No caller reads a field yet.
 */
class PetUserSignDataResponse
