// Stand-in for the company networking library's secret keeper: the secret requests are signed
// with is made on the device (no key server here), kept in prefs and made again once expired.
package com.cytavel.networking.crypto.utils;

import com.cytavel.devicefingerprint.DeviceFingerprint;

import java.util.UUID;

public class SecretHelper {
    private static final long LIFETIME_MILLIS = 24L * 60 * 60 * 1000;
    private static final SecretHelper INSTANCE = new SecretHelper();

    public final Prefs prefs = new Prefs();
    private DeviceFingerprint.Result fp;

    private SecretHelper() {
        checkSecretIsExpired();
    }

    public static SecretHelper a() { return INSTANCE; }

    public synchronized SecretChecker getSecretChecker() { return prefs.checker; }
    public synchronized void setSecretChecker(SecretChecker checker) { prefs.checker = checker; }
    public synchronized DeviceFingerprint.Result getFp() { return fp; }
    public synchronized void setFp(DeviceFingerprint.Result fp) { this.fp = fp; }

    /** Makes a new secret when there is none or the kept one has expired. */
    public synchronized void checkSecretIsExpired() {
        if (prefs.checker == null || prefs.checker.d() <= System.currentTimeMillis()) {
            prefs.checker = new SecretChecker(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                    fp == null ? "" : fp.fingerprint, System.currentTimeMillis() + LIFETIME_MILLIS);
        }
    }

    /** Where the secret is kept. */
    public static class Prefs {
        private SecretChecker checker;

        /** Forgets the kept secret. */
        public void b() { checker = null; }
    }
}
