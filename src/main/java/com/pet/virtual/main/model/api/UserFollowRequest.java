/*
 * Request model for following and unfollowing. userId is the acting user, followeeUserId is the
 * target and type picks the direction. It matches the block request field for field, and nothing
 * here checks the values.
 */
package com.pet.virtual.main.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Follows (type 1) or unfollows (type 2) followeeUserId on behalf of userId.
 */
@ActionValue("pet.user.app.followUser")
public class UserFollowRequest extends BaseApiModel {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 被关注用户id
     */
    private String followeeUserId;

    /**
     * 1: 关注, 2: 取消关注
     */
    private Integer type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFolloweeUserId() {
        return followeeUserId;
    }

    public void setFolloweeUserId(String followeeUserId) {
        this.followeeUserId = followeeUserId;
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
