/*
 * Request model carrying the one cat-house id to subscribe to; the id is stored and returned
 * exactly as set, with no check for null or empty values.
 */
package com.pet.virtual.main.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Subscribes the logged-in user to one cat house.
 */
@ActionValue("pet.user.app.subscribeCatHouse")
public class CatHouseSubscribeRequest extends BaseApiModel {

    /**
     * 猫屋id
     */
    private String cathouseid;

    public String getCathouseid() {
        return cathouseid;
    }

    public void setCathouseid(String cathouseid) {
        this.cathouseid = cathouseid;
    }
}
