// Stand-in for Luban (not served): its compression callbacks under the names the callers use:
// a() start, a(code, file) success, a(code, error) failure.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun a()
    fun a(code: Int, file: File?)
    fun a(code: Int, e: Throwable?)
}
