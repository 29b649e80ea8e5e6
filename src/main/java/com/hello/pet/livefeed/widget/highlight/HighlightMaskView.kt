/*
 * Builds the tip once, in the constructor, and then lays it out and draws the mask on each pass.
 * Each onLayout looks up the target in the parent container, stores its rectangle relative to the
 * mask, and moves the tip next to it. dispatchDraw then reads that stored rectangle to cut the
 * rounded hole. The hole therefore follows the target whenever the container lays out again.
 */
package com.hello.pet.livefeed.widget.highlight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.hello.pet.livefeed.widget.highlight.parameter.Constraints
import com.hello.pet.livefeed.widget.highlight.parameter.HighlightParameter
import com.hello.pet.livefeed.widget.highlight.util.getDp

/**
 * The mask of [HighlightPro]. Each layout finds the highlighted view in the container it was
 * added to and moves the tips view next to it.
 */
@SuppressLint("ViewConstructor")
internal class HighlightMaskView(
    context: Context,
    private val parameter: HighlightParameter,
    private val highlightEnabled: Boolean
) : FrameLayout(context) {

    /**
     * CLEAR erases whatever was drawn beneath it inside the offscreen layer, which is what turns
     * the rounded rectangle into a see-through hole.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val highlightPadding = getDp(4).toFloat()
    private val highlightRadius = getDp(8).toFloat()
    private var highlightRect: RectF? = null
    private val tipsView: View?

    init {
        // A given view wins over a layout id; NO_ID and 0 both mean no tip. Inflating with
        // attachToRoot false keeps the tip's own layout params.
        val tips = parameter.tipsView ?: if (parameter.tipsViewId != View.NO_ID && parameter.tipsViewId != 0) {
            LayoutInflater.from(context).inflate(parameter.tipsViewId, this, false)
        } else {
            null
        }
        if (tips != null) {
            (tips.parent as? ViewGroup)?.removeView(tips)
            val params = tips.layoutParams
                ?: LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(tips, params)
        }
        tipsView = tips
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val rect = findHighlightRect()
        highlightRect = rect
        val tips = tipsView ?: return
        var x = 0f
        var y = 0f
        if (rect != null) {
            val constraints = parameter.constraints
                ?: (Constraints.TopToBottomOfHighlight + Constraints.StartToStartOfHighlight)
            x = when (constraints.horizontal) {
                Constraints.Horizontal.START_TO_START, null -> rect.left
            }
            y = when (constraints.vertical) {
                // The tip sits above the target: with a target top of 300 and a tip 80 px tall, y
                // is 220.
                Constraints.Vertical.BOTTOM_TO_TOP -> rect.top - tips.measuredHeight
                Constraints.Vertical.TOP_TO_BOTTOM, null -> rect.bottom
            }
        }
        val offset = parameter.marginOffset
        // With x 50 and y 400, an offset of left 10 and bottom 20 gives a tip at left 60 and top
        // 380.
        val tipLeft = (x + offset.left - offset.right).toInt()
        val tipTop = (y + offset.top - offset.bottom).toInt()
        // This runs after super.onLayout, so this hand placement replaces where the FrameLayout
        // put the tip.
        tips.layout(tipLeft, tipTop, tipLeft + tips.measuredWidth, tipTop + tips.measuredHeight)
    }

    private fun findHighlightRect(): RectF? {
        // A missing, self or zero-size target returns null, which leaves the tip at the mask's
        // top-left corner.
        if (parameter.highlightViewId == View.NO_ID) return null
        val root = parent as? ViewGroup ?: return null
        val target = root.findViewById<View>(parameter.highlightViewId) ?: return null
        if (target === this || target.width == 0 && target.height == 0) return null
        val targetLocation = IntArray(2)
        target.getLocationInWindow(targetLocation)
        val selfLocation = IntArray(2)
        getLocationInWindow(selfLocation)
        // Subtracting the window positions gives mask-relative coordinates, even when the target
        // sits deep inside the container.
        val left = (targetLocation[0] - selfLocation[0]).toFloat()
        val top = (targetLocation[1] - selfLocation[1]).toFloat()
        return RectF(left, top, left + target.width, top + target.height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (highlightEnabled) {
            // Without an offscreen layer, CLEAR would also erase the container drawn below, not
            // just the dim colour.
            val saved = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawColor(MASK_COLOR)
            highlightRect?.let {
                val hole = RectF(
                    it.left - highlightPadding, it.top - highlightPadding,
                    it.right + highlightPadding, it.bottom + highlightPadding
                )
                // The hole is 4 dp larger on each side with 8 dp corners: at density 2, a 100×40
                // px target gets a 116×56 px hole.
                canvas.drawRoundRect(hole, highlightRadius, highlightRadius, clearPaint)
            }
            canvas.restoreToCount(saved)
        }
        // Children are drawn after the mask, so the tip sits on top and is not dimmed.
        super.dispatchDraw(canvas)
    }

    companion object {
        private val MASK_COLOR = Color.parseColor("#99000000")
    }
}
