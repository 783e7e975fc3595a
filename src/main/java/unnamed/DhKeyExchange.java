/*
 * Performs a Diffie-Hellman key agreement over BigInteger values: either the caller supplies
 * generator, prime and private key, or the size constructor draws them at random. Both
 * constructors compute the public key as generator^privateKey mod prime. Once the peer's public
 * key arrives, computeSharedSecret raises it to the private key, digests the result with ByteUtil
 * and keeps the digest as lowercase hex text and as the bytes of that text. The secret getters
 * return null until computeSharedSecret has run.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import unnamed.RsaEncryption.PaddedBigInteger;

public class DhKeyExchange {

	private byte[] secretBytes;
    private String secretHex;
    /**
     * 生成元
     */
    private BigInteger generator;
    /**
     * 大素数
     */
    private BigInteger prime;
    /**
     * 私钥
     */
    private BigInteger privateKey;
    /**
     * 公钥
     */
    private BigInteger publicKey;
    /**
     * 双方密钥
     */
    BigInteger sharedSecret;
    /**
     * 对方公钥
     */
    BigInteger peerPublicKey;

    /**
     * 指定生成元,大素数,私钥初始化.
     * @param generator 生成元
     * @param prime 大素数
     * @param privateKey 私钥
     */
    public DhKeyExchange(PaddedBigInteger generator, PaddedBigInteger prime, PaddedBigInteger privateKey){
        this.generator = generator;
        this.prime = prime;
        this.privateKey = privateKey;
        //计算公钥
        publicKey = this.generator.modPow(this.privateKey, this.prime);
    }

    /**
     * 随机生成生成元,大素数,私钥初始化.
     * @param size 使用字节数
     */
    public DhKeyExchange(int size){
        Random random = new SecureRandom();
        byte[] number = new byte[size];
        random.nextBytes(number);
        // 生成生成元
        number[0] &= 0x3F;
        number[size-1] |= 0x01;
        BigInteger base = new BigInteger(1, number);
        // 生成大素数(安全素数 p = 2q + 1)
        BigInteger q;
        BigInteger p;
        do {
            // q has size*8-2 bits, so p = 2q + 1 has size*8-1 bits; the loop repeats until p is
            // also prime, which keeps p a safe prime.
            q = BigInteger.probablePrime(size * 8 - 2, random);
            p = q.shiftLeft(1).add(BigInteger.ONE);
        } while (!p.isProbablePrime(100));
        this.prime = new PaddedBigInteger(p.toByteArray());
        // 生成元取平方, 落在 q 阶子群中
        this.generator = new PaddedBigInteger(base.modPow(BigInteger.valueOf(2), p).toByteArray());
        // 生成私钥
        random.nextBytes(number);
        // Reuses the buffer; clearing the top bit and setting the low bit gives an odd, positive
        // private key below 2^(8*size-1).
        number[0] &= 0x7F;
        number[size-1] |= 0x01;
        this.privateKey = new PaddedBigInteger(number);
        // 计算公钥
        publicKey = this.generator.modPow(this.privateKey, this.prime);
    }

    /**
     * 获取生成元
     */
    public BigInteger getGenerator(){
        return this.generator;
    }

    /**
     * 获取大素数
     */
    public BigInteger getPrime(){
        return this.prime;
    }

    /**
     * 获取公钥
     */
    public BigInteger getPublicKey(){
        return this.publicKey;
    }


	public byte[] getSecretBytes() {
		return secretBytes;
	}


	public String getSecretHex() {
		return secretHex;
	}

	/**
     * 获取私钥
     */
    public BigInteger getPrivateKey(){
        return this.privateKey;
    }

    public BigInteger getSharedSecret(){
        return this.sharedSecret;
    }

    public BigInteger getPeerPublicKey(){
        return this.peerPublicKey;
    }

    /**
     * 计算双方的密钥.
     */
    public void computeSharedSecret(PaddedBigInteger peerPublicKey){
        this.peerPublicKey = peerPublicKey;
        sharedSecret = peerPublicKey.padModPow(privateKey, prime);
        secretBytes = ByteUtil.digest(sharedSecret.toByteArray());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < secretBytes.length; ++ i) {
        	// Masking to 0..255 and left-padding single digits gives exactly two characters per
        	// byte, e.g. 0x0A becomes "0a" rather than "a".
        	String hex = Integer.toHexString(secretBytes[i] & 0xFF);
        	if (hex.length() == 1) {
        		sb.append('0');
        		sb.append(hex);
        	} else {
        		sb.append(hex);
        	}
        }
        secretHex = sb.toString();
        // From here on getSecretBytes returns the hex characters encoded in the default charset
        // rather than the raw digest.
        secretBytes = secretHex.getBytes();
    }
}
