package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Closes the stock-food tip of a cat house. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.house.app.closeStockFood")
class PetCloseStockFoodRequest : BaseApiModel()
