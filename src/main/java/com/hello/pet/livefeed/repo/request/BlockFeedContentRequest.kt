package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the signed-in user's feed content (coins left, today's feed count); sent empty.
 */
@ActionValue("pet.user.app.feedContent")
class BlockFeedContentRequest : BaseApiModel()
