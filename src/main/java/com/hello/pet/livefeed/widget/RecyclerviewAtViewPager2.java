package com.hello.pet.livefeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list inside a vertical ViewPager2 (the chat of a live block). While the finger drags
 * the list in a direction it can still scroll, the pager is kept from taking the gesture; at the
 * list's end, or for sideways drags, the pager gets it and turns the page.
 */
public class RecyclerviewAtViewPager2 extends RecyclerView {

    /** Position of the block this list belongs to in the block list. */
    private int positionInBlockList;

    private float downX;
    private float downY;

    public RecyclerviewAtViewPager2(Context context) {
        super(context);
    }

    public RecyclerviewAtViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerviewAtViewPager2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPositionInBlockList() {
        return positionInBlockList;
    }

    public void setPositionInBlockList(int positionInBlockList) {
        this.positionInBlockList = positionInBlockList;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > Math.abs(dx)) {
                        // A finger moving down scrolls the list towards its top (direction -1).
                        int direction = dy > 0 ? -1 : 1;
                        parent.requestDisallowInterceptTouchEvent(canScrollVertically(direction));
                    } else if (Math.abs(dx) > 0) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
