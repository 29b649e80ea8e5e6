// Stand-in for Tencent's live SDK video view: shows the last frame the stand-in player rendered
// into it, scaled to its bounds, while it is not paused.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private Bitmap frame;
    private boolean paused;

    public TXCloudVideoView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /** The frame on screen now, or null before the first frame and after clearLastFrame/onDestroy. */
    public Bitmap getLastFrame() {
        return frame;
    }

    public void showFrame(Bitmap bitmap) {
        frame = bitmap;
        invalidate();
    }

    public void clearLastFrame() {
        frame = null;
        invalidate();
    }

    public void onPause() {
        paused = true;
        invalidate();
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onDestroy() {
        clearLastFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null && !paused) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
