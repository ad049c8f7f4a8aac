package com.galrizo.carsafe.tool;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 保存在配置中的密码的加密与解密
 */
public class CipherTool {

	public static String getCipherStringForPerference(String origin) throws UnsupportedEncodingException {
		return Base64.encodeToString(origin.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static String getOriginStringForPerference(String cipher) throws UnsupportedEncodingException {
		return new String(Base64.decode(cipher, Base64.NO_WRAP), "UTF-8");
	}
}
