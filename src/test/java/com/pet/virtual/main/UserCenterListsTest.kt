package com.pet.virtual.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.Accounts
import com.cytavel.backend.Backend
import com.cytavel.backend.FeedPosts
import com.cytavel.backend.Mine
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.pet.virtual.main.widget.PetFocusFansRecommendView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserCenterListsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        AccountServiceStandIn.login(app, "10001")
    }

    @After
    fun tearDown() = AccountServiceStandIn.reset()

    private fun open(path: String): FragmentActivity =
        Robolectric.buildActivity(PetFocusFansActivity::class.java, HelloRouter.intentOf(app, path)).setup().get()

    private fun texts(list: LinearLayout, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun ownEmptyFollowListRecommendsUsersAndSwitchesBatch() {
        (2..8).forEach { Accounts.user("1000$it") }
        val activity = open("/pet/followList?userId=10001")
        val list = activity.findViewById<RecyclerView>(R.id.tab_follow_recyclerview)
        waitFor { list.adapter?.itemCount == 2 && list.childCount == 2 }
        assertEquals("你还没有关注任何人，看看推荐的猫友吧", list.getChildAt(0).findViewById<TextView>(R.id.tv_focus_empty).text)
        val recommend = list.getChildAt(1) as PetFocusFansRecommendView
        val rows = recommend.findViewById<LinearLayout>(R.id.recommend_content_list)
        assertEquals((2..6).map { "用户1000$it" }, texts(rows, R.id.tv_focus_name))

        // "换一批" asks for the next page, then wraps to the first
        recommend.findViewById<View>(R.id.recommend_switch_button).performClick()
        waitFor { rows.childCount == 2 }
        assertEquals(listOf("用户10007", "用户10008"), texts(rows, R.id.tv_focus_name))
        recommend.findViewById<View>(R.id.recommend_switch_button).performClick()
        waitFor { rows.childCount == 5 }

        // following a recommended user
        val button = rows.getChildAt(0).findViewById<TextView>(R.id.tv_focus_button)
        assertEquals("关注", button.text)
        button.performClick()
        waitFor { button.text == "已关注" }
        assertEquals(setOf("10002"), FeedPosts.follows["10001"])
    }

    @Test
    fun fansListOfAnotherUserFromTheRoute() {
        Mine.follow("10003", "10002")
        Mine.follow("10001", "10002")
        val activity = open("/pet/fansList?userId=10002")
        val list = activity.findViewById<RecyclerView>(R.id.tab_fans_recyclerview)
        waitFor { list.childCount == 2 }
        val rows = (0..1).associateBy { list.getChildAt(it).findViewById<TextView>(R.id.tv_focus_name).text.toString() }
        assertEquals(setOf("用户10003", "用户10001"), rows.keys)
        // no follow button on one's own row
        assertEquals(View.GONE, list.getChildAt(rows.getValue("用户10001")).findViewById<View>(R.id.tv_focus_button).visibility)

        // someone else's empty list: the prompt only, no recommendations
        val empty = open("/pet/fansList?userId=10003").findViewById<RecyclerView>(R.id.tab_fans_recyclerview)
        waitFor { empty.childCount == 1 }
        assertEquals("TA还没有粉丝", empty.getChildAt(0).findViewById<TextView>(R.id.tv_focus_empty).text)
    }
}
