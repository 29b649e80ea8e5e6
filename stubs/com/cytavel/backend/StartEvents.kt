// Stand-in backend area: the app's start events (launch records), kept in memory.
package com.cytavel.backend

/**
 * An event needs eventType of at least 0 and a numeric eventTime, else 400.
 */
object StartEvents : Backend.Area {

    class Event(val userId: String?, val eventType: Int, val eventTime: Long)

    val events = mutableListOf<Event>()

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "app.portal.recordStartEvent" to { request ->
            val type = request.int("eventType", -1)
            val time = request.string("eventTime")?.toLongOrNull()
            if (type < 0 || time == null) throw Backend.Error(400, "eventType and eventTime are required")
            events.add(Event(request.userId, type, time))
            true
        }
    )

    override fun reset() {
        events.clear()
    }
}
