package com.hello.pet.livefeed.dataservice

import com.cytavel.networking.http.core.HiResponse
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.repo.service.PetLiveFeedService

/**
 * How a block data service is built: its API, how it asks for one page of blocks (page number
 * from 1, and the caller's filter values), and an optional rewrite of each loaded page.
 */
class BlockBuildConfig(
    val apiService: PetLiveFeedService,
    val blockDataMapper: suspend (PetLiveFeedService, Int, HashMap<String, String>) -> HiResponse<List<BlockRoomData>>,
    val testDataMapper: ((MutableList<BlockRoomData>?) -> Unit)? = null
)
