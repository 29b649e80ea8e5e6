// Stand-in for the host's URI router handler: handle() runs handleInternal when shouldHandle agrees.
package com.cytavel.router;

public abstract class HelloUriHandler {
    protected abstract boolean shouldHandle(HelloUriRequest request);

    protected abstract void handleInternal(HelloUriRequest request, HelloUriCallback callback);

    public void handle(HelloUriRequest request, HelloUriCallback callback) {
        if (shouldHandle(request)) handleInternal(request, callback);
    }
}
