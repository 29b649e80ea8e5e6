package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.hello.pet.R
import com.hello.pet.support.alert.IPetAlert
import com.hello.pet.support.alert.IPetAlertCallback
import com.hello.pet.support.alert.PetAlertPreload
import com.cytavel.publicbundle.logger.Logger
import java.lang.ref.WeakReference

/**
 * Base of the pet module's "wukong" alerts. In the product each alert is a MagicCube card loaded
 * from the page URL its key maps to (PetAlertPreload), and the card calls back through
 * onCallFromJS. The MagicCube here renders nothing, so each alert shows its own plain views
 * (onCreatePlainView) in a dialog, and its buttons call onCallFromJS the way the card would.
 *
 * Nothing touches views until show, so an alert may be built off the main thread; show, dismiss
 * and the callbacks run on the main thread.
 */
abstract class AbstractWuKongAlert : IPetAlert {

    /**
     * The window the alert shows in: the card's insert in the product, here the dialog holding
     * the plain views. Null until waitAlertReady has built it, and null after that when the alert
     * has no plain views.
     */
    protected var wkInsert: Dialog? = null

    private var hostRef: WeakReference<Activity>? = null
    private var alertCallback: IPetAlertCallback? = null

    /** The data the alert shows, as handed to initLoader. */
    protected var alertParams: Map<String, Any?> = emptyMap()
        private set

    /** The card's page URL for the alert's key, or null when the preload has none (yet). */
    var pageUrl: String? = null
        private set

    /** Where the alert sits on the screen: centre unless an alert says otherwise. */
    protected open fun showGravity(): Int {
        return Gravity.CENTER
    }

    /** The preload that maps this alert's key to its page URL. */
    protected open fun preload(): PetAlertPreload {
        return PetAlertPreload.getInstance()
    }

    /**
     * The alert's own views, bound to alertParams, or null for an alert that has only its card.
     * Called once, on the main thread, when the alert is first shown.
     */
    protected open fun onCreatePlainView(activity: Activity): View? {
        return null
    }

    /**
     * Keeps the activity (weakly), the data and the page URL of key. Call it from the constructor.
     */
    protected fun initLoader(activity: Activity?, key: String, params: Map<String, Any?>) {
        hostRef = if (activity == null) null else WeakReference(activity)
        alertParams = params
        pageUrl = preload().getUrl(key)
        Logger.log(TAG, "alert $key url = $pageUrl")
    }

    /**
     * Answers true once the alert can be shown: its activity is alive and its window is built
     * (built here on first use). Answers false when the activity is gone, or when the alert has
     * no plain views, as an insert whose card did not load would.
     */
    protected fun waitAlertReady(block: (Boolean) -> Unit) {
        val activity = hostActivity()
        if (activity == null) {
            block(false)
            return
        }
        if (wkInsert == null) {
            wkInsert = buildWindow(activity)
        }
        block(wkInsert != null)
    }

    /** The activity the alert shows over, or null when it is gone or finishing. */
    protected fun hostActivity(): Activity? {
        val activity = hostRef?.get() ?: return null
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }
        return activity
    }

    fun onAlertClickCallback(callback: IPetAlertCallback?) {
        alertCallback = callback
    }

    override fun show() {
        waitAlertReady {
            if (it) {
                wkInsert?.show()
            }
        }
    }

    override fun dismiss() {
        val insert = wkInsert ?: return
        if (insert.isShowing) {
            insert.dismiss()
        }
    }

    /**
     * A call from the alert's content. A call naming an action under "action" goes to the
     * callback with the whole call as its data.
     */
    open fun onCallFromJS(params: Map<String, Any>) {
        val action = params[KEY_ACTION] as? String ?: return
        Logger.log(TAG, "alert action = $action")
        alertCallback?.onAction(action, params)
    }

    /** Makes the call the card makes for action, with data beside the action. */
    protected fun fireAction(action: String, data: Map<String, Any> = emptyMap()) {
        val params = HashMap<String, Any>(data)
        params[KEY_ACTION] = action
        onCallFromJS(params)
    }

    /** Closes the alert as the user does: the callback is told "wukong.dismiss". */
    protected fun cancel() {
        wkInsert?.cancel()
    }

    /** The value under key as text, "" when missing. */
    protected fun paramText(key: String): String {
        return alertParams[key]?.toString() ?: ""
    }

    /**
     * The common plain alert (pet_alert_common): a title, a message and a detail line, each hidden
     * when empty; a primary button, a secondary one shown only with a text; a close button that
     * cancels.
     */
    protected fun commonView(
        activity: Activity,
        title: String,
        message: String,
        detail: String,
        primary: String,
        onPrimary: () -> Unit,
        secondary: String? = null,
        onSecondary: (() -> Unit)? = null
    ): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.pet_alert_common, null)
        showText(view.findViewById(R.id.pet_alert_title), title)
        showText(view.findViewById(R.id.pet_alert_message), message)
        showText(view.findViewById(R.id.pet_alert_detail), detail)
        val primaryView = view.findViewById<TextView>(R.id.pet_alert_primary)
        primaryView.text = primary
        primaryView.setOnClickListener { onPrimary() }
        val secondaryView = view.findViewById<TextView>(R.id.pet_alert_secondary)
        if (secondary.isNullOrEmpty()) {
            secondaryView.visibility = View.GONE
        } else {
            secondaryView.text = secondary
            secondaryView.setOnClickListener { onSecondary?.invoke() }
        }
        view.findViewById<View>(R.id.pet_alert_close).setOnClickListener { cancel() }
        return view
    }

    /** Shows text in view, or hides view when text is empty. */
    protected fun showText(view: TextView, text: String) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun buildWindow(activity: Activity): Dialog? {
        val content = onCreatePlainView(activity) ?: return null
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content)
        dialog.setCanceledOnTouchOutside(true)
        // Back, a touch outside and the alert's close button cancel; dismiss from code does not.
        dialog.setOnCancelListener {
            fireAction(ACTION_DISMISS)
        }
        val gravity = showGravity()
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(gravity)
            val screenWidth = activity.resources.displayMetrics.widthPixels
            val width = if (gravity == Gravity.BOTTOM) ViewGroup.LayoutParams.MATCH_PARENT else screenWidth * 4 / 5
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    companion object {
        const val TAG = "alert"
        const val KEY_ACTION = "action"

        /** Sent when the user closes an alert. */
        const val ACTION_DISMISS = "wukong.dismiss"
    }
}
