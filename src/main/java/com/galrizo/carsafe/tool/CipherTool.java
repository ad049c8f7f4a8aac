/*
 * getCipherStringForPerference and getOriginStringForPerference are inverses built on one cipher
 * helper. Every crypto or Base64 failure is rewrapped as UnsupportedEncodingException, so callers
 * catch a single type.
 */
package com.galrizo.carsafe.tool;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存在配置中的密码的加密与解密:AES/CBC,密钥由应用持有,随机IV放在密文之前,整体Base64。
 * 无法解密的值(例如旧版本保存的密码)以 UnsupportedEncodingException 报告。
 */
public class CipherTool {

	/**
	 * The key bytes come from a fixed 16-character ASCII string, which gives a 128-bit AES key.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec("CarSafe.Pref.Key".getBytes(), "AES");

	public static String getCipherStringForPerference(String origin) throws UnsupportedEncodingException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		try {
			// With PKCS5 padding the ciphertext is the input rounded up to the next multiple of 16
			// bytes. For example, 5 bytes of text give 16 and 16 give 32, so with the IV the
			// output is 32 or 48 bytes before Base64.
			byte[] cipher = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(origin.getBytes("UTF-8"));
			byte[] out = Arrays.copyOf(iv, iv.length + cipher.length);
			System.arraycopy(cipher, 0, out, iv.length, cipher.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new UnsupportedEncodingException(e.toString());
		}
	}

	public static String getOriginStringForPerference(String cipher) throws UnsupportedEncodingException {
		try {
			byte[] in = Base64.decode(cipher, Base64.NO_WRAP);
			// Input shorter than 16 bytes gives a negative length, which the cipher rejects with
			// IllegalArgumentException. That exception is caught and rewrapped, just like a bad
			// Base64 string.
			return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16),
					"UTF-8");
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new UnsupportedEncodingException(e.toString());
		}
	}

	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, KEY, new IvParameterSpec(iv));
		return cipher;
	}
}
