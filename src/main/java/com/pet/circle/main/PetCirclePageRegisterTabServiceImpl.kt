/*
 * Registers the pet-circle bottom tab with the tab manager: first its title, icons and colours,
 * then callbacks that hide, switch to or refresh its fragment as the user taps. The callbacks look
 * the tab up by the tag petCircle and dereference its stored items, so the basic info must be
 * registered before any callback runs. Selecting the tab also restyles the status bar, and while
 * any land service is active, select and reselect taps do nothing and return null.
 */
package com.pet.circle.main

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar
import com.hello.pet.R
import com.hello.pet.support.service.land.PetConfigService
import com.cytavel.bundlelibrary.config.MainBottomTabConfig
import com.cytavel.bundlelibrary.util.FragmentManagementUtil
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.middleware.tablibrary.manager.data.RegisterData
import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData
import com.cytavel.middleware.tablibrary.register.AbstractTabRegisterCallback
import com.cytavel.routerprotocol.service.homepage.IHomePageRegisterTabService
import com.pet.circle.main.fragment.PetCircleTabFragment

/**
 * The host calls both public methods with a possibly null context, and each one does nothing when
 * it is null.
 */
class PetCirclePageRegisterTabServiceImpl : IHomePageRegisterTabService {


    /**
     * 初始化导航栏
     */
    private fun initNavigation(context: Activity) {
        // Exceptions from the status bar library are printed and swallowed, so a styling failure
        // does not stop the tab switch.
        try {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImmersionBar.with(context)
                    .statusBarColor(R.color.pet_circle_white)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
            } else {
                ImmersionBar.with(context)
                    .statusBarColor(R.color.pet_circle_white)
                    .fitsSystemWindows(true)
            }).init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the callbacks for the tab that hosts PetCircleTabFragment and attaches them to the
     * tab tagged petCircle.
     */
    private fun registerCircleTab() {
        val tabRegisterCallback = object : AbstractTabRegisterCallback() {
            // Hides the fragment found by its canonical class name and returns the unselected
            // style; the double !! throws if the tab's basic info was never registered.
            override fun checkUnselectStatus(context: Context, index: Int): RegisterItemData {
                if (context is FragmentActivity) {
                    FragmentManagementUtil.hideFragment(
                        context.supportFragmentManager, PetCircleTabFragment::class.java.canonicalName
                    )
                }
                return RegisterManager.getInstance().findTab("petCircle").registerData!!.normalItem!!
            }

            override fun checkSelectStatus(context: Context, index: Int): RegisterItemData? {
                // Comparing with true treats a null answer as inactive; while a land service is
                // active the tap is ignored and null is returned.
                if (PetConfigService.isAnyLandServiceActive() == true) {
                    return null
                }
                if (context is FragmentActivity) {
                    // Switches the container to PetCircleTabFragment for this tab index, then
                    // restyles the status bar for this page.
                    FragmentManagementUtil.switchFragment(
                        context,
                        context.supportFragmentManager,
                        index,
                        PetCircleTabFragment::class.java,
                        false
                    )

                    // 状态栏设置
                    initNavigation(context)
                }
                return RegisterManager.getInstance().findTab("petCircle").registerData!!.selectItem!!
            }

            override fun checkDoubleSelectStatus(context: Context, index: Int): RegisterItemData? {
                if (PetConfigService.isAnyLandServiceActive() == true) {
                    return null
                }
                if (context is FragmentActivity) {
                    // The refresh runs only when the fragment found under that name really is a
                    // PetCircleTabFragment; otherwise the reselect does nothing.
                    val fragment = FragmentManagementUtil.findFragment(
                        context.supportFragmentManager, PetCircleTabFragment::class.java.canonicalName
                    )
                    if (fragment is PetCircleTabFragment) {
                        fragment.refreshCurrentFragment()
                    }
                }
                return null
            }
        }
        RegisterManager.getInstance().findTab("petCircle").setRegisterCallback(tabRegisterCallback)
    }

