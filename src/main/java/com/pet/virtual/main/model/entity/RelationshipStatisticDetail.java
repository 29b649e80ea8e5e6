package com.pet.virtual.main.model.entity;

/**
 * Follow statistics of a user: how many they follow, their fans and their new fans.
 */
public class RelationshipStatisticDetail {

    private long followerNumber;

    private long fansNumber;

    private long newFansNumber;

    public long getFollowerNumber() {
        return followerNumber;
    }

    public void setFollowerNumber(long followerNumber) {
        this.followerNumber = followerNumber;
    }

    public long getFansNumber() {
        return fansNumber;
    }

    public void setFansNumber(long fansNumber) {
        this.fansNumber = fansNumber;
    }

    public long getNewFansNumber() {
        return newFansNumber;
    }

    public void setNewFansNumber(long newFansNumber) {
        this.newFansNumber = newFansNumber;
    }
}
