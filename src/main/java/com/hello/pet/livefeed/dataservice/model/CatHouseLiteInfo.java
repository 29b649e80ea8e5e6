package com.hello.pet.livefeed.dataservice.model;

/**
 * The user's relation to a cat house: cat houses fed so far, coins held, subscriptions, the
 * stock-food flag and the mute and subscribe flags. Every value is null when the key is absent.
 */
public class CatHouseLiteInfo {

    /**
     * 已投喂猫屋数
     */
    private Integer feedCatHouseNumber;

    /**
     * 爱心币
     */
    private Integer catCoin;

    /**
     * 1: 需要屯粮
     */
    private Integer stockFoodsFlag;

    /**
     * 用户订阅数
     */
    private Integer userSubsCount;

    private Boolean isMuted;

    private Boolean isSubscribe;

    public Integer getFeedCatHouseNumber() {
        return feedCatHouseNumber;
    }

    public void setFeedCatHouseNumber(Integer feedCatHouseNumber) {
        this.feedCatHouseNumber = feedCatHouseNumber;
    }

    public Integer getCatCoin() {
        return catCoin;
    }

    public void setCatCoin(Integer catCoin) {
        this.catCoin = catCoin;
    }

    public Integer getStockFoodsFlag() {
        return stockFoodsFlag;
    }

    public void setStockFoodsFlag(Integer stockFoodsFlag) {
        this.stockFoodsFlag = stockFoodsFlag;
    }

    public Integer getUserSubsCount() {
        return userSubsCount;
    }

    public void setUserSubsCount(Integer userSubsCount) {
        this.userSubsCount = userSubsCount;
    }

    public Boolean getIsMuted() {
        return isMuted;
    }

    public void setIsMuted(Boolean isMuted) {
        this.isMuted = isMuted;
    }

    public Boolean getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(Boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }
}
