/*
 * Carries one feeding: the target id and block code, how much is fed, where the feeding comes
 * from, and when. The class holds plain getters and setters over five fields. The ints and the
 * long start at 0 and the strings at null, so an unset quantity, source or timestamp stays 0.
 */
package com.hello.pet.livefeed.repo.request;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Feeds feedQuantity of cat food, paid with coins, to the cat house or block named by id.
 */
@ActionValue("pet.user.app.feedCatFood")
public class UserFeedCatFoodRequest extends BaseApiModel {

    /**
     * 猫屋id
     */
    private String id;

    /**
     * 投喂克数
     */
    private int feedQuantity;

    /**
     * A plain string sent alongside id; this class does not check it or relate it to id.
     */
    private String blockCode;

    /**
     * 投喂来源
     */
    private int feedSource;

    /**
     * Set by the caller; this class does not fill it in.
     */
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFeedQuantity() {
        return feedQuantity;
    }

    public void setFeedQuantity(int feedQuantity) {
        this.feedQuantity = feedQuantity;
    }

    public String getBlockCode() {
        return blockCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public int getFeedSource() {
        return feedSource;
    }

    public void setFeedSource(int feedSource) {
        this.feedSource = feedSource;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
