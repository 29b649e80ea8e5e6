// Stand-in for the host's bottom tab bar: how a tab's badge is drawn.
package com.cytavel.platform.service.bottomtab;

public enum BottomDotStyle {
    DOT, NUMBER
}
