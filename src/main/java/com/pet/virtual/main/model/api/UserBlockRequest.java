/*
 * Request model for blocking and unblocking. userId is the acting user, shieldUserId is the target
 * and type picks the direction. Nothing here checks the values, so the caller must fill all three
 * before sending.
 */
package com.pet.virtual.main.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Blocks (type 1) or unblocks (type 2) shieldUserId on behalf of userId.
 */
@ActionValue("pet.user.app.blockUser")
public class UserBlockRequest extends BaseApiModel {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 被拉黑用户id
     */
    private String shieldUserId;

    /**
     * 1: 拉黑, 2: 取消拉黑
     */
    private Integer type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShieldUserId() {
        return shieldUserId;
    }

    public void setShieldUserId(String shieldUserId) {
        this.shieldUserId = shieldUserId;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The value is stored as given, null included; only 1 and 2 carry a meaning.
     */
    public void setType(Integer type) {
        this.type = type;
    }
}
