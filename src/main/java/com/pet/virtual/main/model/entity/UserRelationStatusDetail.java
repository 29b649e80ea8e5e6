package com.pet.virtual.main.model.entity;

/**
 * Relation code between the viewer and another user (e.g. 10 not followed, 50 blocked).
 */
public class UserRelationStatusDetail {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
