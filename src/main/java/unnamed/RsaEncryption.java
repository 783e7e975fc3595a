/*
 * Encrypts and decrypts byte arrays with an Rc4Cipher whose key comes from a DhKeyExchange.
 * createDefault builds a fresh exchange, and exportKeys serializes its generator, prime and public
 * key as a JSON array of Base64 strings. createFromKeys instead builds the exchange from given g,
 * m and peer values. importKeys decodes the peer's Base64 key, computes the shared secret and
 * creates the cipher. encrypt and decrypt throw MidasNotReadyException until that has succeeded.
 */
package unnamed;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 基于密钥交换的加解密方案。
 */
public class RsaEncryption implements CryptoCodec {

	/** 加解密对象 */
	private Rc4Cipher cipher;

	/** 密钥交换(Key Exchange Algorithms)的过程 */
	private DhKeyExchange keyPair;

	/** 是否使用密钥组合的方式（KeyPairs） */
	private boolean jsonFormat;

	/**
	 * Only the two factories call this, and each one sets jsonFormat and keyPair right after.
	 */
	private RsaEncryption() {
		cipher = null;
		keyPair = null;
	}

	/**
	 * 创建一个 {@link RsaEncryption} 对象， 以 Diffie-Hellman 方式进行密钥交换。下一步需要使用
	 * {@link RsaEncryption#exportKeys()} 函数 将密钥对转为序列化后的公钥串。
	 */
	public static RsaEncryption createDefault() {
		RsaEncryption cipher = new RsaEncryption();
		cipher.jsonFormat = true;
		cipher.keyPair = new DhKeyExchange(64);
		return cipher;
	}

	/**
	 * 从输入的密钥参数中，创建一个 {@link RsaEncryption} 对象 下一步需要调用 {@link RsaEncryption#importKeys(String)}
	 * 然后使用 {@link RsaEncryption#encrypt(byte[])} 进行加解密。
	 * 
	 * @param g
	 * @param m
	 * @param pkPeer
	 */
	public static RsaEncryption createFromKeys(PaddedBigInteger g,
			PaddedBigInteger m, PaddedBigInteger pkPeer) {
		RsaEncryption cipher = new RsaEncryption();
		cipher.jsonFormat = true;
		cipher.keyPair = new DhKeyExchange(g, m, pkPeer);
		return cipher;
	}

	/**
	 * 将密钥串转为字符串形式，以便于系统的传输。
	 * 
	 * @return 返回密钥串
	 */
	public String exportKeys() {
		// Logs and returns null instead of throwing when no exchange exists.
		if (keyPair == null) {
			Logger.error("This encryption never initializes a key pair.");
			return null;
		}

		if (jsonFormat) {
			BigInteger g = keyPair.getGenerator();
			BigInteger m = keyPair.getPrime();
			BigInteger pk = keyPair.getPublicKey();

			// Any missing component makes the export null rather than a partial array.
			if (g == null || m == null || pk == null) {
				return null;
			}

			String str = null;
			try {
				JSONArray arr = new JSONArray();
				// The order is fixed: index 0 is the generator, 1 the prime and 2 the public key,
				// each given as Base64 of its byte form.
				arr.put(0, Base64Util.encode(g.toByteArray()));
				arr.put(1, Base64Util.encode(m.toByteArray()));
				arr.put(2, Base64Util.encode(pk.toByteArray()));
				str = arr.toString();
			} catch (JSONException e) {
				// A JSONException is only logged and leaves str null, so callers see null on
				// failure.
				Logger.printStackTrace(e);
			}
			return str;

		} else {
			BigInteger pk = keyPair.getPublicKey();

			if (pk != null) {
				return Base64Util.encode(pk.toByteArray());
			}
			return null;
		}
	}

	/**
	 * 返回自己的公钥 S*
	 */
	public String getPublicKey() {
		if (keyPair == null)
			return null;
		BigInteger pk = keyPair.getPublicKey();
		// Unlike exportKeys, this gives the key as lowercase hexadecimal, with no padding and no
		// Base64.
		return pk == null ? null : pk.toString(16);
	}

