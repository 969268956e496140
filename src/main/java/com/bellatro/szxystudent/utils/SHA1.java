/*
 * Hashes a byte array with SHA-1 and returns the digest as uppercase hex, two characters per byte.
 */
package com.bellatro.szxystudent.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要
 */
public class SHA1 {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * @return 摘要的十六进制字符串（大写）
	 */
	public String getDigestOfString(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(bytes);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The high nibble goes first, so byte 0xA7 becomes "A7". The mask drops the bits
				// that sign extension brings in when a negative byte is shifted.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// 每个Java平台都必须提供SHA-1
			throw new IllegalStateException(e);
		}
	}
}
