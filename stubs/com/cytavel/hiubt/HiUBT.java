// Stand-in for the company's UBT (user behaviour tracking) client: keeps the tracked events in
// memory (newest last) instead of uploading them.
package com.cytavel.hiubt;

import com.cytavel.hiubt.event.UbtEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiUBT {
    private static final HiUBT INSTANCE = new HiUBT();
    private final List<UbtEvent> tracked = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean enabled = true;

    public static HiUBT getInstance() { return INSTANCE; }

    public void track(UbtEvent event) {
        if (event != null && enabled) tracked.add(event);
    }

    /** Turns tracking on (true) or off; while off, events are dropped. */
    public void a(boolean enable) { enabled = enable; }

    public List<UbtEvent> getTracked() { return tracked; }
}
