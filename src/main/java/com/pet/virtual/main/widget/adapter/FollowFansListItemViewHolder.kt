package com.pet.virtual.main.widget.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.router.HelloRouter
import com.hello.pet.R
import com.hello.pet.support.servicemanager.PetServiceManager
import com.pet.virtual.main.service.IPetUserRelativeDataService
import com.pet.virtual.main.service.model.PetFocusFansItem

/**
 * One user row of the follow list (listType 0), the fans list (1) or the recommendations (2).
 * The button follows or unfollows the user through the relation service; a tap on the row opens
 * the user's page.
 */
class FollowFansListItemViewHolder(
    val listType: Int,
    val fragment: BaseFragment?,
    itemView: View,
    val itemPosition: Int
) : RecyclerView.ViewHolder(itemView) {

    private val dataService =
        PetServiceManager.queryDataService("USERRELATION_DATESERVICE") as IPetUserRelativeDataService

    /** Whether the signed-in user follows this row's user: relation 20 (followed) or 30 (mutual). */
    private var following = false

    /** Whether this row's user follows the signed-in user: relation 30 (mutual) or 40 (a fan). */
    private var fan = false

    fun bindData(item: PetFocusFansItem) {
        following = item.relationStatus == 20 || item.relationStatus == 30
        fan = item.relationStatus == 30 || item.relationStatus == 40
        itemView.findViewById<TextView>(R.id.tv_focus_name).text = item.nickname.orEmpty()
        itemView.findViewById<TextView>(R.id.tv_focus_desc).text = if (item.official) "官方账号" else ""
        val button = itemView.findViewById<TextView>(R.id.tv_focus_button)
        showFollowing(button)
        val userId = item.userId.orEmpty()
        button.visibility = if (userId == dataService.getCurrentUserId()) View.GONE else View.VISIBLE
        button.setOnClickListener {
            fragment?.showLoading()
            val done: (com.hello.pet.support.servicemanager.PetServiceResult) -> Unit = { result ->
                if (result.isSuccess()) {
                    following = !following
                    showFollowing(button)
                }
                fragment?.hideLoading()
            }
            if (following) dataService.unfollowUser(userId, done) else dataService.followUser(userId, done)
        }
        itemView.setOnClickListener {
            HelloRouter.navigate(itemView.context, "/pet/minePage?userId=$userId")
        }
    }

    private fun showFollowing(button: TextView) {
        button.text = if (following) "已关注" else if (fan) "回关" else "关注"
    }
}