    /**
     * Same flow as registerCircleTab but for PetCircleFragment, whose reselect scrolls to the top
     * or refreshes; it attaches to the same petCircle tag.
     */
    private fun registerHomeTab() {
        val tabRegisterCallback = object : AbstractTabRegisterCallback() {
            override fun checkUnselectStatus(context: Context, index: Int): RegisterItemData {
                if (context is FragmentActivity) {
                    FragmentManagementUtil.hideFragment(
                        context.supportFragmentManager, PetCircleFragment::class.java.canonicalName
                    )
                }
                return RegisterManager.getInstance().findTab("petCircle").registerData!!.normalItem!!
            }

            override fun checkSelectStatus(context: Context, index: Int): RegisterItemData? {
                if (PetConfigService.isAnyLandServiceActive() == true) {
                    return null
                }
                if (context is FragmentActivity) {
                    FragmentManagementUtil.switchFragment(
                        context,
                        context.supportFragmentManager,
                        index,
                        PetCircleFragment::class.java,
                        false
                    )

                    // 状态栏设置
                    initNavigation(context)
                }
                return RegisterManager.getInstance().findTab("petCircle").registerData!!.selectItem!!
            }

            override fun checkDoubleSelectStatus(context: Context, index: Int): RegisterItemData? {
                if (PetConfigService.isAnyLandServiceActive() == true) {
                    return null
                }
                if (context is FragmentActivity) {
                    val fragment = FragmentManagementUtil.findFragment(
                        context.supportFragmentManager, PetCircleFragment::class.java.canonicalName
                    )
                    if (fragment is PetCircleFragment) {
                        fragment.scrollToTopOrRefresh()
                    }
                }
                return null
            }
        }
        RegisterManager.getInstance().findTab("petCircle").setRegisterCallback(tabRegisterCallback)

    }

    /**
     * Builds the normal and selected entries, which differ only in text colour and icon, and
     * registers them under the given index and tag.
     */
    private fun registerTabBasicInfo(
        context: Context, title: String, unSelectResId: Int, selectResId: Int, index: Int, tag: String
    ) {
        val registerData = RegisterData()
        val resources = context.resources
        val bottomTapInfo = RegisterItemData()
        bottomTapInfo.setTextColor(
            ResourcesCompat.getColor(
                resources, R.color.circle_tab_unselect_color, null
            )
        )
        bottomTapInfo.setTitle(title)
        bottomTapInfo.setTextSize(10)
        bottomTapInfo.setIconRes(unSelectResId)
        val bottomTapInfoSelect = RegisterItemData()
        bottomTapInfoSelect.setTextColor(
            ResourcesCompat.getColor(
                resources, R.color.circle_tab_select_color, null
            )
        )
        bottomTapInfoSelect.setTitle(title)
        bottomTapInfoSelect.setTextSize(10)
        bottomTapInfoSelect.setIconRes(selectResId)
        registerData.setIndex(index)
        registerData.setTag(tag)
        registerData.setSelectItem(bottomTapInfoSelect)
        registerData.setNormalItem(bottomTapInfo)
        if (MainBottomTabConfig.f == tag) {
        }
        RegisterManager.getInstance().register(registerData)
    }


    /**
     * Only the circle-tab callbacks are installed here; any exception is printed and not passed
     * back to the host.
     */
    override fun registerPageTab(context: Context?) {
        context?.let {
            try {
                registerCircleTab()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Places the tab at index 1 under the tag petCircle, the same tag every callback in this class
     * looks up.
     */
    override fun registerTabBasicInfo(context: Context?) {
        context?.let {
            registerTabBasicInfo(
                it,
                "猫友圈",
                R.drawable.pet_circle_unselect_icon,
                R.drawable.pet_circle_select_icon,
                1,
                "petCircle"
            )
        }
    }
}
