package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A byte cipher that adds the bytes of two keys, each repeated
 * over the length of the input, to every input byte.
 */
public class KeyedByteCipher implements CryptoCodec {

    private String firstKey;
    private String secondKey;

    /**
     * @param firstKey   The first cipher key.
     * @param secondKey  The second cipher key.
     */
    public KeyedByteCipher(String firstKey, String secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    public byte[] encrypt(byte[] plainText) throws UnsupportedEncodingException {
        byte[] cipherText = new byte[plainText.length];
        // Get raw byte data from the keys
        byte[] first = firstKey.getBytes();
        byte[] second = secondKey.getBytes();
        
        // Pointer (index) on the two lists
        int firstPointer = 0;
        int secondPointer = 0;
        
        // Traverse each byte
        for (int textPtr = 0; textPtr < plainText.length; textPtr++) {
            // Shift over if it gets to the end of the key and reset the pointer
            if (firstPointer == first.length) {
                firstPointer = 0;
            }
            if (secondPointer == second.length) {
                secondPointer = 0;
            }
            
            // Encrypt
            cipherText[textPtr] = (byte) ((plainText[textPtr] + (first[firstPointer] + second[secondPointer])) % 256);
            
            // Advance the pointer with the corresponding input
            firstPointer++;
            secondPointer++;
        }
        
        return cipherText;
    }

    // Reverses the transformation applied by encrypt
    @Override
    public byte[] decrypt(byte[] cipherText) throws UnsupportedEncodingException {
        byte[] plainText = new byte[cipherText.length];
        byte[] first = firstKey.getBytes();
        byte[] second = secondKey.getBytes();
        for (int textPtr = 0; textPtr < cipherText.length; textPtr++) {
            plainText[textPtr] = (byte) (cipherText[textPtr] - (first[textPtr % first.length] + second[textPtr % second.length]));
        }
        return plainText;
    }
}
