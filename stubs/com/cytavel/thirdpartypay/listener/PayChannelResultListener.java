// Stand-in for the company's bank-app pay platform: the raw status a bank channel reports.
package com.cytavel.thirdpartypay.listener;

public interface PayChannelResultListener {
    void onResult(String s);
}
