/*
 * Collects device and package facts for the app: a display name for the hardware, the SDK level,
 * and the version name, version code and APK modification time, the last formatted through
 * DateUtils.convertToString. It also wipes the app's private data folder while keeping library,
 * database and ACRA entries. It copies a SQLite database into a folder under the files directory
 * and returns the copy's path or null. Settings helpers read or write the automatic time flag,
 * choosing the System or Global table by comparing the SDK level with JELLY_BEAN_SDK_VERSION.
 * Mock-location checks combine a secure setting with a scan of installed packages against the
 * running process list.
 */
package com.zalvolia.sfelite.utilities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zalvolia.sfelite.SFELiteApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class DeviceManager {

    /**
     * Highest SDK level at which the auto-time flag is read from Settings.System; higher levels
     * read Settings.Global.
     */
    public static final int JELLY_BEAN_SDK_VERSION = 16;

    /**
     * Avoids repeating the brand: manufacturer "Samsung" with model "Samsung SM-X" gives "Samsung
     * SM-X", and "samsung" with "SM-X" gives "Samsung SM-X". The prefix check is case-sensitive,
     * so "samsung" with "Samsung SM-X" yields "Samsung Samsung SM-X".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is, so "lg" becomes "Lg"; null or
     * empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static int getDeviceOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Return application versionName.
     *
     * @param ctx
     * @return
     */
    public static String getAppVersion(Context ctx) {

        PackageInfo pInfo = null;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Return the last modification date of the application package in the given format.
     *
     * @param context
     * @return
     */
    public static String getAppInstallDate(Context context, String theRequiredFormatDate) {
        // Starts at 0, so when the package lookup fails the result is timestamp 0 formatted in the
        // default time zone.
        long time = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // Uses the modification time of the APK at sourceDir, so replacing the APK on an
            // update changes the value returned.
            File sourceApk = new File(appInfo.sourceDir);
            time = sourceApk.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DateUtils.convertToString(time, theRequiredFormatDate);
    }

    public static int getAppVersionCode(Context ctx) {

        PackageInfo pInfo = null;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    public static void clearApplicationData(Context context) {
        Log.e("CLEAR DATA", "Deleting application data...");

        File cacheDirectory = context.getCacheDir();
        // The parent of the cache directory is the app's private data root. Each top-level entry
        // there is deleted recursively unless its name contains "lib" or "database": "cache" and
        // "shared_prefs" go, while "databases" and "lib" stay.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.contains("lib") && !fileName.contains("database")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. An entry whose name contains "ACRA" is skipped, and the directory holding it is
     * then kept and reported as success. The first failed child deletion returns false at once,
     * leaving later siblings in place. A plain file is simply deleted.
     */
    private static boolean deleteDir(File dir) {
        boolean excludeACRA = false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!children[i].contains("ACRA")) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                } else {
                    excludeACRA = true;
                }
            }
        }
        if (!excludeACRA) {
            return dir.delete();
        } else {
            return true;
        }
    }

    /**
     * Copies the database file that the passed context resolves for dbName to
     * <filesDir>/<dbName>/<targetDBName>, creating the folder first. The files directory comes
     * from the application object. Returns the copy's absolute path, or null when the folder
     * cannot be created or any step throws.
     */
    public static String exportDB(Context context, String dbName, String targetDBName) {
        String newDbFilePath = null;
        try {
            Log.e("DB EXPORT", "exporting db");
            String nativeLocation = SFELiteApplication.getApp().getApplicationContext()
                    .getFilesDir().getAbsolutePath();

            nativeLocation = nativeLocation + File.separator + dbName + File.separator;
            File file = new File(nativeLocation);
            file.mkdirs();

            // mkdirs returns false when the folder already exists, so the code checks that the
            // folder exists rather than the return value.
            if (file.exists()) {
                File exportFile = new File(nativeLocation + targetDBName);
                // createNewFile leaves an existing file in place, and FileOutputStream then
                // truncates it, so an earlier export with the same target name is overwritten.
                exportFile.createNewFile();

                InputStream inputStream = new FileInputStream(context.getDatabasePath(dbName));

                // The app's FileUtils copies with a plain buffer loop, which works on every API
                // level.
                FileUtils.copyFile(inputStream, new FileOutputStream(exportFile));

                newDbFilePath = exportFile.getAbsolutePath();

                Log.e("DB EXPORT", "exporting db success");
                return newDbFilePath;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DB EXPORT", "exporting db failed");
        }
        return newDbFilePath;
    }

    /**
     * Works like the overload above, but reads from an explicit file path; dbName here only names
     * the destination folder.
     */
    public static String exportDB(Context context, String fullDbPath, String dbName, String targetDBName) {
        String newDbFilePath = null;
        try {
            Log.e("DB EXPORT", "exporting db");
            String nativeLocation = SFELiteApplication.getApp().getApplicationContext()
                    .getFilesDir().getAbsolutePath();

            nativeLocation = nativeLocation + File.separator + dbName + File.separator;
            File file = new File(nativeLocation);
            file.mkdirs();

            if (file.exists()) {
                File exportFile = new File(nativeLocation + targetDBName);
                exportFile.createNewFile();

                InputStream inputStream = new FileInputStream(fullDbPath);

                FileUtils.copyFile(inputStream, new FileOutputStream(exportFile));

                newDbFilePath = exportFile.getAbsolutePath();

                Log.e("DB EXPORT", "exporting db success");
                return newDbFilePath;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DB EXPORT", "exporting db failed");
        }
        return newDbFilePath;
    }

    /**
     * Check whether auto date & time is on or off
     *
     * @param context The application context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isAutoDateTimeEnabled(Context context) throws Settings.SettingNotFoundException {
        // Throws SettingNotFoundException when the key is absent; any stored value other than 1
        // counts as off.
        if (DeviceManager.getDeviceOSVersion() <= JELLY_BEAN_SDK_VERSION) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME) == 1;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 1;
        }

    }

    /**
     * Toggle the state of auto date or time.
     *
     * @param context The application context
     * @param enable  True to enable otherwise false.
     */
    public static void toggleAutoDateTime(Context context, boolean enable) {
        // Branches on the same SDK threshold as isAutoDateTimeEnabled.
        if (DeviceManager.getDeviceOSVersion() <= JELLY_BEAN_SDK_VERSION) {
            Settings.System.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, enable ? 1 : 0);
        } else {
            toggleAutoDateTimeApi17Up(context, enable);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void toggleAutoDateTimeApi17Up(Context context, boolean enable) {
        Settings.System.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, enable ? 1 : 0);
    }


    public static boolean isMockLocationEnabled(Context context) {
        // Reads the setting as text. Only the exact value "1" counts as enabled, so a missing
        // setting (null) counts as disabled.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        if ("1".equals(mockLocation)) {
            return true;
        }
        return false;
    }

    public static boolean areThereMockPermissionApps(Context context) {

        // True only when at least one package other than this app requests ACCESS_MOCK_LOCATION
        // and also appears in the running list; null and empty results both give false.
        ArrayList<String> appList = getRunningMockLocationApps(context);

        if (appList != null && appList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Walks every installed package and reads its requested permissions. A package is kept when it
     * requests ACCESS_MOCK_LOCATION, is not this app, and matches a name from
     * getRunningApplications. Returns display labels, not package names. The list is created as
     * soon as a requester is found, so requesters that are not running give an empty list, while
     * no requester at all gives null. A package listed twice as running is added twice.
     */
    public static ArrayList<String> getRunningMockLocationApps(Context context) {

        ArrayList<String> foregroundedApps = getRunningApplications(context);

        ArrayList<String> appList = null;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if (requestedPermissions != null) {
                    for (String requestedPermission : requestedPermissions) {
                        if (requestedPermission.equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            if (appList == null) {
                                appList = new ArrayList<String>();
                            }

                            String packageName = applicationInfo.packageName;
                            if (foregroundedApps != null) {
                                for (String foregroundedApp : foregroundedApps) {
                                    if (packageName.equals(foregroundedApp)) {
                                        // Add to list
                                        String label = (String) pm.getApplicationLabel(applicationInfo);
                                        appList.add(label);
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be looked up is logged and skipped, so the scan continues
                // with the rest.
                Log.e("Got exception ", e.getMessage());
            }
        }
        return appList;
    }


    /**
     * Keeps only processes whose importance equals exactly 400 and records the first package of
     * each. Returns null when none match, which getRunningMockLocationApps checks before looping.
     */
    public static ArrayList<String> getRunningApplications(Context context) {
        ArrayList<String> packages = null;
        final int RUNNING_PROCESS_LEVEL = 400;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
            if (appProcess.importance == RUNNING_PROCESS_LEVEL) {
                if (packages == null) {
                    packages = new ArrayList<String>();
                }
                packages.add(appProcess.pkgList[0]);
            }
        }
        return packages;
    }
}
