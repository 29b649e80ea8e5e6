package com.cytavel.atlas.net

import com.cytavel.networking.http.core.NetClient

/**
 * The app's own client of the backend.
 */
object AppNetClient : NetClient()
