/*
 * Overwrites the first entries of a block list in place with fixed test values chosen by the
 * current gateway environment. assignTestData picks an ID array (a one-entry default, twenty IDs
 * for "pro", ten for "fat") and then rewrites each covered block's businessId, type and blockCode.
 */
package com.hello.pet.livefeed.dataservice

import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.cytavel.gateway.EnvironmentManger

class BlockTestUtils {

    companion object {
        fun assignTestData(blockList: MutableList<BlockRoomData>?) {
            var testBlockList = arrayOf<Long>(1L)
            var testIndex = 0
            // The two environment checks are separate ifs, but the current environment can equal
            // only one of the strings, so at most one of them replaces the one-entry default.
            if (EnvironmentManger.getInstance().getCurrentEnv() == "pro") {
                testBlockList = arrayOf(
                    4033658668487943096,
                    4033605273454071341,
                    4033601734402053007,
                    4033539474555504538,
                    4033469071451121050,
                    4032976009205348255,
                    4032852176708213116,
                    4032572419718345403,
                    4032440925000627451,
                    4032279812186840149,
                    4031571967217271618,
                    4031570558467947227,
                    4031553516037715372,
                    4031331689565788762,
                    4031006715161755568,
                    4030497057162341198,
                    4030494308383271551,
                    4030183318390648348,
                    4030182115799804714,
                    4029942903301706644
                )
            }
            if (EnvironmentManger.getInstance().getCurrentEnv() == "fat") {
                testBlockList = arrayOf(
                    4042356806118801457,
                    4039477082053411081,
                    4039435850368418054,
                    4039428188145713401,
                    4039336585084272876,
                    4015044249827935053,
                    3985912001818263711,
                    3949723568967254033,
                    4042929479897055238,
                    4042365361693655091
                )
            }
            // Stops one short of the list size, so the last block is never rewritten, and at the end
            // of the test IDs. A null list gives a bound of 0 and no passes. For example, 5 blocks
            // rewrites indices 0 to 3.
            while (testIndex < (blockList?.size ?: 1) - 1 && testIndex < testBlockList.size) {
                // Safe calls make every step a no-op for a null list, and the ID is stored as its
                // decimal string. For example, "fat" with 20 blocks rewrites indices 0 to 9,
                // because the ID list runs out first.
                blockList?.get(testIndex)?.businessId = testBlockList[testIndex].toString()
                // Every rewritten block gets type 3 and blockCode "6", whatever the environment.
                blockList?.get(testIndex)?.type = 3
                blockList?.get(testIndex)?.blockCode = "6"
                testIndex++
            }
        }
    }

}
