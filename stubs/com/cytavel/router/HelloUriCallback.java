// Stand-in for the host's URI router: told when a handler has finished a request (code 200 on success).
package com.cytavel.router;

public interface HelloUriCallback {
    void onComplete(int resultCode);
}
