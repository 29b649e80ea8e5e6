// Stand-in for the host's user-bundle advert service interface (the splash advert's loader).
package com.cytavel.user.service

interface IUserLoadAdvertService {
    /** The launch got past the splash advert. */
    fun afterLoadAdvert()
}
