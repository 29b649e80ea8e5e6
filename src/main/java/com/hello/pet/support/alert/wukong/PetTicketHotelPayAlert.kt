package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.wukong.model.RechargeProductionItem

/**
 * Recharge alert shown when the user has too few love coins to feed. params: "productions", the
 * items (RechargeProductionItem maps: the share item, then the price items, the one marked
 * selected chosen at first); with "showSupport" "1", a cat house waiting for support
 * ("catHouseName", "text"). The share item sends "feed.share". The card pays and sends
 * "pay.success" once paid; no payment is served here, so paying answers unpaid and the alert
 * stays open.
 */
class PetTicketHotelPayAlert(activity: Activity?, params: HashMap<String, Any?>) : AbstractWuKongAlert() {

    private var selected: Map<*, *>? = null

    init {
        initLoader(activity, PetAlertPreload.liveFeedTicketHotelPay, params)
    }

    override fun onCreatePlainView(activity: Activity): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.pet_alert_recharge, null)
        if (paramText("showSupport") == "1") {
            showText(
                view.findViewById(R.id.pet_alert_detail),
                activity.getString(R.string.pet_alert_recharge_support, paramText("catHouseName"), paramText("text"))
            )
        }
        val group = view.findViewById<RadioGroup>(R.id.pet_alert_products)
        val shareView = view.findViewById<TextView>(R.id.pet_alert_secondary)
        val productions = alertParams["productions"] as? List<*> ?: emptyList<Any>()
        productions.forEach { production ->
            val item = production as? Map<*, *> ?: return@forEach
            val num = item[RechargeProductionItem.KEY_NUM]?.toString() ?: ""
            if (item[RechargeProductionItem.KEY_SHARE] == 1) {
                shareView.text = activity.getString(R.string.pet_alert_recharge_share_item, num)
                shareView.visibility = View.VISIBLE
                shareView.setOnClickListener { fireAction("feed.share") }
                return@forEach
            }
            val button = RadioButton(activity)
            button.id = View.generateViewId()
            button.text = activity.getString(R.string.pet_alert_recharge_item, num, item[RechargeProductionItem.KEY_PRICE]?.toString() ?: "")
            button.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selected = item
                }
            }
            group.addView(button)
            if (item[RechargeProductionItem.KEY_SELECTED] == 1) {
                group.check(button.id)
            }
        }
        view.findViewById<View>(R.id.pet_alert_primary).setOnClickListener {
            if (selected != null) {
                Toast.makeText(activity, R.string.pet_alert_pay_unavailable, Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<View>(R.id.pet_alert_close).setOnClickListener { cancel() }
        return view
    }
}
