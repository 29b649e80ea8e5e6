package com.pet.virtual.main.model.entity

/**
 * The adoption a user is currently in; callers only pass it on and read no field.
 */
class CurrentAdopt
