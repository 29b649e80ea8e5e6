/*
 * Decides which live player backend to use and whether the device is treated as able to
 * hard-decode HEVC. The HEVC answer comes from a marker file in the app cache directory:
 * createHevcSupportMarker writes it, and isHevcSupported then reports false. The live mode comes
 * from the "live" module of the config center. It is forced to hello for users whose phone number
 * appears in a whitelist string, and is kept in a static field after the first non-empty answer.
 */
package com.hello.pet.media.live;

import android.text.TextUtils;
import android.util.Log;

import com.hello.pet.support.config.PetBaseConfig;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.configcenterclient.ModuleConfigAccessor;
import com.cytavel.dbbundle.accessor.DBAccessor;

import java.io.File;

public class PetLivePlayerConfig {

    public static final String MODE_OLD = "old";
    public static final String MODE_NEW = "new";
    public static final String MODE_HELLO = "hello";
    public static final String MODE_COMPATIBLE = "compatible";
    private static Boolean hevcSupported = null;

    private static String cachedMode = "";

    /**
     * Only a cached false short-circuits; a null or true cache re-checks the marker, so a marker
     * created later turns the answer to false. With no app context, or on an exception, the result
     * stays true.
     */
    public static boolean isHevcSupported() {
        if (hevcSupported != null) {
            if (hevcSupported.booleanValue() == false) {
                return false;
            }
        }
        try {
            hevcSupported = true;
            if (PetBaseConfig.appContext != null) {
                File f = new File(PetBaseConfig.appContext.getCacheDir(), "pet-hevc-support-make");
                if (f.exists()) {
                    hevcSupported = false;
                }
            }
        } catch (Exception ignored) {
        }
        Log.d("mediatype", "device suppurt hecv hard decoed = " + hevcSupported + ", app context = " + PetBaseConfig.appContext);
        return hevcSupported.booleanValue();
    }

    /**
     * Plain substring match on the raw whitelist string, so a phone number matches if it appears
     * anywhere in it; an empty phone or any exception yields false.
     */
    private static boolean isInWhitelist(ModuleConfigAccessor accessor) {
        boolean isWhiteList = false;
        try {
            String phone = DBAccessor.getInstance().getUserAccessor().getPhone();
            if (TextUtils.isEmpty(phone)) {
                return false;
            }
            String whileList = accessor.getString("pet_live_player_whitelist", "");
            Log.d("live", "white list = " + whileList);
            if (whileList.contains(phone)) {
                isWhiteList = true;
            }
        } catch (Exception ignored) {
        }
        return isWhiteList;
    }

    public static void createHevcSupportMarker() {
        if (PetBaseConfig.appContext != null) {
            try {
                File f = new File(PetBaseConfig.appContext.getCacheDir(), "pet-hevc-support-make");
                if (!f.exists()) {
                    f.createNewFile();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static String getLiveMode() {
        // The cache counts as filled only when non-empty, so if the config returns an empty string
        // the next call queries again.
        if (TextUtils.isEmpty(cachedMode)) {
            //播放模式由配置中心下发
            ModuleConfigAccessor accessor = ConfigCenterManager.getInstance().getModuleConfig("live");
            boolean inWhitelist = isInWhitelist(accessor);
            if (inWhitelist) {
                //如果用户在白名单，强制指定为hello模式
                cachedMode = MODE_HELLO;
            } else {
                //否则走远程配置
                String liveMode = accessor.getString("pet_live_player_mode", MODE_OLD);
                cachedMode = liveMode;
            }
        }
        Log.d("live", "getLiveModeConfig = " + cachedMode);
        return cachedMode;
    }
}
