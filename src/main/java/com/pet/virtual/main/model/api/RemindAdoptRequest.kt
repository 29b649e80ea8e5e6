package com.pet.virtual.main.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks the server to remind the user to adopt a pet; callers set no fields.
 */
@ActionValue("pet.user.app.remindAdopt")
class RemindAdoptRequest : BaseApiModel()
