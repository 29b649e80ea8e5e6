// Stand-in for the host's URI router request: the context, the URI asked for and its extra fields.
package com.cytavel.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class HelloUriRequest {
    private final Context context;
    private final Uri uri;
    private final Bundle fields;

    public HelloUriRequest(Context context, Uri uri, Bundle fields) {
        this.context = context;
        this.uri = uri;
        this.fields = fields;
    }

    public Context getContext() { return context; }

    public Uri getUri() { return uri; }

    public Bundle getFields() { return fields; }
}
