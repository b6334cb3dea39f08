/*
 * Groups small enums. AppType and FingerPrintStatus carry explicit int ids with fromId lookups,
 * while the rest are plain constants with no fields.
 */
package com.zalvolia.sfelite.constants;

public class Enums {

    /**
     * Enum for app type
     */
    public enum AppType {
        None(0),
        Premium(1),
        Lite(2);

        private int mValue;

        AppType(int value) {
            mValue = value;
        }

        public int id() {
            return mValue;
        }

        /**
         * Searches the constants one by one; an id with no match, such as 7, falls back to None
         * instead of throwing.
         */
        public static AppType fromId(int id) {
            for (AppType type : AppType.values()) {
                if (type.mValue == id) {
                    return type;
                }
            }
            return None;
        }
    }

    /**
     * Enum for fingerprint state
     */
    public enum FingerPrintStatus {
        None(0),
        Disabled(1),
        Activated(2),
        ExplicitDisabled(3);         // Fingerprint explicitly disabled
        private int mValue;

        FingerPrintStatus(int value) {
            mValue = value;
        }

        public int id() {
            return mValue;
        }

        /**
         * Works like AppType.fromId: an unknown id such as -1 returns None, the same result as id
         * 0.
         */
        public static FingerPrintStatus fromId(int id) {
            for (FingerPrintStatus type : FingerPrintStatus.values()) {
                if (type.mValue == id) {
                    return type;
                }
            }
            return None;
        }
    }

    public enum CategoryMode{
        All,
        Contact,
        Activity
    }

    public enum ContactDialogMode {
        Default,
        Incidental,
        Unprocessed
    }

    public enum ModuleMode {
        ModuleModeACP, ModuleModeMCP
    }

    public enum CustomDialogEvent{
        SingleSelect,
        MultiSelect,
        Disabled
    }

    public enum ContactListMode {
        ContactListModeACP, ContactListModeMCP, ContactListModeContactInfo
    }

    public enum UtilityCategory {
        About,
        ClearData,
        SendErrorLogs,
        FullSync,
        CheckConnectivity,
        CheckLocation,
        Webtool,
        PrivacyPolicy,
        Biometrics
    }

    public enum DashboardType {
        CALL_RATE,
        CALL_REACH,
        CALL_CONCENTRATION
    }

    /**
     * Has the same constants as CustomDialogEvent but is a separate type, so a value of one cannot
     * be passed where the other is expected.
     */
    public enum DistrictManagerCategory {
        SingleSelect,
        MultiSelect,
        Disabled
    }

    public enum TimeLogButtonMode {
        New,
        TimeIn,
        TimeOut
    }
}
