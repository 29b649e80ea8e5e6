// Stand-in for the host's account (sign-in) service interface.
package com.cytavel.platform.service.account;

import android.content.Context;

public interface IAccountService {
    boolean isLogin();

    void startLogin(Context context);

    void notifyLogout();

    void registerObserver(Observer observer);

    void unregisterObserver(Observer observer);

    interface Observer {
        default void onLoginSuccess() {
        }

        default void onLoginCancel() {
        }

        default void onLoginFailure() {
        }

        default void onLogout() {
        }
    }
}
