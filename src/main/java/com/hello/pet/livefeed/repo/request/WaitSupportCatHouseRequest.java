/*
 * Sends the user id and the user's position to find a nearby cat house waiting for support.
 * Latitude and longitude are strings, so the caller formats the numbers. Each field is null until
 * it is set.
 */
package com.hello.pet.livefeed.repo.request;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Asks for a cat house near the user that is waiting for support.
 */
@ActionValue("pet.house.app.waitSupport")
public class WaitSupportCatHouseRequest extends BaseApiModel {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 经度
     */
    private String longitude;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the string just as the caller set it; nothing here parses it or checks its range.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
