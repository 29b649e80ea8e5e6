package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a page of post blocks. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.feed.app.feedList")
class PetBlockFeedListRequest : BaseApiModel()
