// Stand-in for the host's postcard (moments) publish service interface: uploads a local file to
// the pet module's OSS folder dir and reports on listener. The module registers its own
// implementation; none is registered here, so callers skip the upload.
package com.cytavel.routerprotocol.service.postcard.service

import android.content.Context

interface IPostcardPublishService {
    fun uploadFileToOSS(context: Context, dir: String, path: String, listener: UploadStateListener)
}
