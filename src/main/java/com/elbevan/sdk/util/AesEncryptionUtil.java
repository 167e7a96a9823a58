/*
 * AES in CBC mode with PKCS5 padding over UTF-8 text, producing and taking Base64 text. The key
 * and IV strings are each fitted to exactly 16 bytes, so the key is AES-128, and encrypt and
 * decrypt must be given the same pair.
 */
package com.elbevan.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/CBC/PKCS5Padding，UTF-8，密文为Base64文本）；不依赖Android，平台模拟服务也使用
 */
public class AesEncryptionUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int BLOCK_SIZE = 16;

	/**
	 * 加密
	 * 
	 * @param text
	 *            明文
	 * @param key
	 *            密钥，补0或截取为16字节
	 * @param iv
	 *            向量，补0或截取为16字节
	 * @return Base64密文
	 */
	public static String encrypt(String text, String key, String iv) {
		try {
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key, iv);
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encode(encrypted);
		} catch (GeneralSecurityException e) {
			// Failures are wrapped as unchecked exceptions: IllegalStateException here,
			// IllegalArgumentException on decrypt, where a wrong key or corrupt text shows up.
			throw new IllegalStateException("AES加密失败: " + e.getMessage(), e);
		}
	}

	/**
	 * 解密
	 * 
	 * @param text
	 *            Base64密文
	 * @param key
	 *            密钥，补0或截取为16字节
	 * @param iv
	 *            向量，补0或截取为16字节
	 * @return 明文，密文为空时返回空串
	 */
	public static String decrypt(String text, String key, String iv) {
		// Empty input returns before any Base64 decoding or cipher setup.
		if (text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key, iv);
			byte[] decrypted = cipher.doFinal(Base64.decode(text));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("AES解密失败: " + e.getMessage(), e);
		}
	}

	private static Cipher createCipher(int mode, String key, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(fit(key), "AES"), new IvParameterSpec(fit(iv)));
		return cipher;
	}

	/** 补0或截取为16字节 */
	private static byte[] fit(String value) {
		// Arrays.copyOf pads with zero bytes or truncates: a 3-byte string becomes those 3 bytes
		// plus 13 zeros, and 20 bytes keep the first 16; a multi-byte UTF-8 character can be cut
		// in the middle.
		return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), BLOCK_SIZE);
	}
}
