package com.hello.pet.livefeed.repo.request;

import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.BaseApiModel;

/**
 * Asks for the backend config groups named in configType; the reply maps each group to its
 * entries.
 */
@ActionValue("pet.user.app.backendConfig")
public class NewBackendConfigRequest extends BaseApiModel {

    /**
     * 配置分组
     */
    private String[] configType;

    public String[] getConfigType() {
        return configType;
    }

    public void setConfigType(String[] configType) {
        this.configType = configType;
    }
}
