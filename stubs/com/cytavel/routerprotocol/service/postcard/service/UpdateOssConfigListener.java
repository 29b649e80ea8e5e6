// Stand-in for the host's postcard-publish protocol: the answer to an OSS config fetch.
package com.cytavel.routerprotocol.service.postcard.service;

public interface UpdateOssConfigListener {
    void onSuccess();

    void onFailure(String code);
}
