package com.meldelix.toybox.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util
{
	/**
	 * Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable.
	 */
	public static String md5Hex(byte[] bytes) {
		String result = "";
		
		try {
			// get the MD5 digest as byte array
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] md5Bytes = md.digest();

			// convert the byte array into hexadecimal format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				// Masking turns the signed byte into 0–255. Example: byte -1 becomes 255 and
				// prints as "ff".
				sb.append(String.format("%02x", md5Bytes[i] & 0xff));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// ignore, just produce a 0-length string
		}
		
		return result;		
	}
}
