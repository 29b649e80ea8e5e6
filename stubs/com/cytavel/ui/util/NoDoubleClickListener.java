// Stand-in for the company's UI library click listener: a second click within 500 ms is ignored.
package com.cytavel.ui.util;

import android.os.SystemClock;
import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClick = -1000;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) return;
        lastClick = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
