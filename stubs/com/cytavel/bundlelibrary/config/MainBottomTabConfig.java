// Stand-in for the host's bottom tab config: the tag of the host's default tab.
package com.cytavel.bundlelibrary.config;

public class MainBottomTabConfig {
    public static final String f = "petHome";
}
