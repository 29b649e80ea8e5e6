/*
 * Request model holding the four notice switches as boxed Integers, so each one can stay null
 * independently of the others. Callers set only the switches they change, and the getters return
 * exactly what was set.
 */
package com.pet.virtual.main.model.api;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Updates the notification switches (1 on, 0 off); a switch left null is not sent.
 */
@ActionValue("pet.user.app.setNoticeConfig")
public class NoticeConfigRequest extends BaseApiModel {

    /**
     * 新增粉丝通知
     */
    private Integer addFans;

    /**
     * 评论通知
     */
    private Integer addComment;

    /**
     * 点赞通知
     */
    private Integer addPrefer;

    /**
     * 关注的人发布新猫友圈通知
     */
    private Integer addUserFeed;

    public Integer getAddFans() {
        return addFans;
    }

    /**
     * Every setter accepts null. Keeping Integer rather than int lets a switch stay unset instead
     * of defaulting to 0, which would mean off.
     */
    public void setAddFans(Integer addFans) {
        this.addFans = addFans;
    }

    public Integer getAddComment() {
        return addComment;
    }

    public void setAddComment(Integer addComment) {
        this.addComment = addComment;
    }

    public Integer getAddPrefer() {
        return addPrefer;
    }

    public void setAddPrefer(Integer addPrefer) {
        this.addPrefer = addPrefer;
    }

    public Integer getAddUserFeed() {
        return addUserFeed;
    }

    public void setAddUserFeed(Integer addUserFeed) {
        this.addUserFeed = addUserFeed;
    }
}
