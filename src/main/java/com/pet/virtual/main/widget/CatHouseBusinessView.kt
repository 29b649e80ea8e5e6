/*
 * Panel that fills three text rows from the viewed user's data and their adoption result. setData
 * writes the feeding and support lines and wires the tap. setAdoptProgress writes only the
 * adoption line, so each call can come whenever its own data arrives. Every missing value falls
 * back to a default.
 */
package com.pet.virtual.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hello.pet.R
import com.pet.virtual.main.model.entity.AdoptProgressResult
import com.pet.virtual.main.service.model.PetUserInfo
import com.pet.virtual.main.utils.CatHouseUtils

/**
 * The user center's cat-house panel: today's feeding, the supported cat houses and the adoption
 * state. A tap opens the user's cat page.
 */
class CatHouseBusinessView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.pet_cat_house_business_view, this, true)
        // The cat image is set once with null arguments, so it does not follow the data passed in
        // later.
        findViewById<ImageView>(R.id.iv_cathouse_cat).setImageResource(CatHouseUtils.getCatImageRes(null, null))
    }

    fun setData(info: PetUserInfo?, isHostMode: Boolean, targetUserID: String) {
        val who = if (isHostMode) "我" else "TA"
        // With info null in host mode the line reads 我今日投喂 0克，喂过 0 只猫: each count defaults to 0
        // and the unit to 克.
        findViewById<TextView>(R.id.tv_cathouse_feed).text =
            "${who}今日投喂 ${info?.todayFeedNum ?: 0}${info?.feedSku ?: "克"}，喂过 ${info?.todayFeedCatNum ?: 0} 只猫"
        findViewById<TextView>(R.id.tv_cathouse_support).text = "${who}支持的猫屋 ${info?.supportCatHouseNum ?: 0} 个"
        setOnClickListener { CatHouseUtils.openCatHousePage(context, isHostMode, targetUserID) }
    }

    fun setAdoptProgress(result: AdoptProgressResult?, isHostMode: Boolean) {
        findViewById<TextView>(R.id.tv_cathouse_adopt).text = when {
            result?.currentAdopt != null -> "认养进行中"
            isHostMode -> "还没有认养猫咪，去认养吧"
            else -> "TA还没有认养猫咪"
        }
    }
}
