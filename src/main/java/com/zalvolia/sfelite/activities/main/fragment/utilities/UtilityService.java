/*
 * Builds the utility item lists and carries out the work behind them, using DataLayer settings,
 * PreferencesManager and the database helper. The constructor reads three settings once: the
 * location flag, the web tool URL and the web tool flag. List building and the connectivity report
 * both depend on these. The biometric status, restart flag and cycle-change flag are kept in
 * preferences under string keys, so they outlast any one instance. clearData wipes app data and
 * preferences but re-keys the database and restores a few preference values.
 */
package com.zalvolia.sfelite.activities.main.fragment.utilities;

import android.content.Context;

import androidx.biometric.BiometricManager;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.LocalSettings;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.object.utility.UtilityItem;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.locations.LocationCoordinate;
import com.zalvolia.sfelite.utilities.locations.LocationUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class UtilityService {

    private Context mContext;
    private PreferencesManager mPrefs;

    /**
     * These three fields are set only in initSettings, so a setting that changes later is not seen
     * until a new instance is made.
     */
    private boolean mShowWebtool;
    private boolean mShowLocation;
    private String mWebtoolUrl;

    public UtilityService(Context context) {
        mContext = context;
        mPrefs = PreferencesManager.getInstance(mContext);
        initSettings();
    }

    /**
     * Returns false and touches nothing else when DataLayer.performClearData fails.
     */
    public boolean clearData() {
        String oldDatabaseKeyId;
        String storageOption;
        String deviceCode;
        if (DataLayer.performClearData()) {
            // The old key id is captured before its preference is removed; getDatabaseKeyId is
            // called again after the removal, so the second value may differ from the first.
            oldDatabaseKeyId = OpenHelper.getInstance(mContext).getDatabaseKeyId();
            storageOption = mPrefs.getString("DATABASE_STORAGE_OPTION");
            // Storage option and device code are saved here because clearPreferences wipes them
            // later.
            deviceCode = mPrefs.getString("DEVICE_CODE");

            mPrefs.removePreference(Strings.DATABASE_KEY_ID);
            String databaseKeyId = OpenHelper.getInstance(mContext).getDatabaseKeyId();
            // The database password is changed only when the new key id is non-empty. When the
            // change fails, the database keeps the old key, and so do the preferences.
            if (databaseKeyId.length() > 0) {
                if (!OpenHelper.getInstance(mContext).changePassword(oldDatabaseKeyId, databaseKeyId)) {
                    databaseKeyId = oldDatabaseKeyId;
                }
            }
            // Saved now and again after clearPreferences, because that call removes it.
            mPrefs.putString(Strings.DATABASE_KEY_ID, databaseKeyId);

            DeviceManager.clearApplicationData(mContext);
            // Clearing all preferences, but restoring the database key id, storage option, language and device code
            mPrefs.clearPreferences();
            mPrefs.putString(Strings.DATABASE_KEY_ID, databaseKeyId);
            mPrefs.putString("DATABASE_STORAGE_OPTION", storageOption);
            // The language is reset to "en" rather than restored.
            mPrefs.putString("SELECTED_LANGUAGE_CODE", "en");
            mPrefs.putString("DEVICE_CODE", deviceCode);
            return true;
        } else {
            return false;
        }
    }

    private void initSettings() {
        try {
            // A missing or non-numeric value throws, and the LocalSettings default is used
            // instead.
            int showLocationSetting = Integer.parseInt(DataLayer.setting.getValue(8L));
            mShowLocation = FlagHelper.parseBoolean(showLocationSetting);
        } catch (Exception e) {
            mShowLocation = LocalSettings.SHOW_LOCATION_DEFAULT_VALUE;
        }

        try {
            // Any failure leaves the URL null.
            mWebtoolUrl = DataLayer.setting.getValue(SettingIdentifiersStrings.WEB_TOOL_URL.name());
        } catch (Exception e) {
            mWebtoolUrl = null;
        }

        try {
            // If this flag cannot be read as a number, the web tool item stays hidden.
            int showWebtoolButton = Integer.parseInt(DataLayer.setting.getValue(SettingIdentifiersStrings.WEBTOOL_BUTTON_ENABLED.name()));
            mShowWebtool = FlagHelper.parseBoolean(showWebtoolButton);
        } catch (Exception e) {
            mShowWebtool = false;
        }
    }

    /**
     * Most items appear only when LAST_SYNC_DATE is a non-empty string. Example: with no sync date
     * the list is [ClearData, PrivacyPolicy]; with a date and the web tool shown it has six items.
     */
    public List<UtilityItem> getLoginUtilities() {
        List<UtilityItem> list = new ArrayList<>();
        if (mPrefs.getString("LAST_SYNC_DATE") != null && mPrefs.getString("LAST_SYNC_DATE").length() > 0) {
            list.add(new UtilityItem(Enums.UtilityCategory.About, mContext.getString(R.string.about), mContext.getString(R.string.about_description)));
            list.add(new UtilityItem(Enums.UtilityCategory.SendErrorLogs, mContext.getString(R.string.send_db), mContext.getString(R.string.send_db_description)));
            if (mShowWebtool && mWebtoolUrl.length() > 0) {
                list.add(new UtilityItem(Enums.UtilityCategory.Webtool, mContext.getString(R.string.web_tool), mContext.getString(R.string.web_tool_desc)));
            }
            list.add(new UtilityItem(Enums.UtilityCategory.CheckConnectivity, mContext.getString(R.string.check_conn), mContext.getString(R.string.check_conn_description)));
        }
        list.add(new UtilityItem(Enums.UtilityCategory.ClearData, mContext.getString(R.string.clear_data), mContext.getString(R.string.clear_data_description)));
        list.add(new UtilityItem(Enums.UtilityCategory.PrivacyPolicy, mContext.getString(R.string.privacy_terms), mContext.getString(R.string.privacy_terms_description)));
        return list;
    }

    /**
     * Always holds the same six items in a fixed order, plus the web tool item when enabled with a
     * non-empty URL, plus the biometrics item when available, so six to eight in all. Here
     * ClearData comes before CheckConnectivity, the reverse of the login list.
     */
    public List<UtilityItem> getMainUtilities() {
        List<UtilityItem> list = new ArrayList<>();
        list.add(new UtilityItem(Enums.UtilityCategory.About, mContext.getString(R.string.about), mContext.getString(R.string.about_description)));
        list.add(new UtilityItem(Enums.UtilityCategory.SendErrorLogs, mContext.getString(R.string.send_db), mContext.getString(R.string.send_db_description)));
        if (mShowWebtool && mWebtoolUrl.length() > 0) {
            list.add(new UtilityItem(Enums.UtilityCategory.Webtool, mContext.getString(R.string.web_tool), mContext.getString(R.string.web_tool_desc)));
        }
        list.add(new UtilityItem(Enums.UtilityCategory.ClearData, mContext.getString(R.string.clear_data), mContext.getString(R.string.clear_data_description)));
        list.add(new UtilityItem(Enums.UtilityCategory.CheckConnectivity, mContext.getString(R.string.check_conn), mContext.getString(R.string.check_conn_description)));
        list.add(new UtilityItem(Enums.UtilityCategory.FullSync, mContext.getString(R.string.full_synchronize), mContext.getString(R.string.full_synchronize_description)));
        list.add(new UtilityItem(Enums.UtilityCategory.PrivacyPolicy, mContext.getString(R.string.privacy_terms), mContext.getString(R.string.privacy_terms_description)));
        // The biometrics item appears only when the device can authenticate; its word (Enable,
        // Disable or Enroll) matches what processFingerPrint does for the same status.
        if (checkFingerprintAvailability()) {
            switch (getFingerPrintStatus()) {
                case Disabled:
                    list.add(new UtilityItem(Enums.UtilityCategory.Biometrics, String.format(mContext.getString(R.string.biometrics_utility_title), "Enable"), mContext.getString(R.string.biometrics_utility_description)));
                    break;
                case Activated:
                    list.add(new UtilityItem(Enums.UtilityCategory.Biometrics, String.format(mContext.getString(R.string.biometrics_utility_title), "Disable"), mContext.getString(R.string.biometrics_utility_description)));
                    break;
                case None:
                case ExplicitDisabled:
                    list.add(new UtilityItem(Enums.UtilityCategory.Biometrics, String.format(mContext.getString(R.string.biometrics_utility_title), "Enroll"), mContext.getString(R.string.biometrics_utility_description)));
                    break;
            }
        }
        return list;
    }

    public Enums.FingerPrintStatus getFingerPrintStatus() {
        // Reads the integer stored by enrollFingerPrint and maps it back through fromId, so the
        // two methods round-trip the status.
        return Enums.FingerPrintStatus.fromId(mPrefs.getInt("FINGER_PRINT"));
    }

    private boolean checkFingerprintAvailability() {
        BiometricManager biometricManager = BiometricManager.from(mContext);
        // Only BIOMETRIC_SUCCESS yields true; every other result, listed or not, yields false.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return false;
            default:
                return false;
        }
    }

    public void enrollFingerPrint(Enums.FingerPrintStatus status) {
        mPrefs.putInt("FINGER_PRINT", status.id());
    }

    /**
     * Makes network calls, including internet reachability and latency against the login URL, so
     * it is run from a background task.
     */
    public String getConnectivityDescription() {
        String available = mContext.getString(R.string.available);
        String notAvailable = mContext.getString(R.string.not_available);
        // An empty network type gives the not-available text; otherwise the connection reads
        // "type[provider]".
        String connection = !NetworkUtils.getNetworkType(mContext).isEmpty() ? NetworkUtils.getNetworkType(mContext) + "[" + NetworkUtils.getNetworkProvider(mContext) + "]" : notAvailable;
        String status = !NetworkUtils.getNetworkStatus(mContext).isEmpty() ? NetworkUtils.getNetworkStatus(mContext) : notAvailable;
        String intrnt = NetworkUtils.isInternetAvailable(mContext, URL.getInstance(mContext).login, false) ? available : notAvailable;
        String latency = NetworkUtils.getLatency(URL.getInstance(mContext).login, false) + " ms";
        LocationCoordinate coordinate = LocationUtility.getInstance().getLocationCoordinate();
        // If either coordinate is null, the concatenation contains "null" and the location is
        // blanked; e.g. a null latitude gives "   null\n   ..." and then "".
        String location = "   " + coordinate.getLatitude() + "\n   " + coordinate.getLongitude();
        if (location.contains("null")) {
            location = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getString(R.string.version) + ": " + DeviceManager.getAppVersion(mContext));
        sb.append("\n\n");
        sb.append(mContext.getString(R.string.connection) + ": " + connection);
        sb.append("\n\n");
        sb.append(mContext.getString(R.string.status) + ": " + status);
        sb.append("\n\n");
        sb.append(mContext.getString(R.string.internet) + ": " + intrnt);
        sb.append("\n\n");
        sb.append(mContext.getString(R.string.average_latency) + ": " + latency);
        sb.append("\n\n");
        // Address and coordinates are included only when the location setting is on.
        if (mShowLocation) {
            sb.append(mContext.getString(R.string.location) + ": " + LocationUtility.getInstance().getAddress());
            sb.append("\n\n");
            sb.append(mContext.getString(R.string.lat_long) + ": \n" + location);
            sb.append("\n\n");
        }
        // The stored device code is always the last line.
        sb.append(mContext.getString(R.string.uid) + ": " + mPrefs.getString("DEVICE_CODE"));
        return sb.toString();
    }

    /**
     * The fragment clears this flag before showing the restart message, so the next RESTART event
     * restarts the app.
     */
    public boolean isRestartApp() {
        return mPrefs.getBoolean("RESTART_APP");
    }
    public void setRestartApp(boolean isRestart) {
        mPrefs.putBoolean("RESTART_APP", isRestart);
    }

    public boolean isCycleChanged() {
        return mPrefs.getBoolean("DID_CYCLE_CHANGE");
    }

    /**
     * True only when there are no unsent signed calls, no unsent signatures, no off-territory
     * unsent calls and no off-territory unsent signatures. A failure while reading either
     * off-territory count leaves it at zero.
     */
    public boolean isAllTransactionSent() {
        boolean flag = false;
        int unsentSignatures = 0;
        int offTerritoryUnsentCalls = 0;
        int thirdPartyUnsentCalls = DataLayer.call.countUnsentSignedCalls(0, 0);
        try {
            offTerritoryUnsentCalls = DataLayer.offTerritoryCallLayer.getUnsentSignedCallsCount();
        } catch (Exception e) { }
        try {
            unsentSignatures = DataLayer.offTerritorySignLayer.getUnsentSignatures().size();
        } catch (Exception ignored) { }
        if (thirdPartyUnsentCalls == 0 && !DataLayer.signature.hasUnsentSignatures() && offTerritoryUnsentCalls == 0 && unsentSignatures == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Null when the URL setting could not be read.
     */
    public String getWebtoolUrl() {
        return mWebtoolUrl;
    }
}
