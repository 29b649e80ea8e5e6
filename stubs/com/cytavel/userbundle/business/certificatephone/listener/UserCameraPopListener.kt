// Stand-in for the host's user bundle: the choice made in the album / camera popup.
package com.cytavel.userbundle.business.certificatephone.listener

interface UserCameraPopListener {
    fun onAlbumClick()
    fun onCameraClick()
}
