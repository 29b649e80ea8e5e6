package com.hello.pet.livefeed.widget.highlight

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.hello.pet.livefeed.widget.highlight.parameter.HighlightParameter

/**
 * A guide over a container: a full-size mask view added on top of the container's children, with
 * a tips view placed next to the highlighted view. With highlighting enabled the mask dims the
 * container and leaves a clear hole over the highlighted view; disabled, the mask is clear and
 * only the tip shows. A tap on the mask outside the tip calls the mask callback and dismisses the
 * guide. With back interception the mask takes focus and the back key dismisses the guide.
 */
class HighlightPro private constructor(private val container: ViewGroup?) {

    private var parameterProvider: (() -> HighlightParameter)? = null
    private var highlightEnabled = true
    private var interceptBack = true
    private var maskClickCallback: ((View) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null
    private var maskView: HighlightMaskView? = null

    companion object {
        /** The container should be a FrameLayout-like view, since the mask fills it. */
        @JvmStatic
        fun with(container: ViewGroup?): HighlightPro {
            return HighlightPro(container)
        }
    }

    /** Called on [show], so the parameter is built when the guide appears. */
    fun setHighlightParameter(provider: () -> HighlightParameter): HighlightPro {
        parameterProvider = provider
        return this
    }

    fun enableHighlight(enable: Boolean): HighlightPro {
        highlightEnabled = enable
        return this
    }

    fun interceptBackPressed(intercept: Boolean): HighlightPro {
        interceptBack = intercept
        return this
    }

    fun setOnMaskViewClickCallback(callback: (View) -> Unit): HighlightPro {
        maskClickCallback = callback
        return this
    }

    /** Called once each time a shown guide is dismissed. */
    fun setOnDismissCallback(callback: () -> Unit): HighlightPro {
        dismissCallback = callback
        return this
    }

    val isShowing: Boolean
        get() = maskView != null

    /** Does nothing without a container or while already showing. */
    fun show() {
        val root = container ?: return
        if (maskView != null) return
        val parameter = parameterProvider?.invoke() ?: HighlightParameter.Builder().build()
        val mask = HighlightMaskView(root.context, parameter, highlightEnabled)
        mask.setOnClickListener { view ->
            maskClickCallback?.invoke(view)
            dismiss()
        }
        if (interceptBack) {
            mask.isFocusableInTouchMode = true
            mask.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        dismiss()
                    }
                    true
                } else {
                    false
                }
            }
        }
        root.addView(
            mask,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        if (interceptBack) {
            mask.requestFocus()
        }
        maskView = mask
    }

    /** Removes the guide; does nothing when it is not showing. */
    fun dismiss() {
        val mask = maskView ?: return
        maskView = null
        (mask.parent as? ViewGroup)?.removeView(mask)
        dismissCallback?.invoke()
    }
}
