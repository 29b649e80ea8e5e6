/*
 * Chooses which feed video plays: when scrolling stops, it checks the visible rows and starts the
 * video holder with the highest visible share, provided that share is at least 60%. If none
 * qualifies, the shared current player is paused and rewound. Scroll-state events are also
 * forwarded to an optional outer listener, and playingPosition remembers the last row started.
 */
package com.pet.circle.main

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pet.circle.main.adapter.PetCircleVideoViewHolder

class PetCircleScrollListener : RecyclerView.OnScrollListener() {
    private var externalScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Stays -1 until some row has been started.
     */
    private var playingPosition = -1

    fun setExternalScrollListener(listener: RecyclerView.OnScrollListener) {
        this.externalScrollListener = listener
    }

    /**
     * 播放可见区域占比最高的视频
     */
    fun playMostVisibleVideo(recyclerView: RecyclerView) {
        // Only linear layout managers are handled; any other makes this a no-op.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // 找到占比最高的 ViewHolder
        var bestHolder: PetCircleVideoViewHolder? = null
        var bestPosition = -1
        var bestRatio = Double.MIN_VALUE
        // Scanning from last to first with a strict greater-than keeps ties on the lower row: rows
        // 3 and 5 both at 0.8 leave row 5.
        for (pos in last downTo first) {
            val holder = recyclerView.findViewHolderForAdapterPosition(pos)
            if (holder is PetCircleVideoViewHolder) {
                val ratio = holder.getVisibleRatio()
                if (ratio >= 0.6f && ratio > bestRatio) {
                    bestRatio = ratio
                    bestPosition = pos
                    bestHolder = holder
                }
            }
        }
        // 如果没有任何可见超过 60% 的视频，暂停
        val oldPosition = playingPosition
        if (bestHolder == null) {
            // The static current player is paused and rewound only when some row was started
            // before.
            if (-1 != oldPosition) {
                PetCircleVideoViewHolder.getCurrentPlayer()?.pause()
                PetCircleVideoViewHolder.getCurrentPlayer()?.seekTo(0L)
            }
        } else {
            // 否则切换到占比最高的
            if (oldPosition != bestPosition || !bestHolder.isPlaying()) {
                playingPosition = bestPosition
                bestHolder.startPlayback()
            }
        }
    }


    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        externalScrollListener?.onScrollStateChanged(recyclerView, newState)
        // The outer listener is told first; the video choice is made only once scrolling has
        // settled to idle.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            playMostVisibleVideo(recyclerView)
        }

    }

}
