// Stand-in for the host's bottom tab bar service: the example home sets the current tab; badges
// are kept per tab name (0 clears one).
package com.cytavel.platform.service.bottomtab

class BottomTabServiceStandIn : IBottomTabService {

    override fun showMsgNumberByTag(tag: String, number: Int, style: BottomDotStyle) {
        if (number > 0) badges[tag] = number else badges.remove(tag)
        listener?.invoke()
    }

    override fun getCurrentTab(): String? = Companion.currentTab

    companion object {
        @JvmField var currentTab: String? = null
        @JvmField val badges = HashMap<String, Int>()
        /** Called when a badge changes, so the host's bar can redraw. */
        @JvmField var listener: (() -> Unit)? = null
    }
}
