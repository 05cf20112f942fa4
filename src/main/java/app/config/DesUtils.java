/*
 * Encrypts and decrypts byte arrays with DES in CBC mode using a fixed IV, and offers an MD5
 * helper that returns lowercase hex. desEncrypt pads the input with zero bytes to a multiple of 8,
 * and desDecrypt strips trailing zeros again. Both return null on failure instead of throwing.
 */
package app.config;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密解密
 *
 */
public class DesUtils {

    /**
     * Used as the CBC IV in both directions, so decryption works only with the IV used to encrypt.
     */
    private static byte[] iv = new byte[] { 0x0b, 0x0c, 0x03, 0x07, 0x05, 0x09,
            0x07, 0x03 };

    public static String md5(byte[] content) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // A 16-byte MD5 digest gives 32 hex characters.
        return StringUtils.toHex(digest);
    }

    /**
     * 解密
     */
    public static byte[] desDecrypt(byte[] msg, byte[] key) {
        byte[] retVal = null;
        try {
            retVal = desDecryptRaw(msg, key);
            // Removes the trailing zero bytes left by the encrypt padding; a plaintext that itself
            // ended in zero bytes loses those too.
            int idx = retVal.length - 1;
            while (idx >= 0 && retVal[idx] == 0) {
                idx--;
            }
            if (idx < retVal.length - 1) {
                retVal = Arrays.copyOf(retVal, idx + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when msg is null, the key is too short, or the length isn't a multiple of 8.
        return retVal;
    }

    private static byte[] desDecryptRaw(byte[] msg, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // DESKeySpec uses the first 8 key bytes and throws if there are fewer, so a 20-byte SHA-1
        // digest works as a key.
        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFac.generateSecret(keySpec);
        // NoPadding needs an input length that is a multiple of 8, otherwise doFinal throws
        // IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        return cipher.doFinal(msg, 0, msg.length);
    }

    public static byte[] desEncrypt(byte[] msg, byte[] key) {
        byte[] retVal = null;
        try {
            int msgLen = msg.length;
            if (msgLen <= 0) {
                // Empty input gives null rather than an empty ciphertext.
                return null;
            }
            // 补零 8的倍数位
            if (msgLen % 8 == 0) {
                retVal = desEncryptRaw(msg, key);
            } else {
                // Example: 13 bytes gives 13 + 8 - 5 = 16, with 3 trailing zero bytes.
                byte[] padded = new byte[msgLen + 8 - msgLen % 8];
                System.arraycopy(msg, 0, padded, 0, msgLen);
                for (int i = 0; i < 8 - msgLen % 8; ++i) {
                    padded[i + msgLen] = 0x00;
                }
                retVal = desEncryptRaw(padded, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    private static byte[] desEncryptRaw(byte[] msg, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFac.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
        // Same parameters as desDecryptRaw except the mode; the two must change together or
        // earlier data won't decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        return cipher.doFinal(msg, 0, msg.length);
    }
}
