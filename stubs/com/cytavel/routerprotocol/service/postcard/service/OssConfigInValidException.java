// Stand-in for the host's postcard-publish protocol: the OSS config held is incomplete.
package com.cytavel.routerprotocol.service.postcard.service;

public class OssConfigInValidException extends Exception {
    public OssConfigInValidException() {
        super("OSS config is invalid");
    }
}
