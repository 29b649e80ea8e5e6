// Stand-in for the company's UBT (user behaviour tracking) library: an event with its fields.
package com.cytavel.hiubt.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class UbtEvent {
    private final String eventId;
    private final String category;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public UbtEvent(String eventId, String category) {
        this.eventId = eventId;
        this.category = category;
    }

    public String getEventId() { return eventId; }
    public String getCategory() { return category; }
    public Map<String, Object> getFields() { return fields; }

    public void putString(String key, String value) { fields.put(key, value); }
    public void putLong(String key, long value) { fields.put(key, value); }
    public void putInt(String key, int value) { fields.put(key, value); }
}
