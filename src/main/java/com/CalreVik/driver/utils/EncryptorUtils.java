/*
 * Hex encoding and decoding helpers, plus password-based AES encryption and HMAC-SHA1 and MD5
 * digests, all returning lowercase hex. encrypt derives a 256-bit AES key from a password and a
 * hex-encoded salt with PBKDF2 (HMAC-SHA1, 1024 iterations). It then decodes a hex IV, encrypts
 * the message with AES-CBC and PKCS5 padding, and hex-encodes the ciphertext. For non-null input,
 * bin2hex and bytesToHex give the same string by different means.
 */
package com.CalreVik.driver.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptorUtils {

    /**
     * Indexed by a 4-bit value to get its hex digit.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Returns null for null input. Each byte becomes exactly two characters.
     */
    public static String bin2hex(byte[] b) {


        if (b == null) {
            return null;
        }


        int len = b.length;
        String data = "";
        for (int i = 0; i < len; i++) {
            // Masking turns a negative byte into 0 to 255. For example, (byte)-1 becomes 255 and
            // prints as "ff".
            int value = (b[i] & 0xFF);


            // Values below 16 have a single hex digit and get a leading zero, so 0x0A gives "0a".
            if (value < 16) {
                data += "0" + Integer.toHexString(b[i] & 0xFF);
            } else {
                data += Integer.toHexString(b[i] & 0xFF);
            }
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        // Unlike bin2hex, null input throws here.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // The high nibble comes first. For example, 0xA7 gives 'a' then '7'.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    public static String encrypt(String salt, String iv, String message,
                                 String admin_password)
            throws Exception {
        SecretKeyFactory factory = SecretKeyFactory
                .getInstance("PBKDF2WithHmacSHA1");
        // The 256-bit output yields a 32-byte key, so the cipher below runs as AES-256.
        KeySpec spec = new PBEKeySpec(admin_password.toCharArray(),
                hex2bin(salt), 1024, 256);
        SecretKey tmp = factory.generateSecret(spec);


        SecretKeySpec secret_key = new SecretKeySpec(tmp.getEncoded(), "AES");


        byte[] ivv = hex2bin(iv);
        new String(ivv);


        // The IV must decode to 16 bytes (32 hex characters), the AES block size, or cipher.init
        // throws.
        IvParameterSpec ivspec = new IvParameterSpec(ivv);


        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret_key, ivspec);
        // The message is encoded with the platform default charset before encryption.
        byte[] enc = cipher.doFinal(message.getBytes());
        return new String(bin2hex(enc));

    }


    /**
     * Each pair of characters is parsed in base 16, so "0aff" gives {0x0A, (byte)0xFF}. An odd
     * trailing character is ignored, input shorter than two characters gives null, and non-hex
     * characters throw NumberFormatException.
     */
    public static byte[] hex2bin(String hex_str) {
        if (hex_str == null) {
            return null;
        }
        if (hex_str.length() < 2) {
            return null;
        }
        int len = hex_str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(hex_str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }

    /**
     * Computes the HMAC-SHA1 of a value keyed with the given salt, as lowercase hex.
     *
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException
     */
    public static String hmacSha1(String value, String salt) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

        String type = "HmacSHA1";
        // Unlike in encrypt, the salt's raw string bytes are the key; they are not decoded from
        // hex.
        SecretKeySpec secret = new SecretKeySpec(salt.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);

        byte[] bytes = mac.doFinal(value.getBytes());

        return bytesToHex(bytes);
    }

    /**
     * Hex MD5 digest of the string's default-charset bytes. It returns an empty string if MD5 is
     * unavailable.
     */
    public final static String md5(final String s) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit bytes so every byte gives two characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
