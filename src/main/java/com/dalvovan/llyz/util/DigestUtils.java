/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters; any failure
 * becomes an IllegalStateException.
 */
package com.dalvovan.llyz.util;

import java.security.MessageDigest;

public class DigestUtils {

	public static String md5(String soure) {
		try {
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff turns each signed byte into 0..255, so %02x always writes two
			// digits.
			for (byte b : MessageDigest.getInstance("MD5").digest(soure.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}


}
