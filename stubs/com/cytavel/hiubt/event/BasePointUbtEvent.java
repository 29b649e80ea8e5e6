// Stand-in for the company's UBT library: a point (custom) event.
package com.cytavel.hiubt.event;

public class BasePointUbtEvent extends UbtEvent {
    public BasePointUbtEvent(String eventId, String category) {
        super(eventId, category);
    }
}
