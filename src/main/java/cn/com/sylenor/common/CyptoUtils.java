/*
 * Turns text into DES-encrypted lower-case hex and back; both directions go through crypt with a
 * key built from the key string's UTF-8 bytes. encode fails with a RuntimeException, while decode
 * answers null for anything it cannot read, so callers must treat null as "no value".
 */
package cn.com.sylenor.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密解密工具包: DES with the given key string, the result as hex text.
 */
public class CyptoUtils {
	private final static String ALGORITHM = "DES";

	/**
	 * DES加密, null for null data
	 */
	public static String encode(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] bytes = crypt(Cipher.ENCRYPT_MODE, key, data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Two hex digits per byte, so the output is twice the cipher length: one 8-byte
				// block becomes 16 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * DES解密, null for null or unreadable data
	 */
	public static String decode(String key, String data) {
		// An odd length cannot be hex pairs, so it is rejected before parsing.
		if (data == null || data.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// A non-hex digit throws NumberFormatException, which the catch turns into null.
				bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(crypt(Cipher.DECRYPT_MODE, key, bytes), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] crypt(int mode, String key, byte[] data) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		// PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of text give one block, and 8
		// bytes give two.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher.doFinal(data);
	}
}
