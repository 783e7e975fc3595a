/*
 * Stand-in market server: the session cipher that matches the app's LoginProtocol (RC4 with the session key that
 * the LOGIN_NEW reply hands out; the key stream restarts for every message).
 */
package standin.server;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class SessionCodec {
    private final byte[] key;

    SessionCodec(String key) {
        this.key = key.getBytes();
    }

    byte[] encrypt(byte[] data) throws Exception {
        if (key.length == 0) {
            return data;
        }
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return cipher.doFinal(data);
    }

    byte[] decrypt(byte[] data) throws Exception {
        return encrypt(data);
    }
}
