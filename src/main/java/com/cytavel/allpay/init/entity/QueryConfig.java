package com.cytavel.allpay.init.entity;

/**
 * How a pay result is polled: the first query after firstQueryDelayMillisecond, then one every
 * intervalMillisecond, retryCount more times at most. A null value takes the poller's default.
 */
public class QueryConfig {
    private Integer retryCount;
    private Long firstQueryDelayMillisecond;
    private Long intervalMillisecond;

    public QueryConfig() {
    }

    public QueryConfig(Integer retryCount, Long firstQueryDelayMillisecond, Long intervalMillisecond) {
        this.retryCount = retryCount;
        this.firstQueryDelayMillisecond = firstQueryDelayMillisecond;
        this.intervalMillisecond = intervalMillisecond;
    }

    public Integer getRetryCount() { return retryCount; }
    public void setRetryCount(Integer retryCount) { this.retryCount = retryCount; }
    public Long getFirstQueryDelayMillisecond() { return firstQueryDelayMillisecond; }
    public void setFirstQueryDelayMillisecond(Long firstQueryDelayMillisecond) { this.firstQueryDelayMillisecond = firstQueryDelayMillisecond; }
    public Long getIntervalMillisecond() { return intervalMillisecond; }
    public void setIntervalMillisecond(Long intervalMillisecond) { this.intervalMillisecond = intervalMillisecond; }
}
