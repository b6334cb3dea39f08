/*
 * Supplies the clear-data and import passwords, preferring values stored in the settings over
 * built-in constants. It also derives a salted SHA-256 hex digest of a password. getHashedPassword
 * mixes its fallBackValue argument and a fixed salt into the hashed input.
 */
package com.zalvolia.sfelite.utilities;

import android.text.TextUtils;

import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtility
{
    private static final String CLEAR_DATA_PASSWORD = "<CLEAR_DATA_PASSWORD>";
    private static final String IMPORT_DB_LOCAL_PASSWORD = "<IMPORT_DB_LOCAL_PASSWORD>";
    private static final String SALT_VALUE = "<SALT_VALUE>";

    /**
     * Get configured default password.
     *
     * @return Password
     */
    public static String getClearDataPassword ()
    {
        String clearDataPassword = DataLayer.setting.getValue (SettingIdentifiersStrings.CLEAR_DATA_PASSWORD.name ());

        // A null setting and an empty setting both fall through to the built-in constant.
        if (!TextUtils.isEmpty (clearDataPassword))
        {
            return clearDataPassword;
        }
        else
        {
            return CLEAR_DATA_PASSWORD;
        }
    }

    /**
     * Get configured default password.
     *
     * @return Password
     */
    public static String getImportDbPassword ()
    {
        String importDbLocalPassword = DataLayer.setting.getValue (SettingIdentifiersStrings.IMPORT_DB_LOCAL_PASSWORD.name ());

        // The same rule as above: a null or empty setting falls back to the constant.
        if (!TextUtils.isEmpty (importDbLocalPassword))
        {
            return importDbLocalPassword;
        }
        else
        {
            return IMPORT_DB_LOCAL_PASSWORD;
        }
    }

    /**
     * Convert a string password to "SHA-256" equivalent
     *
     * @param msg            Password to hash
     * @param fallBackValue  String prepended to the hashed text, also returned in case of error
     *
     * @return String
     */
    public static String getHashedPassword (String msg, String fallBackValue)
    {
        // The hashed input is fallBackValue, then the salt, then msg lowercased, so passwords that
        // differ only in case produce the same hash.
        String temp = String.format ("%s%s%s", fallBackValue, SALT_VALUE, msg.toLowerCase ());

        try
        {
            MessageDigest digest = MessageDigest.getInstance ("SHA-256");
            byte[] hash = digest.digest (temp.getBytes (StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder ();

            for (byte b : hash)
            {
                // Masking with 0xff turns a negative byte into 0..255. A single-digit result, such
                // as "a" for 0x0a, gets a leading '0', so the 32 bytes always give 64 hex
                // characters.
                String hex = Integer.toHexString (0xff & b);

                if (hex.length () == 1) hexString.append ('0');

                hexString.append (hex);
            }

            return hexString.toString ();
        }
        catch (NoSuchAlgorithmException e)
        {
            // The string returned on this path is fallBackValue unchanged, with no hashing.
            return fallBackValue;
        }
    }
}
