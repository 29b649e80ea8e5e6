// Stand-in for the host's module protocol: called once the host's home page has loaded.
package com.cytavel.routerprotocol.service.homepage

import android.content.Context

interface IHomePageLoadService {
    fun afterHomePageLoad(context: Context)
}
