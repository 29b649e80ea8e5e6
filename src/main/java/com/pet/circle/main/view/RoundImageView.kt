package com.pet.circle.main.view

import android.content.Context
import android.util.AttributeSet
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The circle's picture cell: an image view with rounded corners (riv_corner_radius in the layout).
 */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RoundedImageView(context, attrs)
