/*
 * A touch listener that only observes the gesture. Each event goes to a lazily built
 * GestureDetector for taps, and the same event is checked for a sideways drag. The down point and
 * the slide flag are shared across one gesture and reset on each ACTION_DOWN. Every result is
 * passed on, without the events being consumed.
 */
package com.hello.pet.livefeed.widget

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.hello.pet.livefeed.fragment.block.PetPictureBlockFragment

/**
 * Watches the touches on a picture block's carousel without taking them, so the list still
 * scrolls. It reports a single tap (after the double-tap wait), a double tap, and once per gesture
 * the start of a sideways drag. Nothing is reported while the fragment is not added.
 */
class PetPicBlockInterceptTouchListener(private val fragment: PetPictureBlockFragment) :
    View.OnTouchListener {

    interface OnViewClickListener {
        fun onViewClick()

        fun onViewDoubleClick()

        fun onHorizontalSlide()
    }

    private var onViewClickListener: OnViewClickListener? = null
    private var gestureDetector: GestureDetector? = null
    private var downX = 0f
    private var downY = 0f
    private var slideReported = false

    fun setOnViewClickListener(listener: OnViewClickListener?) {
        onViewClickListener = listener
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The detector needs a context, which is only known from the first touched view; it is
        // then kept and reused for every later event.
        val detector = gestureDetector ?: GestureDetector(v.context, gestureListener).also {
            gestureDetector = it
        }
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // Clearing the flag here limits the slide report to once per gesture.
                slideReported = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(event.x - downX)
                val dy = Math.abs(event.y - downY)
                val touchSlop = ViewConfiguration.get(v.context).scaledTouchSlop
                // A drag counts once it passes the touch slop and is wider than tall: with a slop
                // of 8 px, dx 12 and dy 5 reports a slide, while dx 12 and dy 15 does not.
                if (!slideReported && dx > touchSlop && dx > dy) {
                    slideReported = true
                    if (fragment.isAdded) {
                        onViewClickListener?.onHorizontalSlide()
                    }
                }
            }
        }
        // Returning false leaves the event to the view's own touch handling, so the carousel and
        // list keep scrolling.
        return false
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // This fires only after the double-tap timeout passes with no second tap, so a double tap
        // reports onViewDoubleClick alone and never a click as well.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (fragment.isAdded) {
                onViewClickListener?.onViewClick()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (fragment.isAdded) {
                onViewClickListener?.onViewDoubleClick()
            }
            return true
        }
    }
}
