// Stand-in for the host's tab library: what a tab does when the host's bar leaves, selects or
// reselects it. A null answer from checkSelectStatus keeps the previous tab selected.
package com.cytavel.middleware.tablibrary.register;

import android.content.Context;

import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData;

public abstract class AbstractTabRegisterCallback {
    public abstract RegisterItemData checkUnselectStatus(Context context, int position);

    public abstract RegisterItemData checkSelectStatus(Context context, int position);

    public abstract RegisterItemData checkDoubleSelectStatus(Context context, int position);
}
