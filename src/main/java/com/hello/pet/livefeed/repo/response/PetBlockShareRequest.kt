package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Reports a share of a post. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.feed.app.share")
class PetBlockShareRequest : BaseApiModel()
