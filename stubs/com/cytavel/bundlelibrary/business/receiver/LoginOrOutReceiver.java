// Stand-in for the host's login/logout receiver: hands the host's local login and logout
// broadcasts to its listener.
package com.cytavel.bundlelibrary.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginOrOutReceiver extends BroadcastReceiver {
    private LoginOrOutListener listener;

    public void a(LoginOrOutListener listener) { this.listener = listener; }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) return;
        if ("com.cytavel.login.action".equals(intent.getAction())) {
            listener.onLoginSuccess();
        } else if ("com.cytavel.logout.action".equals(intent.getAction())) {
            listener.onLogoutSuccess();
        }
    }

    public interface LoginOrOutListener {
        void onLoginSuccess();

        void onLogoutSuccess();
    }
}
