package com.hello.pet.livefeed.feed.model

/**
 * The signed-in user's global data. No caller reads a field yet.
 */
class UserGlobalInfo
