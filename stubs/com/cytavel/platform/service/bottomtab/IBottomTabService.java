// Stand-in for the host's bottom tab bar service.
package com.cytavel.platform.service.bottomtab;

public interface IBottomTabService {
    void showMsgNumberByTag(String tag, int number, BottomDotStyle style);

    String getCurrentTab();
}
