// Stand-in for the host's router: a route path starts the activity whose intent filter in the
// manifest declares it (scheme hellopet, host router, that path; a query rides along in the data
// URI), and services are read with java.util.ServiceLoader from META-INF/services.
package com.cytavel.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.cytavel.publicbundle.logger.Logger
import java.util.ServiceLoader

object HelloRouter {

    private val services = HashMap<Class<*>, List<Any>>()

    /** Every path asked for, oldest first, whether or not a screen is declared for it. */
    @JvmField
    val requestedPaths = mutableListOf<String>()

    @JvmStatic
    fun intentOf(context: Context, path: String): Intent? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hellopet://router$path")).setPackage(context.packageName)
        val info = context.packageManager.resolveActivity(intent, 0) ?: return null
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
    }

    /** A route path, as navigate takes it. */
    @JvmStatic
    fun navigatePath(context: Context?, path: String?) = navigate(context, path)

    @JvmStatic
    fun navigate(context: Context?, path: String?) {
        context ?: return
        path ?: return
        requestedPaths.add(path)
        val intent = intentOf(context, path)
        if (intent == null) {
            Logger.log("HelloRouter", "no screen declared for $path")
            return
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A route request with extras: each extra goes both into the intent and into the data URI's query. */
    @JvmStatic
    fun build(context: Context, path: String): Request = Request(context, path)

    @JvmStatic
    fun open(context: Context?, path: String) = navigate(context, path)

    @JvmStatic
    fun <T> getService(type: Class<T>): T? = getServices(type).firstOrNull()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getServices(type: Class<T>): List<T> =
        services.getOrPut(type) { ServiceLoader.load(type, type.classLoader).toList() as List<Any> } as List<T>

    /** Forgets the service instances made so far, as a fresh host process would. */
    @JvmStatic
    @Synchronized
    fun reset() = services.clear()

    class Request(private val context: Context, private val path: String) {
        private val extras = Bundle()

        fun putExtra(key: String, value: String?): Request = apply { extras.putString(key, value) }

        fun putExtras(bundle: Bundle?): Request = apply { bundle?.let { extras.putAll(it) } }

        fun start() {
            val uri = Uri.parse(path).buildUpon()
            extras.keySet().forEach { key -> extras.get(key)?.let { uri.appendQueryParameter(key, it.toString()) } }
            requestedPaths.add(path)
            val intent = intentOf(context, uri.build().toString())
            if (intent == null) {
                Logger.log("HelloRouter", "no screen declared for $path")
                return
            }
            intent.putExtras(extras)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
