package com.hello.pet.livefeed.widget

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.hello.pet.livefeed.fragment.block.PetVideoBlockFragment

/**
 * Taps on a video block's player: a single tap (after the double-tap wait) and a double tap. It
 * takes the touches itself, since the player view without controls does not; the pager above
 * still takes vertical drags. Nothing is reported while the fragment is not added.
 */
class PetVideoBlockInterceptTouchListener(private val fragment: PetVideoBlockFragment) :
    View.OnTouchListener {

    interface OnViewClickListener {
        fun onSingleClick()

        fun onViewDoubleClick()
    }

    private var onViewClickListener: OnViewClickListener? = null
    private var gestureDetector: GestureDetector? = null

    fun setOnViewClickListener(listener: OnViewClickListener?) {
        onViewClickListener = listener
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val detector = gestureDetector ?: GestureDetector(v.context, gestureListener).also {
            gestureDetector = it
        }
        detector.onTouchEvent(event)
        return true
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (fragment.isAdded) {
                onViewClickListener?.onSingleClick()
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
