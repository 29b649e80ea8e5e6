// Stand-in for the host's postcard-publish service protocol: the OSS upload service a module
// offers (found with HelloRouter.getService).
package com.cytavel.routerprotocol.service.postcard.service;

import android.content.Context;

public interface IPostcardPublishService {
    /** Fetches the OSS upload config; the listener hears whether it came. */
    void updateOssConfig(UpdateOssConfigListener listener);

    /** Uploads the file at filePath into dir; the listener hears progress and the file's URL. */
    void uploadFileToOSS(Context context, String dir, String filePath, UploadStateListener uploadStateListener);
}
