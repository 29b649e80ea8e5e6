package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Registers the logged-in account as a pet user; callers set no fields.
 */
@ActionValue("pet.user.app.register")
class UserRegisterRequest : BaseApiModel()
