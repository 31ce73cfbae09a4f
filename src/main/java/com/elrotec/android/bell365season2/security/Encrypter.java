package com.elrotec.android.bell365season2.security;

/**
 * Contract for reversible string encryption whose two methods may throw any exception.
 */
public interface Encrypter {
    String encrypt(String data) throws Exception;
    String decrypt(String encryptedData) throws Exception;
}
