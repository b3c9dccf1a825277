/*
 * Helpers for a local profile protected by a numeric code: name and code format checks, lockout
 * durations, and PBKDF2-HMAC-SHA256 hashing with a random 16-byte salt. salt and derive produce
 * the values, which are stored as lowercase hex through hex. verify reads them back through unhex,
 * derives again and compares.
 */
package app.jalnetra;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class LocalProfile {
    public static final int ITERATIONS = 600_000;

    /**
     * The 50-character limit applies to the trimmed text.
     */
    public static boolean validName(String value) { return value != null && !value.trim().isEmpty() && value.trim().length() <= 50; }
    /**
     * Accepts 6 to 12 ASCII digits and nothing else.
     */
    public static boolean validCode(String value) { return value != null && value.matches("[0-9]{6,12}"); }

    public static long lockMillis(int attempts) {
        // Ten or more attempts lock for five minutes. Anything lower, including zero or a negative
        // count, locks for 30 seconds.
        if (attempts >= 10) return 5L * 60L * 1000L;
        return 30L * 1000L;
    }

    public static byte[] salt() {
        byte[] result = new byte[16];
        new SecureRandom().nextBytes(result);
        return result;
    }

    /**
     * Yields 32 bytes (256 bits) after 600 000 iterations. clearPassword wipes only the spec's own
     * copy of the code, not the caller's array.
     */
    public static byte[] derive(char[] code, byte[] salt) throws Exception {
        if (salt.length != 16) throw new IllegalArgumentException("Sel invalide");
        PBEKeySpec spec = new PBEKeySpec(code, salt, ITERATIONS, 256);
        try { return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(); }
        finally { spec.clearPassword(); }
    }

    /**
     * A malformed hex string, a salt that is not 16 bytes or a digest that is not 32 bytes throws
     * instead of returning false. The derived bytes are zeroed once the comparison is done.
     */
    public static boolean verify(char[] code, String saltHex, String expectedHex) throws Exception {
        byte[] salt = unhex(saltHex), expected = unhex(expectedHex);
        if (expected.length != 32) throw new IllegalArgumentException("Empreinte invalide");
        byte[] actual = derive(code, salt);
        try { return MessageDigest.isEqual(actual, expected); } finally { Arrays.fill(actual, (byte) 0); }
    }

    public static String hex(byte[] value) {
        StringBuilder result = new StringBuilder();
        // Two lowercase digits per byte. The & 0xff mask turns negative bytes into 80..ff instead
        // of sign-extended text.
        for (byte item : value) result.append(String.format(Locale.ROOT, "%02x", item & 0xff));
        return result.toString();
    }

    public static byte[] unhex(String value) {
        // Needs an even-length, non-empty string of lowercase hex, so "" and uppercase input both
        // throw.
        if (value == null || value.length() % 2 != 0 || !value.matches("[0-9a-f]+")) throw new IllegalArgumentException("Format invalide");
        byte[] result = new byte[value.length() / 2];
        for (int i = 0; i < result.length; i++) result[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
        return result;
    }
}
