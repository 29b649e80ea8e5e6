// Stand-in for the company share library's config: the WeChat app id its WeChat callback uses.
package com.cheyaoshi.ckshare;

public class CkShareConfig {
    public static String wxAppId;
}
