// Stand-in for the host's module protocol: a module's bottom tab, registered with the tab library.
package com.cytavel.routerprotocol.service.homepage

import android.content.Context

interface IHomePageRegisterTabService {
    fun registerTabBasicInfo(context: Context?)

    fun registerPageTab(context: Context?)
}
