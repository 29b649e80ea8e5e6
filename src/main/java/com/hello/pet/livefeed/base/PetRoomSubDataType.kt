package com.hello.pet.livefeed.base

/**
 * What a room update pushed to a block carries: new room data (DATA_CHANGE) or a failed refresh
 * (FAILED), a chat message to append (USER_CHAT_DATA) or to merge into the last one
 * (USER_CHAT_DATA_COMBINE), a viewer entering (USER_ONOPEN) or leaving (USER_OUTHOUSE), and the
 * empty-plate flag (USER_EMPTYPLATE).
 */
enum class PetRoomSubDataType {
    DATA_CHANGE,
    FAILED,
    USER_CHAT_DATA,
    USER_CHAT_DATA_COMBINE,
    USER_ONOPEN,
    USER_OUTHOUSE,
    USER_EMPTYPLATE
}
