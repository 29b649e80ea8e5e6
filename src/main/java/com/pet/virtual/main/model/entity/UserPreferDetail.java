package com.pet.virtual.main.model.entity;

/**
 * Likes a user has received and the number of feeds they have posted.
 */
public class UserPreferDetail {

    private long preferNumber;

    private long userFeedCount;

    public long getPreferNumber() {
        return preferNumber;
    }

    public void setPreferNumber(long preferNumber) {
        this.preferNumber = preferNumber;
    }

    public long getUserFeedCount() {
        return userFeedCount;
    }

    public void setUserFeedCount(long userFeedCount) {
        this.userFeedCount = userFeedCount;
    }
}
