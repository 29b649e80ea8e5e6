package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Sends user feed data. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.user.app.feedData")
class UserFeedDataRequest : BaseApiModel()
