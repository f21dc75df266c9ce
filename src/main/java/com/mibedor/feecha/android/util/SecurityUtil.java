/*
 * Hashing, signing and password-based encryption helpers built on standard JCA algorithms.
 * encryptString yields a lowercase SHA-1 hex digest, and generateSalt builds on it. hmac signs a
 * string with a string key. encrypt and decrypt are inverses using PBEWithMD5AndDES, and a value
 * round-trips only when both calls get the same password and salt.
 */
package com.mibedor.feecha.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
	
	private final static String UTF8_CHARSET = "UTF-8";
	private static final String HMAC_SHA1_ALGORITHM = "HmacSha1";
	
	/**
	 * Hash using SHA-1 Algorithm.
	 * 
	 * @return lowercase hex digest, or null if SHA-1 is unavailable
	 */
	public static String encryptString(String string) {
		String encryptedString = null;
		// Uses the platform default charset, so non-ASCII input is hashed according to that
		// charset.
		byte[] defaultBytes = string.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.reset();
			md.update(defaultBytes);
			byte messageDigest[] = md.digest();
			StringBuffer hexString = new StringBuffer();
			// convert to hexadecimal string
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single hex digits so that each byte gives two characters: 0x0A becomes
				// "0a", and a SHA-1 digest always becomes 40 characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			encryptedString = hexString.toString();
		
		} catch (NoSuchAlgorithmException nsae) {
			System.out.println("SecurityUtil > encryptString() - NoSuchAlgorithmException > " + nsae.getMessage());
		}
		return encryptedString;
	}
	
	/**
	 * Sign a string using HMAC SHA1 Algorithm.
	 * 
	 * @return Base64 encoded signature, or an empty string on failure
	 */
	public static String hmac(String stringToSign, String key) {
		// Stays empty when the algorithm is unavailable or the key is rejected; only an encoding
		// failure is rethrown.
		String signature = "";
		try {
			final byte[] secretyKeyBytes = key.getBytes(UTF8_CHARSET);
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretyKeyBytes, HMAC_SHA1_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(secretKeySpec);
			final byte[] data = stringToSign.getBytes(UTF8_CHARSET);
			final byte[] rawHmac = mac.doFinal(data);
			// Base64.DEFAULT wraps lines and ends the text with a newline, so the signature
			// carries a trailing line break.
			final String base64Hmac = new String(Base64.encode(rawHmac, Base64.DEFAULT));
			signature = base64Hmac;
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 is unsupported!", e);
		}
		return signature;
	}
	
	/**
	 * Generate a salt from the given strings: they are concatenated, the
	 * length of the result is appended, and the whole is SHA-1 hashed.
	 * @param constants
	 * @return SHA-1 hex of the concatenated strings and their total length.
	 */
	public static String generateSalt(String[] constants) {
		// For example, {"ab","cde"} hashes "abcde5", and an empty array hashes "0".
		String str = "";
		for(String a : constants) {
			str += a;
		}
		return SecurityUtil.encryptString(str + str.length());
	}
	
	/**
	 * PBE encrypt data with password and salt.
	 * 
	 * @param dataToEncrypt
	 * @param password
	 * @param salt
	 * @return Base64 encoded cipher text
	 */
	public static String encrypt(String dataToEncrypt, String password, String salt) {
	    try {
			// Null data is encrypted as zero bytes instead of failing; a null password or salt
			// throws, and the error is wrapped in a RuntimeException.
			final byte[] bytes = dataToEncrypt != null ? dataToEncrypt.getBytes(UTF8_CHARSET) : new byte[0];

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(new PBEKeySpec(password.toCharArray()));
			Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			// The salt's UTF-8 bytes and the iteration count of 20 must be the same as those used
			// in decrypt.
			pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt.getBytes(UTF8_CHARSET), 20));
			// NO_WRAP keeps the cipher text on a single line, and decrypt's DEFAULT decoder reads
			// it back.
			return new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP), UTF8_CHARSET);
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}

	/**
	 * PBE decrypt data with password and salt.
	 * 
	 * @param dataToDecrypt
	 * @param password
	 * @param salt
	 * @return Decrypted string 
	 */
	public static String decrypt(String dataToDecrypt, String password, String salt) {
	    try {
	        final byte[] bytes = dataToDecrypt != null ? Base64.decode(dataToDecrypt, Base64.DEFAULT) : new byte[0];

	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(password.toCharArray()));
	        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
	        pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt.getBytes(UTF8_CHARSET), 20));
	        return new String(pbeCipher.doFinal(bytes), UTF8_CHARSET);
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
}
