// Stand-in for the company's Lottie view wrapper, which swallows animation loading failures.
package com.cytavel.userbundle.widget

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class SafeLottieAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LottieAnimationView(context, attrs) {
    init {
        setFailureListener { }
    }
}
