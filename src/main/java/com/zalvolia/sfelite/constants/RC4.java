/*
 * Implements RC4 over UTF-8 text. encrypt runs the bytes through crypt and writes each result byte
 * as two hex digits. decrypt reads the digit pairs back into bytes, runs crypt and decodes UTF-8.
 * crypt redoes the key schedule and keystream on every call from the key field alone, so an
 * instance keeps no other state between calls.
 */
package com.zalvolia.sfelite.constants;

import java.nio.charset.StandardCharsets;

/**
 * RC4 stream cipher for request and response bodies. The text is taken as UTF-8 bytes and the
 * cipher bytes travel as lower-case hex, so "Hi" encrypts to four hex digits. Encrypting and
 * decrypting use the same keystream, so decrypt(encrypt(s)) gives s back. Each call starts the
 * keystream afresh from the key.
 */
public class RC4 {

    /**
     * Final and assigned only in the constructor, so every call uses the same key.
     */
    private final byte[] key;

    /**
     * No key: encrypt and decrypt throw IllegalStateException. The handlers keep one of these
     * and call it only when a body is marked encrypted.
     */
    public RC4() {
        this.key = null;
    }

    public String encrypt(String plainText) {
        byte[] data = crypt(plainText.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The high nibble, then the low one. & 0xF removes sign extension, so byte -1 becomes
            // "ff" rather than a negative digit.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * Reads hex in either case; surrounding white space, such as a trailing line break in a
     * response, is ignored.
     */
    public String decrypt(String cipherHex) {
        String hex = cipherHex.trim();
        // An odd-length input drops its last digit, because length / 2 rounds down.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // parseInt yields 0..255 and the cast keeps the low eight bits, so "ff" becomes byte
            // -1; a non-hex pair throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(crypt(data), StandardCharsets.UTF_8);
    }

    private byte[] crypt(byte[] input) {
        // Checked before any work, so a missing or empty key fails before the input is read.
        if (key == null || key.length == 0) {
            throw new IllegalStateException("RC4 key not set");
        }
        // Key scheduling
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // & 0xFF makes the key byte 0..255, and i % key.length repeats a key shorter than 256
            // bytes.
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        // Keystream XOR
        byte[] output = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // The output is the input XORed with the keystream byte, so running crypt twice with
            // the same key restores the input.
            output[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return output;
    }
}
