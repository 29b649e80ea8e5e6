/*
 * Fills one top tab with feed blocks, one per page, in a vertical ViewPager2. onViewCreated
 * registers a block data service whose page loader asks the backend for recommended or subscribed
 * blocks. It then wires pull to refresh, the pager and the outside reload trigger, and calls
 * load(). Every answer goes through show(), which rebuilds blocks, keeps only types with a
 * registered IPetBlockService, and renumbers the block pages that are still alive. BlockAdapter
 * keys each page by its block's unique key, so pages follow their blocks across reloads and across
 * removal of the onboarding block.
 */
package com.hello.pet.livefeed.fragment.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cytavel.networking.http.core.await
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.hello.pet.livefeed.PetHomeBaseFragment
import com.hello.pet.livefeed.PetLiveTabServiceInstance
import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.dataservice.BlockBuildConfig
import com.hello.pet.livefeed.dataservice.BlockDataServiceFactory
import com.hello.pet.livefeed.dataservice.IBlockDataService
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.fragment.block.PetBaseBlockFragment
import com.hello.pet.livefeed.fragment.service.IPetBlockService
import com.hello.pet.livefeed.repo.PetLiveFeedNetClient
import com.hello.pet.livefeed.repo.request.BlockPreloadListRequest
import com.hello.pet.livefeed.repo.request.SubscribePreloadListRequest
import com.hello.pet.support.service.land.IPetRecommendFragmentService
import com.hello.pet.support.service.land.PetConfigService
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * A top tab's page of the pet home: the feed blocks (recommend list for tab 1, subscribed cat
 * houses for tab 0) in a vertical pager, each shown by the IPetBlockService registered for its
 * block type. Pull down reloads; nearing the end loads the next page. While the land guide applies
 * (PetHomeBaseFragment.loadLandFeedGuid), the recommend list starts with the onboarding block
 * (type -1) until that block calls switchToRecommend().
 */
class PetBlockListFragment : Fragment(), IPetRecommendFragmentService {

    companion object {
        private const val TAB_INDEX = "tabIndex"
        /**
         * Blocks asked for per backend page.
         */
        private const val PAGE_SIZE = 10

        fun newInstance(tabIndex: Int) = PetBlockListFragment().apply {
            arguments = Bundle().apply { putInt(TAB_INDEX, tabIndex) }
        }
    }

    /**
     * Set by newInstance; requireArguments throws if the fragment was made without arguments.
     */
    private val tabIndex by lazy { requireArguments().getInt(TAB_INDEX) }
    /**
     * Maps block type to service; if two services register the same type, associateBy keeps the
     * later one.
     */
    private val blockServices by lazy { HelloRouter.getServices(IPetBlockService::class.java).associateBy { it.registerBlockType() } }
    private val blocks = mutableListOf<BlockRoomData>()
    /**
     * Key of this tab's data service in BlockDataServiceFactory; block pages get it so they can
     * reach the same service.
     */
    private var serviceKey = ""
    private var dataService: IBlockDataService? = null
    private var pager: ViewPager2? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var emptyView: TextView? = null
    private var loadingMore = false
    /**
     * The onboarding block, present only on tab 1 while the land guide applies; show() keeps it
     * first in every rebuilt list.
     */
    private var landBlock: BlockRoomData? = null

