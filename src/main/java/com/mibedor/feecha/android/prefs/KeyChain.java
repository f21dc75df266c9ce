/*
 * Stores credentials and other string or long values in one app-wide SecuredPreferences store,
 * built over a private shared-preferences file named by the securePref string resource.
 * getInstance creates the single instance on first use from the application context. Every write
 * opens an editor, applies one change and commits it before returning.
 */
package com.mibedor.feecha.android.prefs;

import android.content.Context;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;

public class KeyChain
{
    private final static String USERNAME = "username";
    private final static String PASSWORD = "password";

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static KeyChain keychain = null;
    private SecuredPreferences securePrefs = null;

    private KeyChain(Context ctx)
    {
        // The wrapper gets the application context rather than ctx, so the store does not hold on
        // to an activity passed in.
        securePrefs = new SecuredPreferences(ctx.getApplicationContext(), ctx.getSharedPreferences(ctx.getResources().getString(R.string.securePref), Context.MODE_PRIVATE));
    }

    public static KeyChain getInstance()
    {
        if (keychain == null)
            keychain = new KeyChain(FeechaApp.getAppContext());

        return keychain;
    }

    public void saveUsername(String username)
    {
        saveString(USERNAME, username);
    }

    public String getUsername()
    {
        return getString(USERNAME);
    }

    public void savePassword(String pwd)
    {
        saveString(PASSWORD, pwd);
    }

    public String getPassword()
    {
        return getString(PASSWORD);
    }

    /**
     * Returns null when the key was never saved or has been removed.
     */
    public String getString(String key)
    {
        return securePrefs.getString(key, null);
    }

    public void saveString(String key, String value)
    {
        SecuredPreferences.Editor secureEditor = securePrefs.edit();
        secureEditor.putString(key, value);
        secureEditor.commit();
    }

    /**
     * Returns 0 when the key is absent, so a stored 0 and a missing value look the same.
     */
    public long getLong(String key)
    {
        return securePrefs.getLong(key, 0L);
    }

    public void saveLong(String key, long value)
    {
        SecuredPreferences.Editor secureEditor = securePrefs.edit();
        secureEditor.putLong(key, value);
        secureEditor.commit();
    }

    public void removeValue(String key)
    {
        SecuredPreferences.Editor secureEditor = securePrefs.edit();
        secureEditor.remove(key);
        secureEditor.commit();
    }

    /**
     * Removes every entry, including values other classes stored under their own keys.
     */
    public void clearKeyChain()
    {
        SecuredPreferences.Editor secureEditor = securePrefs.edit();
        secureEditor.clear();
        secureEditor.commit();
    }
}
