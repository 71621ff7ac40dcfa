/*
 * Turns a server reply from Base64 text into a UTF-8 string by DES decryption; a bad key, Base64
 * text or padding throws.
 */
package com.coder.kzxt.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 服务器返回的数据是 DES(ECB, PKCS5Padding) 加密后的 Base64 文本
 */
public class Decrypt_Utils {
	public static String decode(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses only the first 8 bytes of the key and throws InvalidKeyException when
		// there are fewer.
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
