package com.hello.pet.livefeed.dataservice.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A post's live counts: whether the user likes it (1) or not (0), likes and comments.
 */
public class UserFeedDynamicData {

    private int isPrefer;

    private int preferCount;

    private long commentCount;

    public int getIsPrefer() {
        return isPrefer;
    }

    public void setIsPrefer(int isPrefer) {
        this.isPrefer = isPrefer;
    }

    /**
     * The same flag as isPrefer, under the name the like handlers use; not a JSON key of its own.
     */
    @JSONField(serialize = false)
    public int getPrefer() {
        return isPrefer;
    }

    @JSONField(deserialize = false)
    public void setPrefer(int prefer) {
        this.isPrefer = prefer;
    }

    public int getPreferCount() {
        return preferCount;
    }

    public void setPreferCount(int preferCount) {
        this.preferCount = preferCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }
}
