/*
 * Wraps a SharedPreferences. Writes go through Editor, which encrypts each value with
 * SecurityUtil, and reads decrypt with the same password and salt. Longs are kept as encrypted
 * decimal text.
 */
package com.mibedor.feecha.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibedor.android.util.DeviceIdentifierUtil;
import com.mibedor.feecha.android.util.SecurityUtil;

/**
 * SharedPreferences whose values are stored encrypted, with a key made from this device's
 * identifier. Keys are stored as given.
 */
public class SecuredPreferences {

	private SharedPreferences delegate;
	private String password;
	private String salt;

	public SecuredPreferences(Context context, SharedPreferences delegate) {
		this.delegate = delegate;
		// Password and salt are computed once here and used for every read and write through this
		// instance.
		this.password = DeviceIdentifierUtil.generateUuid(context);
		// PBE with MD5 and DES takes an 8-byte salt.
		this.salt = SecurityUtil.generateSalt(new String[] { context.getPackageName() }).substring(0, 8);
	}

	public String getString(String key, String defValue) {
		String value = delegate.getString(key, null);
		return value != null ? SecurityUtil.decrypt(value, password, salt) : defValue;
	}

	public long getLong(String key, long defValue) {
		String value = getString(key, null);
		// A missing key returns defValue. Decrypted text that is not a decimal long makes
		// Long.parseLong throw NumberFormatException.
		return value != null ? Long.parseLong(value) : defValue;
	}

	public Editor edit() {
		return new Editor();
	}

	public class Editor {

		/**
		 * One delegate editor per Editor, so every put stays pending until commit.
		 */
		private SharedPreferences.Editor editor = delegate.edit();

		/**
		 * A null value removes the key.
		 */
		public Editor putString(String key, String value) {
			editor.putString(key, value != null ? SecurityUtil.encrypt(value, password, salt) : null);
			return this;
		}

		public Editor putLong(String key, long value) {
			return putString(key, Long.toString(value));
		}

		public Editor remove(String key) {
			editor.remove(key);
			return this;
		}

		public Editor clear() {
			editor.clear();
			return this;
		}

		public boolean commit() {
			// Nothing is written until here. commit runs synchronously and returns false when the
			// write fails.
			return editor.commit();
		}
	}
}
