/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule once into a 256-byte
 * state, and transform copies that state on each call, so every message starts from the same
 * keystream. Encrypting and decrypting are the same XOR, so applying transform twice returns the
 * input.
 */
package unnamed;

public class Rc4Cipher {
    private byte[] key;
    private byte[] sbox;

    /**
     * The key needs at least one byte, because its length is used as a modulus.
     */
    public Rc4Cipher(byte[] key) {
        this.key = key;
        this.sbox = new byte[256];
        int i, iKey = 0;
        int index1 = 0;
        for (i = 0; i < this.sbox.length; i++) {
            this.sbox[i] = (byte) (i & 0xFF);
        }

        int j;
        for (i = index1, j = 0; i < this.sbox.length; i++) {
            // Java bytes are signed, but masking the remainder with 0xFF still gives the sum
            // modulo 256, so j stays within 0 to 255.
            j = (j + this.sbox[i] + this.key[iKey++ % this.key.length]) % this.sbox.length & 0xFF;
            swap(this.sbox, i, j);
        }
    }

    private void swap(byte[] sbox, int x, int y) {
        byte tmp = sbox[x];
        sbox[x] = sbox[y];
        sbox[y] = tmp;
    }

    public byte[] transform(byte[] data) {
        byte[] res = new byte[data.length];

        // Clone sbox
        byte[] clone = this.sbox.clone();
        // Working on the copy leaves the stored state unchanged, so calls do not affect each
        // other.
        int i = 0, j = 0, k = 0;

        for (int l = 0; l < data.length; l++) {
            i++;
            i %= clone.length;
            j = (j + clone[i]) % clone.length & 0xFF;
            swap(clone, i, j);
            k = (clone[i] + clone[j]) % clone.length & 0xFF;
            int temp = clone[k];
            res[l] = (byte) (data[l] ^ temp);
        }
        return res;
    }

    public byte[] apply(byte[] data) {
        return transform(data);
    }

}
