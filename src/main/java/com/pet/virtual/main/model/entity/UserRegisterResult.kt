package com.pet.virtual.main.model.entity

/**
 * Result of the pet-user registration; callers read no field.
 */
class UserRegisterResult
