package com.hello.pet.livefeed.dataservice.model

/**
 * What getGoPositionStatus reports for a block position. No caller reads a field yet.
 */
class GoPositionStatus
