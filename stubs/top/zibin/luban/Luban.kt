// Stand-in for Luban (not served): compresses an image off the main thread, scaling it down by
// powers of two until its long side is at most 1280 px, and writes it as a JPEG (quality 60) into
// the target folder; the listener hears back on the main thread. Named as the callers call it:
// a(context) builder, a(path) source, b(dir) target folder, a(listener), a() launch.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {

    private var path: String? = null
    private var dir: String? = null
    private var listener: OnCompressListener? = null

    fun a(path: String?): Luban = apply { this.path = path }

    fun b(dir: String?): Luban = apply { this.dir = dir }

    fun a(listener: OnCompressListener): Luban = apply { this.listener = listener }

    fun a() {
        val main = Handler(Looper.getMainLooper())
        main.post { listener?.a() }
        Thread {
            val result = runCatching { compress() }
            main.post {
                result.onSuccess { listener?.a(0, it) }.onFailure { listener?.a(1, it) }
            }
        }.start()
    }

    private fun compress(): File {
        val source = path ?: throw IllegalArgumentException("no image")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(source, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: $source")
        val folder = File(dir ?: context.cacheDir.absolutePath).apply { mkdirs() }
        val out = File(folder, "luban_" + System.nanoTime() + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    companion object {
        const val MAX_SIDE = 1280

        @JvmStatic
        fun a(context: Context): Luban = Luban(context)
    }
}
