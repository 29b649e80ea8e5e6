/*
 * Tests two listener registries in PetConfigService and the tracking layer. A broadcast reaches
 * each registered notify service once, and the active check asks the registered land services in
 * turn. PetRecTraceManager gives out one manager per ad source, and the events it and PetUbt send
 * are read back from HiUBT's tracked list, which setUp empties before each test.
 */
package com.hello.pet.support

import com.cytavel.hiubt.HiUBT
import com.hello.pet.support.service.land.IPetLandNotifyService
import com.hello.pet.support.service.land.IPetLandService
import com.hello.pet.support.service.land.PetConfigService
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetExposeEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PetSupportTest {

    @Before
    fun setUp() {
        HiUBT.getInstance().tracked.clear()
    }

    @Test
    fun landLockReachesRegisteredNotifyServicesAndAnyActiveLandServiceCounts() {
        val allowed = mutableListOf<Boolean?>()
        val home = object : IPetLandNotifyService {
            override fun notifyLandForbidStatus(allow: Boolean?) {
                allowed += allow
            }
        }
        PetConfigService.addLandNotifyService(home)
        // Adding the same service twice still gives one call per broadcast.
        PetConfigService.addLandNotifyService(home)
        PetConfigService.broadcastLandForbidStatus(false)
        PetConfigService.broadcastLandForbidStatus(true)
        PetConfigService.removeLandNotifyService(home)
        // After removal this broadcast is not heard, so the list holds only false, then true.
        PetConfigService.broadcastLandForbidStatus(false)
        assertEquals(listOf(false, true), allowed)

        var asked = 0
        val unknown = object : IPetLandService {
            // A null answer does not count as active.
            override fun isLandAvailable(): Boolean? = null
        }
        val showing = object : IPetLandService {
            override fun isLandAvailable(): Boolean? = true.also { asked++ }
        }
        // With no land services registered the answer is false.
        assertEquals(false, PetConfigService.isAnyLandServiceActive())
        PetConfigService.addLandService(showing)
        PetConfigService.addLandService(unknown)
        assertEquals(true, PetConfigService.isAnyLandServiceActive())
        PetConfigService.removeLandService(showing)
        assertEquals(false, PetConfigService.isAnyLandServiceActive())
        PetConfigService.removeLandService(unknown)
        // showing was asked only once across three checks: the first had no services, the second
        // stopped at showing's true, and the third ran after showing was removed.
        assertEquals(1, asked)
    }

    @Test
    fun traceEventsReachUbtWithOneTraceIdPerAdSourceAndCountedExposures() {
        // A null source gives no manager; asking for the same source again returns the same
        // instance.
        assertNull(PetRecTraceManager.getRecTraceManager(null))
        val manager = PetRecTraceManager.getRecTraceManager("rec_top")!!
        assertSame(manager, PetRecTraceManager.getRecTraceManager("rec_top"))
        manager.circleContentExpose("3", "post-9")
        manager.circleContentExpose("4", "post-10")
        manager.circleLikeTrackClick("1", "like-1", "post-9")
        // The string "null" is a source of its own, and its trace id is the text "null".
        PetRecTraceManager.getRecTraceManager("null")!!.feedTrackClick()
        // A null map value is sent as an empty string.
        PetUbt.trackPageOutHash(PetPageOutEvent("miaowa_homepage"), hashMapOf("blockId" to null))

        val events = HiUBT.getInstance().tracked.toList()
        assertEquals(listOf(PetExposeEvent::class.java, PetExposeEvent::class.java, PetClickEvent::class.java,
            PetClickEvent::class.java, PetPageOutEvent::class.java), events.map { it.javaClass })
        val (first, second, like, feed, pageOut) = events
        assertEquals("miaowa_app_friends_content", first.eventId)
        assertEquals("miaowa_mp_friends", first.fields["page_id"])
        assertEquals("rec_top", first.fields["ad_source"])
        // Exposures are numbered per manager from 1, as strings.
        assertEquals(listOf("1", "2"), listOf(first.fields["page_order_pv"], second.fields["page_order_pv"]))
        val traceId = first.fields["rec_trace_id"] as String
        // Every event from one manager carries the same trace id.
        assertEquals(listOf(traceId, traceId), listOf(second.fields["rec_trace_id"], like.fields["rec_trace_id"]))
        assertEquals("miaowa_app_friends_content_like_click", like.eventId)
        assertEquals(mapOf("page_id" to "miaowa_mp_friends", "likeornot" to "1", "like_id" to "like-1",
            "friends_content_expose" to "post-9", "rec_trace_id" to traceId), like.fields)
        assertEquals("null", feed.fields["rec_trace_id"])
        assertEquals("", pageOut.fields["blockId"])

        // Releasing drops the manager, so the next one for the same source restarts the count at 1
        // with a new trace id.
        manager.release("rec_top")
        val fresh = PetRecTraceManager.getRecTraceManager("rec_top")!!
        assertNotSame(manager, fresh)
        fresh.circleContentExpose("1", "post-11")
        val restarted = HiUBT.getInstance().tracked.last().fields
        assertEquals("1", restarted["page_order_pv"])
        assertNotEquals(traceId, restarted["rec_trace_id"])
        fresh.release("rec_top")
    }
}
