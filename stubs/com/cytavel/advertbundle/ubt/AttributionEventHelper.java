// Stand-in for the company's advert bundle attribution reporting: the events are kept in memory
// (newest last) instead of being sent to the ad platforms.
package com.cytavel.advertbundle.ubt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AttributionEventHelper {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void addAttributionEvent(String event, Map<String, String> params) {
        EVENTS.add(event);
    }

    public static List<String> getEvents() { return EVENTS; }
}
