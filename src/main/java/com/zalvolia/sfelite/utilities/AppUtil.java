/*
 * Static helpers that compare package install times to detect a first install, decide whether a
 * disclaimer is needed, cut an alphanumeric key string from a fresh 256-bit AES key and create an
 * upper-case random UUID string.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AppUtil {

    public static boolean isFirstInstall(Context context){

        boolean firstInstall = false;

        try {
            // This is true only while the app has never been updated, because the two times are
            // equal until then. A lookup failure leaves it false.
            firstInstall = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).firstInstallTime
                ==
                context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return firstInstall;
    }

    public static String generateEncryptionKey(int keyLength) {
        String rvalue;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // 32 key bytes encode to 44 Base64 characters including padding. Removing '-', '_' and
            // '=' leaves at most 43, so keyLength must not be larger than what remains, or
            // substring throws.
            final int outputKeyLength = 256;
            keyGenerator.init(outputKeyLength);
            SecretKey key = keyGenerator.generateKey();
            String keyString = Base64.encodeToString(key.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
            if (!keyString.isEmpty())
            rvalue = keyString.replaceAll("[^A-Za-z0-9]", "")
                    .substring(0, keyLength);
            else
                rvalue = "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            rvalue = "";
        }
        return rvalue;
    }

    public static boolean isDisclaimerRequired(Context context , boolean disclaimerStoredFlag, boolean settingFlag) {

        boolean firstInstall = isFirstInstall(context);

        // A first install is enough on its own; otherwise both flags must be true.
        if ((settingFlag && disclaimerStoredFlag) || firstInstall)
            return true;
        return false;
    }
    public static String getUUIDString() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
