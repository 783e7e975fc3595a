/*
 * Declares byte-array encrypt and decrypt operations, each allowed to throw any exception.
 */
package unnamed;

/**
 * <p>安全编解码接口</p>
 */
public interface CryptoCodec extends com.priravan.common.security.IEncryption {

    byte[] encrypt(byte[] data) throws Exception;

    byte[] decrypt(byte[] data) throws Exception;
}
