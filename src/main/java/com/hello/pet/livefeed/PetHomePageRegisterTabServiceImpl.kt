/*
 * Sets up the pet home tab in two calls. registerTabBasicInfo registers the tab's look under the
 * tag petHome. registerPageTab then finds the tab by that tag and attaches its callbacks, so it
 * relies on registerTabBasicInfo having run first. Selecting the tab switches the content to
 * PetHomeBaseFragment.
 */
package com.hello.pet.livefeed

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.cytavel.bundlelibrary.util.FragmentManagementUtil
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.middleware.tablibrary.manager.data.RegisterData
import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData
import com.cytavel.middleware.tablibrary.register.AbstractTabRegisterCallback
import com.cytavel.routerprotocol.service.homepage.IHomePageRegisterTabService
import com.hello.pet.R

/**
 * Registers the "petHome" bottom tab (index 0) that hosts the pet home feed, PetHomeBaseFragment.
 */
class PetHomePageRegisterTabServiceImpl : IHomePageRegisterTabService {

    override fun registerTabBasicInfo(context: Context?) {
        // With no context, nothing is registered.
        context ?: return
        // The selected and normal items differ only in colour and icon; both share the title 首页
        // and text size 10.
        fun item(color: Int, icon: Int) = RegisterItemData().apply {
            // The colour is resolved without a theme.
            setTextColor(ResourcesCompat.getColor(context.resources, color, null))
            setTitle("首页")
            setTextSize(10)
            setIconRes(icon)
        }
        RegisterManager.getInstance().register(RegisterData().apply {
            setIndex(0)
            setTag("petHome")
            setSelectItem(item(R.color.pet_home_tab_select_color, R.drawable.pet_home_tab_select_icon))
            setNormalItem(item(R.color.pet_home_tab_unselect_color, R.drawable.pet_home_tab_unselect_icon))
        })
    }

    override fun registerPageTab(context: Context?) {
        val manager = RegisterManager.getInstance()
        // Each callback looks the tab up again, so it returns whatever registerData holds at that
        // moment.
        manager.findTab("petHome").setRegisterCallback(object : AbstractTabRegisterCallback() {
            override fun checkUnselectStatus(context: Context, position: Int): RegisterItemData? =
                manager.findTab("petHome").registerData?.normalItem

            override fun checkSelectStatus(context: Context, position: Int): RegisterItemData? {
                if (context is FragmentActivity) {
                    // The fragment switch happens only when the context is a FragmentActivity, but
                    // the selected item is returned either way.
                    FragmentManagementUtil.switchFragment(context, context.supportFragmentManager, position, PetHomeBaseFragment::class.java, false)
                }
                return manager.findTab("petHome").registerData?.selectItem
            }

            // Returns null for a second tap on the selected tab, so no item is given for it.
            override fun checkDoubleSelectStatus(context: Context, position: Int): RegisterItemData? = null
        })
    }
}
