// Stand-in for the host's module protocol: the host calls initialize on each module it loads.
package com.cytavel.routerprotocol

import android.app.Application
import android.os.Bundle

open class ModuleAdapter {
    open fun initialize(application: Application, bundle: Bundle?) {
    }
}
