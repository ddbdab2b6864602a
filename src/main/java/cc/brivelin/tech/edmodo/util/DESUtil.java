/*
 * Encrypts or decrypts bytes with DES in ECB mode with PKCS5 padding. Both directions share one
 * helper that builds the key from the string's bytes.
 */
package cc.brivelin.tech.edmodo.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密
 * 
 */
public class DESUtil {

	public static byte[] desEncode(byte[] data, String key) {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] desDecode(byte[] data, String key) {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 key bytes and throws for shorter keys. That failure,
			// like any other, is printed and becomes a null return.
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
