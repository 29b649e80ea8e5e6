// Stand-in for the company's crop library: start() opens CropImageActivity for request 6709,
// which cuts the image to its centred square, writes it to the output URI and answers RESULT_OK.
package com.cheyaoshi.cropimage

import android.app.Activity
import android.content.Intent
import android.net.Uri

class Crop private constructor() {
    private var source: Uri? = null
    private var output: Uri? = null

    fun with(source: Uri?): Crop = apply { this.source = source }

    fun output(output: Uri?): Crop = apply { this.output = output }

    fun start(activity: Activity) {
        val intent = Intent(activity, CropImageActivity::class.java).setData(source).putExtra(CropImageActivity.EXTRA_OUTPUT, output)
        activity.startActivityForResult(intent, REQUEST_CROP)
    }

    companion object {
        const val REQUEST_CROP = 6709

        @JvmStatic
        fun getInstance(): Crop = Crop()
    }
}
