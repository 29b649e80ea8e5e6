package com.pet.virtual.main.widget

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * A card background with rounded corners. The shadow colour, blur and offsets are kept for a
 * renderer that draws shadows; here the card keeps its own elevation.
 */
object ShadowDrawable {

    fun setShadowDrawable(view: View?, bgColor: Int, radius: Int, shadowColor: Int, shadowRadius: Int, offsetX: Int, offsetY: Int) {
        view ?: return
        view.background = GradientDrawable().apply {
            setColor(bgColor)
            cornerRadius = radius.toFloat()
        }
    }
}
