package com.cytavel.allpay.init.entity;

import java.util.Map;

/**
 * The pay config: the WeChat app id, the app scheme Alipay returns to, the pay-with-sign switches
 * and each channel's result polling (by channel code).
 */
public class AllPayConfig {
    private String wxAppId;
    private SchemePayConfig schemePayConfig;
    private PaySwitchConfig paySwitchConfig;
    private Map<String, ChannelQueryConfig> channelQueryConfigs;

    public String getWxAppId() { return wxAppId; }
    public void setWxAppId(String wxAppId) { this.wxAppId = wxAppId; }
    public SchemePayConfig getSchemePayConfig() { return schemePayConfig; }
    public void setSchemePayConfig(SchemePayConfig schemePayConfig) { this.schemePayConfig = schemePayConfig; }
    public PaySwitchConfig getPaySwitchConfig() { return paySwitchConfig; }
    public void setPaySwitchConfig(PaySwitchConfig paySwitchConfig) { this.paySwitchConfig = paySwitchConfig; }
    public Map<String, ChannelQueryConfig> getChannelQueryConfigs() { return channelQueryConfigs; }
    public void setChannelQueryConfigs(Map<String, ChannelQueryConfig> channelQueryConfigs) { this.channelQueryConfigs = channelQueryConfigs; }

    public static class SchemePayConfig {
        private String scheme;

        public String getScheme() { return scheme; }
        public void setScheme(String scheme) { this.scheme = scheme; }
    }

    public static class PaySwitchConfig {
        private PayWithSignHandler payWithSignHandler;

        public PayWithSignHandler getPayWithSignHandler() { return payWithSignHandler; }
        public void setPayWithSignHandler(PayWithSignHandler payWithSignHandler) { this.payWithSignHandler = payWithSignHandler; }
    }

    /** Queries after a pay with sign: retryCount for order status, maxQueryCount for a balance sign. */
    public static class PayWithSignHandler {
        private Integer retryCount;
        private Integer maxQueryCount;

        public Integer getRetryCount() { return retryCount; }
        public void setRetryCount(Integer retryCount) { this.retryCount = retryCount; }
        public Integer getMaxQueryCount() { return maxQueryCount; }
        public void setMaxQueryCount(Integer maxQueryCount) { this.maxQueryCount = maxQueryCount; }
    }

    /** normalPay: polling after a plain payment; composePay: after a payment whose result was delivered. */
    public static class ChannelQueryConfig {
        private QueryConfig normalPay;
        private QueryConfig composePay;

        public QueryConfig getNormalPay() { return normalPay; }
        public void setNormalPay(QueryConfig normalPay) { this.normalPay = normalPay; }
        public QueryConfig getComposePay() { return composePay; }
        public void setComposePay(QueryConfig composePay) { this.composePay = composePay; }
    }
}
