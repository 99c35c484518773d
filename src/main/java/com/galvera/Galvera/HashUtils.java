/*
 * Hashes the string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex digits. %064x keeps
 * the leading zeros that BigInteger drops.
 */
package com.galvera.Galvera;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * SHA-256 of a string as hex.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String hash(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
        return String.format("%064x", new BigInteger(1, digest));
    }
}
