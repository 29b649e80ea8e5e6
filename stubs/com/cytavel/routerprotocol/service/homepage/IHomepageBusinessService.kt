// Stand-in for the host's home-page business service interface.
package com.cytavel.routerprotocol.service.homepage

interface IHomepageBusinessService {
    /** The launch got past the splash: the home page's business starts. */
    fun a()
}
