/*
 * Symmetric string cipher. encrypt takes the UTF-8 bytes of the text, runs AES/CBC/PKCS5Padding
 * and returns unwrapped Base64, and decrypt reverses each step. Key and IV are fixed at
 * construction, so the same text always gives the same output.
 */
package com.elrotec.android.bell365season2.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 암복호화. 키와 IV 는 문자열의 UTF-8 바이트, 암호문은 Base64 문자열.
 * URL 에 넣을 때는 호출하는 쪽에서 URLEncoder 로 인코딩한다.
 */
public class StringEncrypter implements Encrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public StringEncrypter(String key, String iv) {
        // The key's UTF-8 byte length must be 16, 24 or 32, and the IV's must be 16. These lengths
        // are checked by cipher.init, not here, and non-ASCII characters count as more than one
        // byte.
        keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String encrypt(String data) throws Exception {
        // A new Cipher is created per call, so concurrent calls share no cipher state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String encryptedData) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Invalid Base64 throws IllegalArgumentException. A wrong key or damaged data usually
        // fails in doFinal with a padding error.
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
