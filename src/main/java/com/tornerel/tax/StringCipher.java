package com.tornerel.tax;

/**
 * Stand-in for the SDK's string cipher: it decodes nothing. decrypt returns the data bytes as
 * lowercase hex and ignores the key, so each call site keeps a distinct, stable string (prefs
 * names and keys keep working) without any hidden text being revealed.
 */
public final class StringCipher {
    public static final StringCipher INSTANCE = new StringCipher();

    public String decrypt(byte[] data, byte[] key) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