	/**
	 * 根据字符串形式的串密钥，填充交换过程得到最后的密钥，并初始化加解密对象
	 * 
	 * @param key
	 *            密钥串
	 */
	public void importKeys(String key) {
		if (!jsonFormat) {
			return;
		}

		// A null key leaves cipher unset, so encrypt and decrypt keep throwing.
		if (key == null)
			return;

		// Any failure while decoding, exchanging or building the cipher is only logged. cipher
		// keeps its earlier value, so a failed import shows up only later, as
		// MidasNotReadyException.
		try {
			byte[] bytes = Base64Util.decode(key);
			PaddedBigInteger pkPeer = new PaddedBigInteger(bytes);
			keyPair.computeSharedSecret(pkPeer);
			this.cipher = new Rc4Cipher(keyPair.getSecretBytes());
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
	}

	public DhKeyExchange getKeyPair() {
		return keyPair;
	}

	/**
	 * @throws MidasNotReadyException
	 *             如果密钥交换没有完毕，则抛出次异常。
	 * 
	 */
	@Override
	public byte[] encrypt(byte[] data) throws MidasNotReadyException {
		// cipher is set only by a successful importKeys, so this check enforces the call order.
		if (cipher == null) {
			throw new MidasNotReadyException();
		}

		return cipher.transform(data);
	}

	/**
	 * @throws MidasNotReadyException
	 *             如果密钥交换没有完毕，则抛出次异常。
	 * 
	 */
	@Override
	public byte[] decrypt(byte[] data) throws MidasNotReadyException {
		if (cipher == null) {
			throw new MidasNotReadyException();
		}

		return cipher.apply(data);
	}

	/**
	 * BigInteger subclass whose modPow result stays a PaddedBigInteger and whose byte form is
	 * left-padded.
	 */
	public static class PaddedBigInteger extends BigInteger {

		/**
		 * Routes through padModPow so that chained modPow calls keep the subclass.
		 */
		@Override
		public BigInteger modPow(BigInteger e, BigInteger M) {
			return padModPow(e, M);
		}

		public PaddedBigInteger(byte[] value) {
			super(value);
		}

		public PaddedBigInteger(String s, int r) {
			super(s, r);
		}

		public PaddedBigInteger(String s) {
			super(s);
		}

		@Override
		public byte[] toByteArray() {
			return padBytes(super.toByteArray());
		}

		/**
		 * 以{@link BigInteger}的形式返回模幂运算的结果，适用于复杂的计算，例如 S 和 S*
		 * 
		 * @param e
		 *            指数
		 * @param M
		 *            模数
		 */
		public PaddedBigInteger padModPow(BigInteger e, BigInteger M) {
			final BigInteger i = super.modPow(e, M);
			// Rebuilding from the decimal string turns the plain BigInteger result back into a
			// PaddedBigInteger.
			return new PaddedBigInteger(i.toString());
		}

		// 左侧补零到 64 字节
		private byte[] padBytes(byte[] bytes) {
			// Example: a 62-byte value gives offset 2, so the result holds two zero bytes followed
			// by the 62 bytes. Values of 64 bytes or more are returned unchanged.
			int offset = 64 - bytes.length;
			if (offset <= 0) {
				return bytes;
			}

			byte[] result = new byte[64];
			for (int i = 0; i < offset; ++i) {
				result[i] = 0;
			}

			System.arraycopy(bytes, 0, result, offset, bytes.length);
			return result;
		}
	}

	/** 抛出这个异常表示密码算法初始化尚未完成，因为公共密钥尚为收到。 */
	public static class MidasNotReadyException extends Exception {
		/**
		 * The message is fixed, so it does not say which step of the exchange is missing.
		 */
		public MidasNotReadyException() {
			super("S-Key not ready yet to start Midas.");
		}
	}
}
