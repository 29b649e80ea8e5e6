/*
 * Turns recommended user records into maps of strings and bundles them with the current user's id.
 * It then renders them, through a style URL looked up under a fixed key, into the layout inside
 * the no-follow view.
 */
package com.pet.circle.main

import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload
import com.cytavel.magiccube.widget.MagicBoxLayout
import com.cytavel.publicbundle.logger.Logger
import com.pet.circle.main.entity.Record
import com.pet.circle.main.utils.PetCircleUtils

internal suspend fun PetCircleFragment.loadRecommendList(list: List<Record>) {
    val recordList = mutableListOf<Map<String, String>>()
    // Each field goes through toString, so a null field would reach the layout as the text null
    // rather than being left out.
    list.forEach {
        recordList.add(
            mapOf(
                "userId" to it.userId.toString(),
                "avatar" to it.avatar.toString(),
                "nickname" to it.nickname.toString(),
                "status" to it.status.toString(),
                "dynamicInfo" to it.dynamicInfo.toString(),
                "fans" to it.fans.toString(),
                "likes" to it.likes.toString(),
                "feedNum" to it.feedNum.toString()
            )
        )
    }
    val pageData = hashMapOf<String, Any?>()
    // Without a context, the userID key is simply absent from the page data.
    context?.let { context ->
        pageData["userID"] = PetCircleUtils.getMiaowaId(context).toString()
    }
    pageData["records"] = recordList
    val layoutUrl = PetAlertPreload.getInstance().getUrl("pet_mine_recommand_list")
    val magicBoxLayout =
        rootView?.findViewById<View>(R.id.include_no_follow_layout)?.findViewById<MagicBoxLayout>(
            R.id.magic_layout
        )
    // resultCode stays null when either view is not found; the code is only logged, never acted
    // on.
    val resultCode = magicBoxLayout?.loadWithStyleUrl(
        layoutUrl,
        pageData,
        { }
    )
    Logger.b("circle--> resultCode=${resultCode}")
}
