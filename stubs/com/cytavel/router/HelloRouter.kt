// Stand-in for the host's router: a route path starts the activity whose intent filter in the
// manifest declares it (scheme hellopet, host router, that path; a query rides along in the data
// URI), and services are read with java.util.ServiceLoader from META-INF/services.
package com.cytavel.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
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

    @JvmStatic
    fun open(context: Context?, path: String) = navigate(context, path)

    @JvmStatic
    fun <T> getService(type: Class<T>): T? = getServices(type).firstOrNull()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getServices(type: Class<T>): List<T> =
        services.getOrPut(type) { ServiceLoader.load(type, type.classLoader).toList() as List<Any> } as List<T>
}
