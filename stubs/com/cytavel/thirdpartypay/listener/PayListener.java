// Stand-in for the company's bank-app pay platform: a payment's outcome.
package com.cytavel.thirdpartypay.listener;

public interface PayListener {
    void onSuccess(Object o);

    void onFailed(int resultCode, String desc);
}
