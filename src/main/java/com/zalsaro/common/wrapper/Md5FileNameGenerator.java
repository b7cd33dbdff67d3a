/*
 * Turns a url into a file name: the lowercase hex MD5 of its UTF-8 bytes, 32 characters long. The
 * one shared instance keeps no state.
 */
package com.zalsaro.common.wrapper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cached file after the MD5 of its url.
 */
public class Md5FileNameGenerator {
    private static final Md5FileNameGenerator instance = new Md5FileNameGenerator();

    public static Md5FileNameGenerator getInstance() {
        return instance;
    }

    public String generate(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number; %032x restores the leading zeros
            // BigInteger drops, keeping the length at 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are wrapped so callers need not declare them.
            throw new IllegalStateException(e);
        }
    }
}
