/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the lowercase hex digest.
 */
package com.jalvitor.platform.core.utils.security;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class MD5Util {

	public static String md5(String content) {
		return DigestUtils.md5DigestAsHex(content.getBytes(StandardCharsets.UTF_8));
	}

}
