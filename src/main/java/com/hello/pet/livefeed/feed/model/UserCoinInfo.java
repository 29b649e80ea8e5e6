package com.hello.pet.livefeed.feed.model;

/**
 * The signed-in user's coin balance: general is the coins left for feeding.
 */
public class UserCoinInfo {

    private int general;

    public int getGeneral() {
        return general;
    }

    public void setGeneral(int general) {
        this.general = general;
    }
}
