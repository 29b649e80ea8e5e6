// Stand-in for the company's crop library: the crop screen, cutting the centred square without a
// user's hand.
package com.cheyaoshi.cropimage

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output = intent.getParcelableExtra<Uri>(EXTRA_OUTPUT)
        val ok = runCatching {
            val bitmap = contentResolver.openInputStream(intent.data!!)!!.use { BitmapFactory.decodeStream(it) }!!
            val side = minOf(bitmap.width, bitmap.height)
            val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
            contentResolver.openOutputStream(output!!)!!.use { square.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.isSuccess
        setResult(if (ok) RESULT_OK else RESULT_CANCELED, intent.putExtra(EXTRA_OUTPUT, output))
        finish()
    }

    companion object {
        const val EXTRA_OUTPUT = "output"
    }
}
