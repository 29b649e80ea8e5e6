/*
 * The body of PetNetClient's updateProfile call. The ActionValue annotation names the backend
 * action. Each field has a plain getter and setter.
 */
package com.pet.business.repo.request;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Updates the signed-in user's profile: avatar (an uploaded URL or a local path), nickname and
 * introduction.
 */
@ActionValue("pet.user.app.updateProfile")
public class UpdateProfileRequest extends BaseApiModel {

    /**
     * Either form of avatar goes in this one field; nothing here checks which one it is.
     */
    private String avatar;

    private String nickname;

    private String description;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
