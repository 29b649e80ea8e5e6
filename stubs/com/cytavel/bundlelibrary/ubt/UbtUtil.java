// Stand-in for the host's UBT helper: a platform custom event goes to HiUBT with its fields.
package com.cytavel.bundlelibrary.ubt;

import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;

import java.util.Map;

public class UbtUtil {
    public static void addPlatformCustomEvent(String eventId, Map<String, String> params) {
        BasePointUbtEvent event = new BasePointUbtEvent(eventId, "platform");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) event.putString(entry.getKey(), entry.getValue());
        }
        HiUBT.getInstance().track(event);
    }
}
