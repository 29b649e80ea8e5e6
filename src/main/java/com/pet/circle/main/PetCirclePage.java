package com.pet.circle.main;

import com.cytavel.router.HelloRouter;
import com.cytavel.router.HelloUriCallback;
import com.cytavel.router.HelloUriHandler;
import com.cytavel.router.HelloUriRequest;

public class PetCirclePage extends HelloUriHandler {
    @Override
    protected boolean a(HelloUriRequest request) {
        return true;
    }

    @Override
    protected void a(HelloUriRequest request, HelloUriCallback callback) {
        // Opens no page of its own: redirects to /app/home with the petCircle tab and the original
        // URI attached.
        HelloRouter.c(request.l(), "/app/home")
                .a("bottomTab", "petCircle")
                .a("originUrl",request.m().toString())
                .a(request.g())
                .a();
    }
}
