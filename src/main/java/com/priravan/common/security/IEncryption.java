package com.priravan.common.security;

/**
 * Encrypts request bodies and decrypts responses; {@link unnamed.CryptoCodec} is its other name.
 * Implementations may throw any exception.
 */
public interface IEncryption {

    byte[] encrypt(byte[] data) throws Exception;

    byte[] decrypt(byte[] data) throws Exception;
}
