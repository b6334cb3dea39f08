/*
 * Stores app settings by key in an encrypted shared preferences file, reached through a lazily
 * built singleton. Keys and values are encrypted under a master key that is created in, or fetched
 * from, the Android key store on first use. Each put commits synchronously and returns whether the
 * write succeeded. Each get returns a fixed default when the key is absent.
 */
package com.zalvolia.sfelite.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class PreferencesManager {

    private final int BOOLEAN_TYPE = 1;
    private final int FLOAT_TYPE = 2;
    private final int DOUBLE_TYPE = 3;
    private final int LONG_TYPE = 4;
    private final int INTEGER_TYPE = 5;
    private final int STRING_TYPE = 6;

    private static PreferencesManager instance = null;

    private SharedPreferences preferences;

    private static final String PREFERENCES_NAME = "SFE_LITE_PREFERENCES";

    private PreferencesManager(Context context){
        try {
            // Key names are encrypted deterministically with AES-256-SIV so the same key can be
            // looked up again; values use AES-256-GCM.
            this.preferences = EncryptedSharedPreferences.create(PREFERENCES_NAME, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException e) {
            // If creation throws, the exception is only printed and preferences stays unassigned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context is passed.
     */
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    /**
     * Has the same first-call behaviour as getInstance, so it can build the instance at startup
     * ahead of later lookups.
     */
    public static PreferencesManager initialize(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }

        return instance;
    }

    public boolean putBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread and returns false if the write did not
        // reach storage. The other put methods follow the same pattern.
        return editor.commit();
    }

    public boolean putInt(@NonNull String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean putLong(@NonNull String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean putFloat(@NonNull String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public boolean putString(@NonNull String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // Removes every stored key; the commit result is not returned.
        editor.commit();
    }

    public boolean getBoolean(@NonNull String key) {
        // An absent key reads as false. The other getters default to 0, or to null for strings.
        return preferences.getBoolean(key, false);
    }

    public int getInt(@NonNull String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(@NonNull String key) {
        return preferences.getLong(key, 0);
    }

    public float getFloat(@NonNull String key) {
        return preferences.getFloat(key, 0);
    }

    public String getString(@NonNull String key) {
        return preferences.getString(key, null);
    }

    public void removePreference(@NonNull String key) {
        // Removal is committed synchronously and its result is discarded.
        preferences.edit().remove(key).commit();
    }
}
