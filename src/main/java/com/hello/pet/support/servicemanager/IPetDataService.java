/*
 * Declares a service that sends a request to a URL with a parameter map, reports through a
 * callback, and supplies a token.
 */
package com.hello.pet.support.servicemanager;

import java.util.Map;

public interface IPetDataService {
    void  request(String url, Map<String,Object> params, IPetRequestCallback callback);

    String getToken();
}
