package com.hello.pet.livefeed.repo.response;

/**
 * One backend config entry. configValue is a plain value (text or number) or, for recharge
 * products, an object with coinNum and chargeAmount.
 */
public class NewConfigResponse {

    private String configKey;

    private Object configValue;

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public Object getConfigValue() {
        return configValue;
    }

    public void setConfigValue(Object configValue) {
        this.configValue = configValue;
    }
}
