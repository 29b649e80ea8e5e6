/*
 * Accepts every incoming route request and redirects it to the home screen, selecting the pet
 * circle bottom tab and passing along the original URI string and all request fields as extras.
 */
package com.pet.circle.main;

import com.cytavel.router.HelloRouter;
import com.cytavel.router.HelloUriCallback;
import com.cytavel.router.HelloUriHandler;
import com.cytavel.router.HelloUriRequest;

public class PetCirclePage extends HelloUriHandler {
    @Override
    protected boolean shouldHandle(HelloUriRequest request) {
        // Returning true unconditionally means this handler takes every request routed to it.
        return true;
    }

    @Override
    protected void handleInternal(HelloUriRequest request, HelloUriCallback callback) {
        HelloRouter.build(request.getContext(), "/app/home")
                .putExtra("bottomTab", "petCircle")
                .putExtra("originUrl",request.getUri().toString())
                .putExtras(request.getFields())
                .start();
    }
}
