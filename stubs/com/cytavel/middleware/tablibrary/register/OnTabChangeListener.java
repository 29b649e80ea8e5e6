// Stand-in for the host's tab library: told after the bottom tab changed.
package com.cytavel.middleware.tablibrary.register;

public interface OnTabChangeListener {
    void onTabChange(String tabName, int currentType, int preTabPosition, String preTabName);
}