    private val pageCallback
        get() = if (tabIndex == 1) PetLiveTabServiceInstance.recommendPageCallback else PetLiveTabServiceInstance.subscribePageCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pet_feed_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val api = PetLiveFeedNetClient.instance.provideByRetrofit()
        // The loader gets a page number and filter from the data service: tab 1 passes the filter
        // on, and the subscribe request has none.
        serviceKey = BlockDataServiceFactory.registerService(BlockBuildConfig(api, { service, page, filter ->
            if (tabIndex == 1) {
                service.fetchBlockPreloadList(BlockPreloadListRequest().also {
                    it.curPage = page
                    it.pageSize = PAGE_SIZE
                    it.filter = filter
                }).await()
            } else {
                service.fetchSubscribePreloadList(SubscribePreloadListRequest().also {
                    it.curPage = page
                    it.pageSize = PAGE_SIZE
                }).await()
            }
        }))
        dataService = BlockDataServiceFactory.getService(serviceKey)
        if (tabIndex == 1) {
            PetConfigService.recommendFragmentService = this
            // An onboarding block of type -1, kept apart from server data.
            if ((parentFragment as? PetHomeBaseFragment)?.loadLandFeedGuid() == true) landBlock = BlockRoomData(type = -1)
        }
        emptyView = view.findViewById(R.id.tv_feed_empty)
        refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.srl_feed_list).apply {
            // Paging comes from the pager nearing its end, not from the refresh layout's footer.
            setEnableLoadMore(false)
            setOnRefreshListener { load() }
            setOnMultiListener(PetLiveTabServiceInstance.multiPurposeCallback)
        }
        pager = view.findViewById<ViewPager2>(R.id.vp_feed_list).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            // One page is built on each side of the current one.
            offscreenPageLimit = 1
            adapter = BlockAdapter()
            registerOnPageChangeCallback(pageCallback)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Example: with 10 blocks, selecting index 8 or 9 loads more; loadMore drops
                    // repeat calls.
                    if (position >= blocks.size - 2) loadMore()
                }
            })
        }
        // Outside callers can reload the tab; the string "true" under isStayPosition keeps the
        // current block on screen.
        PetLiveTabServiceInstance.setPageInfoListener(tabIndex) { load(it["isStayPosition"] == "true") }
        load()
    }

    /** Reloads the blocks; with stayPosition the pager stays on the block it shows. */
    private fun load(stayPosition: Boolean = false) {
        // Key of the block on screen before reloading, so it can be found again in the new list.
        val shownKey = blocks.getOrNull(pager?.currentItem ?: 0)?.getUniqueKey()
        dataService?.loadBlocks(requireContext()) { state, data ->
            show(state, data)
            val index = blocks.indexOfFirst { it.getUniqueKey() == shownKey }
            // Moves without animation, and only when asked to and the block is still in the list.
            if (stayPosition && index >= 0) pager?.setCurrentItem(index, false)
        }
    }

    private fun loadMore() {
        // One request at a time; a failed load keeps the current list.
        if (loadingMore) return
        loadingMore = true
        dataService?.loadBlockList { state, data ->
            loadingMore = false
            if (state == PetLoadingState.SUCCESS) show(state, data)
        }
    }

    private fun show(state: PetLoadingState, data: MutableList<BlockRoomData?>) {
        refreshLayout?.finishRefresh()
        // Blocks with no registered service are dropped so that createFragment can find one; the
        // onboarding block goes first.
        val shown = listOfNotNull(landBlock) + data.filterNotNull().filter { blockServices.containsKey(it.fetchBlockType()) }
        blocks.clear()
        blocks.addAll(shown)
        // Runs before the notify, so pages that are kept already know their new index.
        renumberBlocks()
        // Rebinds every page; after any answer, success or failure, the parent's loading view is
        // then hidden.
        pager?.adapter?.notifyDataSetChanged()
        (parentFragment as? PetHomeBaseFragment)?.hideLoadingView()
        emptyView?.visibility = if (blocks.isEmpty()) View.VISIBLE else View.GONE
        // On failure the text asks the user to pull down to retry; otherwise it says there is no
        // content.
        emptyView?.text = if (state == PetLoadingState.FAILED) "加载失败，下拉重试" else "暂无内容"
    }

    override fun switchToRecommend() {
        // Clearing landBlock first keeps later show() calls from adding it back.
        val land = landBlock ?: return
        landBlock = null
        // Removal waits for the pager's next turn on the UI thread; a block that is already gone
        // is skipped.
        pager?.post {
            val index = blocks.indexOf(land)
            if (index < 0) return@post
            blocks.removeAt(index)
            renumberBlocks()
            // A single removal lets the adapter drop only that page.
            pager?.adapter?.notifyItemRemoved(index)
        }
    }

    /** A block page kept across a change of the list acts on its block's new index. */
    private fun renumberBlocks() = childFragmentManager.fragments.filterIsInstance<PetBaseBlockFragment>().forEach { block ->
        block.position = blocks.indexOfFirst { it.getUniqueKey() == block.fetchCurrentBlockData()?.getUniqueKey() }
    }

    /**
     * The onboarding block is matched by identity and maps to the type -1 service; every other
     * block uses its own type.
     */
    private fun blockType(data: BlockRoomData) = if (data === landBlock) -1 else data.fetchBlockType()

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared recommend service only if it still points at this fragment.
        if (PetConfigService.recommendFragmentService === this) PetConfigService.recommendFragmentService = null
        pager?.unregisterOnPageChangeCallback(pageCallback)
        PetLiveTabServiceInstance.setPageInfoListener(tabIndex, null)
        // Stops the data service registered in onViewCreated.
        dataService?.stop()
    }

    private inner class BlockAdapter : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = blocks.size

        /**
         * Ids come from the hash of the unique key, so a page keeps its fragment when its block
         * moves.
         */
        override fun getItemId(position: Int): Long = blocks[position].getUniqueKey().hashCode().toLong()

        /**
         * Must agree with getItemId, so that pages whose block has left the list are removed.
         */
        override fun containsItem(itemId: Long): Boolean = blocks.any { it.getUniqueKey().hashCode().toLong() == itemId }

        override fun createFragment(position: Int): Fragment {
            val data = blocks[position]
            // Each page gets its block, the tab, its index at creation and the data service key;
            // renumberBlocks updates the index later.
            return blockServices.getValue(blockType(data)).registerBlockFragment(mapOf(
                PetBaseBlockFragment.DATA_KEY to data,
                PetBaseBlockFragment.TAB_INDEX_KEY to tabIndex,
                PetBaseBlockFragment.POSITION_KEY to position,
                PetBaseBlockFragment.IS_IN_SINGLE_ACTIVITY_KEY to false,
                PetBaseBlockFragment.BLOCK_DATA_KEY to serviceKey
            ))
        }
    }
}
