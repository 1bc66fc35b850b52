/*
 * Computes an MD5 digest of the text's UTF-8 bytes and returns it as hex.
 */
package cn.com.sylenor.common;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class DESTools {

	/**
	 * MD5, as 32 lower-case hex digits of the UTF-8 text
	 */
	public static String Md5(String str) {
		try {
			// MD5 always gives 16 bytes, so the result is 32 characters; a null str fails inside
			// the try and comes out as a RuntimeException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
