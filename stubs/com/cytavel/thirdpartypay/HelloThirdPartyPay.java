// Stand-in for the company's bank-app pay platform (billing): one stand-in platform per bank
// platform type; see BasePayPlatform for what it answers.
package com.cytavel.thirdpartypay;

import android.app.Activity;

import com.cytavel.thirdpartypay.module.base.BasePayPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HelloThirdPartyPay {
    private static final List<String> PLATFORMS = Arrays.asList("CCB_PAY", "ABC_PAY", "CUQ_PAY", "CMB_PAY");

    /** Payments handed to a platform, as "TYPE:order params", oldest first. */
    public static final List<String> startedPays = Collections.synchronizedList(new ArrayList<>());

    /** Null for a platform type that no platform serves. */
    public static BasePayPlatform getPlatform(Activity activity, String platformType) {
        return PLATFORMS.contains(platformType) ? new BasePayPlatform(platformType) : null;
    }
}
