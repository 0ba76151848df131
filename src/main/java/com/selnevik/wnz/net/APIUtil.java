package com.selnevik.wnz.net;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the request fields: the MD5 hex digest of key, then every field name and value in
 * name order, then key again.
 */
public class APIUtil {

	public static String sign(Map<String, String> params, String key) {
		StringBuilder text = new StringBuilder(key);
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getValue() != null) {
				text.append(entry.getKey()).append(entry.getValue());
			}
		}
		text.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
