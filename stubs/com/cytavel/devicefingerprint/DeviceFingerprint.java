// Stand-in for the company's device fingerprint SDK: the fingerprint is a SHA-256 of the device's
// build and ANDROID_ID, made on the device instead of by the SDK's server, and only once
// collecting is allowed.
package com.cytavel.devicefingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceFingerprint {
    private static volatile boolean allowed;

    /** Allows (true) or forbids collecting the device's identifiers. */
    public static void a(boolean allow) { allowed = allow; }

    /** The device's fingerprint, empty while collecting is not allowed; refresh asks anew. */
    public static Result a(Context context, boolean refresh) {
        if (!allowed) return new Result("");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|" + androidId;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return new Result(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Result {
        public final String fingerprint;

        public Result(String fingerprint) { this.fingerprint = fingerprint; }
    }
}
