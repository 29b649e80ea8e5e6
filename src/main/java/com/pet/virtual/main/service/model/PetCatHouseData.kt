package com.pet.virtual.main.service.model

/**
 * The cat-house data the user center keeps for the viewed user; the page only holds it.
 */
class PetCatHouseData
