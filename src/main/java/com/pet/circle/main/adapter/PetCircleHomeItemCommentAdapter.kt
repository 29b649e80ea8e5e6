/*
 * Renders each comment of one feed post as a single line of rich text in a nested list.
 * buildContent lays out the name, an optional reply target and the content. Names get spans that
 * open a user page, and the rest gets a span that opens the reply input or deletes the viewer's
 * own comment. A long press sets the shared suppressClick flag, which the next span tap clears and
 * ignores. setSource picks the trace manager used when a comment is tapped.
 */
package com.pet.circle.main.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hello.pet.R
import com.hello.pet.support.ubt.PetRecTraceManager
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedCommentEntity
import com.pet.circle.main.utils.PetCircleUtils

class PetCircleHomeItemCommentAdapter constructor(
    private val postsId: String?,
    private val postsUserId: String?,
    private val parentPosition: Int,
    private val feedCommentList: List<PetCircleFeedCommentEntity>?,
    private val uiListener: PetCircleUIListener? = null
) : RecyclerView.Adapter<PetCircleHomeItemCommentAdapter.Companion.ViewHolder>() {

    /**
     * Shared by every row: set by any long press and cleared only by the next span tap anywhere in
     * the list, which it swallows.
     */
    private var suppressClick = false
    /**
     * Stays null until setSource is called; getRecTraceManager may return null, and then the tap
     * is not tracked.
     */
    private var source: String? = null

    // 如果有多种类型，可以定义多个常量
    companion object {
        private const val VIEW_TYPE_NONE = 0
        private const val VIEW_TYPE_COMMENT = 1

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Type 3 yields "name：content" and type 5 yields "name 回复 target：content". With name A, target
     * B and content hi, type 5 puts A at 0-1, the connector at 1-5, B at 5-6 and "：hi" at 6-9.
     */
    private fun buildContent(entity: PetCircleFeedCommentEntity, position: Int): CharSequence {
        return when (entity.commentType) {
            3 -> {
                SpannableStringBuilder().apply {
                    // A null name becomes empty, which gives a zero-width name span.
                    val author = entity.userName ?: ""
                    append(
                        SpannableStringBuilder(author).apply {
                            setSpan(
                                ForegroundColorSpan(Color.parseColor("#242729")),
                                0,
                                author.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                author.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    )
                    // The builder was empty before the name was appended, so 0 to length covers
                    // exactly the name.
                    applyUserSpan(
                        builder = this,
                        start = 0,
                        end = length,
                        userId = entity.commentUserId.toString()
                    )

                    // 添加评论内容
                    val start = length
                    append("：${entity.content}")
                    // The comment span starts at the colon, so it never overlaps the name's
                    // profile span.
                    applyCommentSpan(this, start, length, position, entity)
                }
            }

            5 -> {
                SpannableStringBuilder().apply {
                    val author = entity.userName ?: ""
                    append(
                        SpannableStringBuilder(author).apply {
                            setSpan(
                                ForegroundColorSpan(Color.parseColor("#242729")),
                                0,
                                author.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                author.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    )
                    applyUserSpan(
                        builder = this,
                        start = 0,
                        end = length,
                        userId = entity.commentUserId.toString()
                    )
                    // 添加“回复”文字
                    val replyStart = length
                    append(" 回复 ")
                    // The connector takes the comment span too, so tapping it acts like tapping
                    // the content.
                    applyCommentSpan(this, replyStart, length, position, entity)

                    val secondAuthor = entity.replyUserName ?: ""
                    // Recorded before appending, so the following user span covers only the reply
                    // target's name.
                    val secondStart = length
                    append(
                        SpannableStringBuilder(secondAuthor).apply {
                            setSpan(
                                ForegroundColorSpan(Color.parseColor("#242729")),
                                0,
                                secondAuthor.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                secondAuthor.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    )

                    // 对第二个名字设置点击事件
                    applyUserSpan(
                        builder = this,
                        start = secondStart,
                        end = length,
                        userId = entity.replyUserId.toString()
                    )

                    // 添加评论内容
                    val start = length
                    append("：${entity.content}")
                    applyCommentSpan(this, start, length, position, entity)
                }
            }

            else -> "未知类型"
        }
    }

    /**
     * Attaches the tap handler for comment text. Position, entity and parentPosition are captured
     * at bind time, so a tap acts on the row as it was when last bound.
     */
    private fun applyCommentSpan(
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        position: Int,
        entity: PetCircleFeedCommentEntity
    ) {
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (suppressClick) {
                        suppressClick = false
                        return
                    }
                    // Tracking runs before the reply or delete action, and only when the tap was
                    // not suppressed.
                    PetRecTraceManager.getRecTraceManager(source)?.circleCommentTrackClick(
                        entity.id.toString(),
                        entity.userFeedId.toString()
                    )

                    // Only a value of exactly 1 counts as the viewer's own comment and leads to
                    // deletion; any other value opens the reply input.
                    if (entity.isSelf != 1) {
                        uiListener?.showCommentInput(
                            parentPosition,
                            position,
                            postsId,
                            postsUserId,
                            5,//5代表回复给评论方
                            entity.commentUserId,
                            entity.id,
                            entity.originCommentId,
                            entity.userName
                        )
                    } else {
                        uiListener?.deleteComment(
                            postsId,
                            entity.id,
                            entity.id,
                            parentPosition
                        )
                    }
                }

                // Stops the link styling from underlining the text and gives the span one fixed
                // text color.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // 去掉下划线
                    ds.color = Color.parseColor("#ff373b3e") // 设置文字颜色
                }
            },
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Attaches a span that opens the user page for userId with the tapped view's context, after
     * the same suppression check that comment spans use.
     */
    private fun applyUserSpan(
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        userId: String,
    ) {
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (suppressClick) {
                        suppressClick = false
                        return
                    }
                    PetCircleUIHelper.openMinePage(widget.context, userId)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // 去掉下划线
                    ds.color = Color.parseColor("#ff373b3e") // 设置文字颜色
                }
            },
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Affects only later taps, since the handlers read the field at the moment of the tap.
     */
    fun setSource(source: String) {
        this.source = source
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return feedCommentList?.size ?: 0
    }

    /**
     * Every row uses the comment layout and the same holder kind.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_COMMENT
    }

    /**
     * Inflated without attaching, because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(group.context)
            .inflate(R.layout.pet_circle_home_item_comment, group, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry leaves the holder as it was, including any text from an earlier bind.
        feedCommentList?.get(position)?.let { entry ->
            holder.itemView.findViewById<TextView>(R.id.textView).text = buildContent(entry, position)
            // LinkMovementMethod routes taps inside the text to the clickable spans; without it no
            // span fires.
            holder.itemView.findViewById<TextView>(R.id.textView).setMovementMethod(LinkMovementMethod.getInstance())
            // 长按后抑制随后的一次点击
            holder.itemView.findViewById<TextView>(R.id.textView).setOnLongClickListener {
                // Returning false below leaves the long press unconsumed, and the span tap that
                // can follow it is the one this flag then drops.
                suppressClick = true
                PetCircleUtils.refreshCircleFragment(holder.itemView.context, entry.content.toString())
                false
            }
        }
    }
}
