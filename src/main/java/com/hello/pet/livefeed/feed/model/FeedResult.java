package com.hello.pet.livefeed.feed.model;

/**
 * The answer to a feeding: its status (4 success; 2 and 3 show the feeding alert) and the feed
 * record id.
 */
public class FeedResult {

    private int status;

    private String recordId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
