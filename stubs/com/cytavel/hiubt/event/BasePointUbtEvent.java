// Stand-in for the company's UBT library: a point (custom) event.
package com.cytavel.hiubt.event;

public class BasePointUbtEvent extends UbtEvent {
    public BasePointUbtEvent(String eventId, String category) {
        super(eventId, category);
    }

    /** Puts every field of the map; answers the event. */
    public BasePointUbtEvent b(java.util.Map<String, String> map) {
        for (java.util.Map.Entry<String, String> e : map.entrySet()) putString(e.getKey(), e.getValue());
        return this;
    }
}
