package com.priravan.market.util;

import android.util.Base64;

import com.priravan.common.util.LogUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts short secrets (passwords, phone numbers) with the server's RSA public key before they
 * are put into a request. The modulus in this tree is a placeholder, so encryption fails (null)
 * until the real key is filled in.
 */
public class RSACryption {
    /** RSA公钥模数 */
    private static final byte[] RSA_N = { 0 }; // PLACEHOLDER
    private static final byte[] RSA_E = { 1, 0, 1 };

    /**
     * @return Base64 text of the RSA/PKCS1 cipher text, or null when the input is null or the key
     *         cannot be used
     */
    public static String rsaEncrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, RSA_N), new BigInteger(1, RSA_E));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }
}
