/*
 * Chooses the concrete live player: the hello mode from config always gives HelloMediaLivePlayer;
 * otherwise the HEVC check picks between the two implementations.
 */
package com.hello.pet.media.live;

import android.content.Context;

import com.hello.pet.media.live.custom.hello.HelloMediaLivePlayer;
import com.hello.pet.media.live.custom.tencent.TencentMediaLivePlayer;

public class PetMediaLivePlayerBuilder {
    public static PetMediaLivePlayer createPlayer(Context context) {
        String mode = PetLivePlayerConfig.getLiveMode();
        if (mode.equals(PetLivePlayerConfig.MODE_HELLO)) {
            return new HelloMediaLivePlayer(context);
        }
        // Any other mode, including old, new or compatible, falls through to the HEVC check.
        boolean supportHevc = PetLivePlayerConfig.isHevcSupported();
        if (supportHevc) {
            return new TencentMediaLivePlayer(context);
        } else {
            return new HelloMediaLivePlayer(context);
        }
    }

    /**
     * The type argument is ignored; selection is the same as createPlayer.
     */
    public static PetMediaLivePlayer createPlayerForType(Context context, PetMediaLivePlayerType type) {
        return createPlayer(context);
    }
}
