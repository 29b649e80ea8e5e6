// Stand-in for the company networking library's request secret: the secret, its id, the device
// fingerprint it is bound to and when it expires.
package com.cytavel.networking.crypto.utils;

public class SecretChecker {
    private final String secret;
    private final String secretId;
    private final String fingerprint;
    private final long expireAt;

    public SecretChecker(String secret, String secretId, String fingerprint, long expireAt) {
        this.secret = secret;
        this.secretId = secretId;
        this.fingerprint = fingerprint;
        this.expireAt = expireAt;
    }

    public String a() { return secret; }
    public String b() { return secretId; }
    public long d() { return expireAt; }
}
