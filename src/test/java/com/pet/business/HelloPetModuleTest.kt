/*
 * Robolectric tests for the pet module's start-up. They cover the environment tag taken from the
 * initialize bundle, the URL maps that the two alert preloads fill from assets or from cloud
 * config, the user-relation data service following login and logout, and router paths opening
 * screens. The environment, the preloads and the config center are all reached through getInstance
 * or static calls, so their values carry from one test to the next. For that reason setUp resets
 * Backend before every test, and the test that writes cloud config clears it again. Asynchronous
 * loads are awaited with the local waitFor polling helper.
 */
package com.pet.business

import android.app.Application
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cytavel.backend.Backend
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.service.account.LoginStandInActivity
import com.cytavel.router.HelloRouter
import com.hello.pet.example.HomeActivity
import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.PetLandAlertPreload
import com.hello.pet.support.servicemanager.PetServiceManager
import com.hello.pet.support.share.PetSharePreload
import com.pet.business.environment.server.PetComponent
import com.pet.virtual.main.service.IPetUserRelativeDataService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelloPetModuleTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Puts Backend back to its reset state before each test, so backend data from one test
        // does not carry into the next.
        Backend.reset()
    }

    /**
     * Polls condition every 20 ms until it holds or 5000 ms have passed, then asserts it once
     * more. A condition true on the first call returns at once without sleeping; one still false
     * after about 5 s fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun initializeWithoutEnvTagUsesProAndFillsBothUrlMapsFromTheAssets() {
        // The example application has already initialized the module with no bundle.
        assertEquals("pro", PetComponent.getEnvironment())
        assertEquals("pro", PetSharePreload.getInstance().environment)
        // The URL maps fill asynchronously, so each preload is polled until its key resolves
        // instead of being read at once.
        waitFor { PetAlertPreload.getInstance().getUrl(PetAlertPreload.feedAlert) != null }
        waitFor { PetLandAlertPreload.getInstance().getUrl(PetLandAlertPreload.landingFeed) != null }
        val feedUrl = PetAlertPreload.getInstance().getUrl(PetAlertPreload.feedAlert)!!
        // Each URL loaded from the assets must also appear in MagicCube's preloaded set.
        assertTrue(MagicCube.preloadedUrls.contains(feedUrl))
        assertTrue(MagicCube.preloadedUrls.contains(PetLandAlertPreload.getInstance().getUrl(PetLandAlertPreload.landingFeed)))
        // The two preloads keep separate maps: the feed alert key resolves in PetAlertPreload but
        // gives null in PetLandAlertPreload.
        assertNull(PetLandAlertPreload.getInstance().getUrl(PetAlertPreload.feedAlert))
    }

    @Test
    fun initializeWithEnvTagSetsEnvironmentAndShareDomain() {
        // Initializing again with an envTag of "uat" replaces the "pro" default for both
        // PetComponent and the share preload, and the share preload's domainFormat config then
        // contains the tag.
        HelloPetModule().initialize(app, Bundle().apply { putString("envTag", "uat") })
        assertEquals("uat", PetComponent.getEnvironment())
        assertEquals("uat", PetSharePreload.getInstance().environment)
        assertTrue(PetSharePreload.getInstance().getConfig("domainFormat").contains("uat"))
    }

    @Test
    fun cloudConfigWinsOverTheAsset() {
        // The "live" config's value under "pet_wukong_links_1.1.0" is JSON that maps alert keys to
        // URLs. A fresh PetAlertPreload must take it over its asset, and a key absent from it
        // (feedSuccAlert) stays null.
        ConfigCenterManager.getInstance().getConfig("live").put("pet_wukong_links_1.1.0", """{"feed_alert":"https://cloud.example/feed"}""")
        val preload = PetAlertPreload()
        preload.init(app)
        waitFor { preload.getUrl(PetAlertPreload.feedAlert) != null }
        assertEquals("https://cloud.example/feed", preload.getUrl(PetAlertPreload.feedAlert))
        assertNull(preload.getUrl(PetAlertPreload.feedSuccAlert))
        // Cleared so that preloads in later tests do not read this cloud map.
        ConfigCenterManager.getInstance().getConfig("live").clear()
    }

    @Test
    fun userRelationServiceIsRegisteredAndFollowsLoginAndLogout() {
        // Looked up by its string key and cast, so the test fails here if another type is
        // registered under that key.
        val service = PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService
        AccountServiceStandIn.login(app, "20001")
        assertEquals("20001", service.getCurrentUserId())
        // Logout is sent through the router's IAccountService, and afterwards the service reports
        // an empty id.
        HelloRouter.getService(IAccountService::class.java)!!.notifyLogout()
        assertEquals("", service.getCurrentUserId())
    }

    @Test
    fun routePathOpensItsDeclaredScreenAndAnUndeclaredOneNothing() {
        // An unknown path passed to navigate must start no activity.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        HelloRouter.navigate(home.get(), "/no/such/page")
        assertNull(shadowOf(app).nextStartedActivity)
        // A HomeActivity built while the hellopet.route property is set routes to that path. The
        // finally block clears the property even if the build throws, so later activities are not
        // routed.
        System.setProperty("hellopet.route", "/user/login")
        val routed = try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
        } finally {
            System.clearProperty("hellopet.route")
        }
        // Idling the main looper lets the posted navigation run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginStandInActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the feed tab's onboarding block holds the land lock until its home goes
        listOf(home, routed).forEach { it.pause().stop().destroy() }
    }
}
