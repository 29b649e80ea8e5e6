// Stand-in for the host's WeChat pay module: the WeChat app id its pay result activity uses.
package com.carkey.module.pay.preorder;

public class WXPreOrder {
    public static String APP_ID;
}
