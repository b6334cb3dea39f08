/*
 * Holds the integer, long and double codes and limits that the rest of the program shares: option
 * and mode tags, sort and filter selectors, status flags, size, count and length bounds, and
 * timing values. Every member is a static field set from a literal or from java.util.Calendar, and
 * no field reads another, so there is no initialisation order to keep. Groups exist only by name
 * and position. Values repeat across groups and sometimes within one, so code that reads a value
 * must already know which group it came from.
 */
package com.zalvolia.sfelite.constants;

import java.util.Calendar;

/**
 * Being abstract, the class cannot be instantiated directly, and callers reach its fields through
 * the class name. Static final primitives set by constant expressions are copied into referring
 * classes when they compile, so those classes must be recompiled after a value here changes.
 */
public abstract class Integers {

    /**
     * SORT_NAME, SORT_CODE, SORT_PRICE, SORT_REFERENCE_NO, SORT_DATE and SORT_BALANCE run 0 to 5.
     * The _DESC and _ASC variants form a separate series from 1 to 6. SORT_CODE and SORT_NAME_DESC
     * are both 1, for example, so a value means nothing apart from its series.
     */
    public static final int SORT_NAME = 0;
    public static final int SORT_NAME_DESC = 1;
    public static final int SORT_NAME_ASC = 2;

    public static final int SORT_CODE = 1;
    public static final int SORT_CODE_DESC = 3;
    public static final int SORT_CODE_ASC = 4;

    public static final int SORT_PRICE = 2;
    public static final int SORT_PRICE_DESC = 5;
    public static final int SORT_PRICE_ASC = 6;

    public static final int SORT_REFERENCE_NO = 3;
        
    public static final int SORT_DATE = 4;
    /**
     * SORT_ASC and SORT_DESC are 0 and 1, the same values as SORT_NAME and SORT_NAME_DESC, so a
     * direction and a field selector cannot be told apart by value alone.
     */
    public static final int SORT_ASC = 0;
    public static final int SORT_DESC = 1;

    public static final int SORT_BALANCE = 5;
    /**
     * The value 4 comes right after FORM_DOCTOR_TAG, FORM_EMPLOYEE_TAG and FORM_ALL_TAG, which are
     * 1 to 3 and declared further down.
     */
    public static final int FORM_ACTIVITY_TAG = 4;
    
    public static final int TIMELINE_SIGNATURE_RETENTION = 1;
    public static final int TIMELINE_PHOTO_RETENTION = 1;
    public static final int DEFAULT_TIMELINE_DAYS_RETENTION = 30;
    /**
     * Equals DEFAULT_MAX_IMAGE_SIZE, so the two limits only stay in step while both literals are
     * changed together.
     */
    public static final int DEFAULT_TIMELINE_MAX_IMAGE_SIZE = 1024;
    
    public static final int SALES_ORDER_ADD = 1;
    public static final int SALES_ORDER_UPDATE = 2;

    /**
     * These 0 to 2 codes share one numbering with the CHECKED_, _CHOICES and FILTERED_ codes
     * below, described at INSTITUTION_CHOICES.
     */
    public static final int  FILTERED_INSTITUTIONS = 0;
    public static final int  FILTERED_SPECIALIZATIONS = 1;
    public static final int  FILTERED_CLASSES = 2;

    public static final int PRE_CALL_NOTES = 0;
    public static final int POST_CALL_NOTES = 1;

    public static final int CHECKED_INSTITUTIONS = 7;
    public static final int CHECKED_SPECIALIZATIONS = 8;
    public static final int CHECKED_CLASSES = 9;  
    
    public static final int MATERIAL_BY_CLASS_SPECIALIZATION = 0;
    public static final int MATERIAL_BY_INSTITUTION = 1 ;
    public static final int FILTER_OPTION_CURRENT_CYCLE = 0;
    public static final int FILTER_OPTION_NEXT_CYCLE = 1;
    public static final int FILTER_OPTION_DEFAULT = 2;

    /**
     * POST_PRE_CALL_NOTE_REQUIRED is 3, the bitwise OR of PRE_CALL_NOTE_REQUIRED (1) and
     * POST_CALL_NOTE_REQUIRED (2).
     */
    public static final int CALL_NOTE_NOT_REQUIRED = 0;
    public static final int PRE_CALL_NOTE_REQUIRED = 1;
    public static final int POST_CALL_NOTE_REQUIRED = 2;
    public static final int POST_PRE_CALL_NOTE_REQUIRED = 3;

    public static final int CALL_CONCENTRATION_BY_PLOTTED = 0;
    public static final int CALL_CONCENTRATION_BY_MAX_VISIT = 1;

    // Detailing
    public static final int DETAILING_FILE_NEW_LAYOUT = 0;
    public static final int DETAILING_FILE_OLD_LAYOUT = 1;

    public static final int CALL_REPORT_INCLUDE_ALL = 0;
    public static final int CALL_REPORT_NO_GENERIC = 1;
    public static final int CALL_REPORT_GENERIC_ONLY = 2;

    /**
     * Two series share this block. ALL_STATE, ENABLED and DISABLED are 0 to 2, while REGULAR to
     * WEEKEND are 1 to 4. ENABLED equals REGULAR and DISABLED equals HOLIDAY, so Java rejects both
     * names of a pair as case labels in one switch.
     */
    public static final int DAY_TYPE_ALL_STATE = 0;
    public static final int DAY_TYPE_DISABLED = 2;
    public static final int DAY_TYPE_ENABLED = 1;
    public static final int DAY_TYPE_REGULAR = 1;
    public static final int DAY_TYPE_HOLIDAY = 2;
    public static final int DAY_TYPE_SPECIAL = 3;
    public static final int DAY_TYPE_WEEKEND = 4;

    /**
     * Same 1 and 2 as SALES_ORDER_ADD/UPDATE and COLLECTIONS_CHECK_MODE_ADD/UPDATE, so a value
     * from any of these pairs compares equal to this one.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_UPDATE = 2;

    /**
     * No expense constant here takes the value 3.
     */
    public static final int EXPENSE_GAS = 0;
    public static final int EXPENSE_MEAL = 1;
    public static final int EXPENSE_TOLL = 2;
    public static final int EXPENSE_OTHER = 4;
    
    public static final int REMITTANCE_TAG_COLLECTION = 0;
    public static final int REMITTANCE_TAG_EXPENSE = 1;

    public static final int RESCHEDULE_NONE = 0;
    public static final int RESCHEDULE_FORWARD = 1;
    public static final int RESCHEDULE_BACKWARD = 2;
    public static final int RESCHEDULE_BACKWARD_EXCEPT_TODAY = 3;
    public static final int RESCHEDULE_FORWARD_BARCKWARD = 4;
    public static final int RESCHEDULE_FORWARD_BACKWARD_EXCEPT_TODAY = 5;

    /**
     * PLANNED and PROGRESS are both 1. The COUNT_ALL_ codes further down number planned and
     * unplanned differently (2 and 1).
     */
    public static final int PLANNED = 1;
    public static final int UNPLANNED = 0;
    public static final int PROGRESS = 1;
    public static final int FAIL = 2;
    public static final int SUCCESS = 3;

    public static final int CALENDAR_ACP = 1;
    public static final int CALENDAR_MCP = 2;
    public static final int CALENDAR_DOCTOR = 3;

    /**
     * Together with the entries below, the doctor-list codes run 1 to 7. The first two share their
     * values with CALENDAR_ACP/MCP and OFF_TERRITORY_LIST_ACP/MCP.
     */
    public static final int DOCTOR_LIST_ACP = 1;
    public static final int DOCTOR_LIST_MCP = 2;
    public static final int DOCTOR_LIST_INCIDENTAL = 3;
    
    public static final int DOCTOR_LIST_CALL_OPTION = 4;
    public static final int DOCTOR_LIST_INFO = 5;
    public static final int DOCTOR_LIST_TRANSACTION = 6;
    public static final int DOCTOR_LIST_RECOVERY = 7;

    public static final int OFF_TERRITORY_LIST_ACP = 1;
    public static final int OFF_TERRITORY_LIST_MCP = 2;

    /**
     * Options 6 to 9 repeat CALL, RESCHEDULE, ADVANCE and VIEW for off-territory use. OPTION_DROP
     * has no off-territory counterpart.
     */
    public static final int OPTION_CALL = 1;
    public static final int OPTION_DROP = 2;
    public static final int OPTION_RESCHEDULE = 3;
    public static final int OPTION_ADVANCE = 4;
    public static final int OPTION_VIEW = 5;
    public static final int OPTION_CALL_OFF_TERRITORY = 6;
    public static final int OPTION_RESCHEDULE_OFF_TERRITORY = 7;
    public static final int OPTION_ADVANCE_OFF_TERRITORY = 8;
    public static final int OPTION_VIEW_OFF_TERRITORY = 9;

    public static final int EDIT_ACTIVITY_DATE = 1;
    public static final int EDIT_CASH_ADV_DUE_DATE = 2;
    public static final int EDIT_ACTIVITY_TYPE = 3;
    public static final int EDIT_ACTIVITY_CATEGORY = 4;

    /**
     * Taken with FILTERED_INSTITUTIONS to FILTERED_CLASSES (0 to 2), CHECKED_ (7 to 9),
     * FILTERED_DAY (11) and FILTERED_SPECIALIZATION_GROUP (13), these values do not repeat, so all
     * of them can label cases in one switch.
     */
    public final static int INSTITUTION_CHOICES = 3;
    public final static int SPECIALIZATION_CHOICES = 4;
    public final static int CLASSES_CHOICES = 5;
    public final static int DAY_CHOICES = 10;
    public final static int SPECIALIZATION_GROUP_CHOICES = 12;

    // filter drop down list
    public final static int FILTERED_SPECIALIZATION_GROUP = 13;
    public final static int FILTERED_DAY = 11;

    // Collection Folders
    public static final int FOLDER_SALES_ORDER = 0;
    public static final int FOLDER_COLLECTIONS = 1;
    public static final int FOLDER_RETURNS = 2;
    
    // Request Code
    public static final int REQUEST_CODE = 1;
    
    /**
     * These counts reverse the PLANNED/UNPLANNED values above: planned is 2 here, unplanned 1 and
     * all calls 0.
     */
    public static final int COUNT_ALL_PLANNED = 2;
    public static final int COUNT_ALL_UNPLANNED = 1;
    public static final int COUNT_ALL_CALL = 0;
    /**
     * NOTE_DEFAULT_REMARKS to NOTE_OTHER run 0 to 4. The _MODE notes reuse 1 to 4, and the picker
     * and collection notes further down continue from 5.
     */
    public static final int NOTE_DEFAULT_REMARKS = 0;
    public static final int NOTE_PRE_CALL = 1;
    public static final int NOTE_REQUEST = 2;
    public static final int NOTE_COMMENT = 3;
    public static final int NOTE_OTHER = 4;
    public static final int NOTE_DELIVERY_MODE = 1;
    public static final int NOTE_HEADER_DISC_MODE = 2;
    public static final int NOTE_PRODUCT_DISC_MODE = 3;
    public static final int NOTE_FREE_QTY_MODE = 4;

    // image validation
    public static final int IMAGE_WIDTH = 800;
    /**
     * IMAGE_WIDTH 800 by IMAGE_HEIGHT 480 is a 5:3 ratio. The 200 limit below is one fifth of
     * DEFAULT_MAX_IMAGE_SIZE's 1024.
     */
    public static final int IMAGE_HEIGHT = 480;
    public static final int IMAGE_MAX_SIZE = 200;
    
    // for db encryption
    public static int DATABASE_ENCRYPTION_KEY_LENGTH = 15;   
    /**
     * This field and DATABASE_ENCRYPTION_KEY_LENGTH are static but not final. They are not
     * compile-time constants, so readers fetch the current value at run time and any assignment
     * reaches every reader.
     */
    public static int DATABASE_VERSION = 1;

    public static final int IMPORT_DB_LOCAL_CODE = 555;

    /**
     * TWO_INCH is exactly twice ONE_INCH (2 × 72 = 144).
     */
    public static final int ONE_INCH = 72;
    public static final int TWO_INCH = 144;
    public static final int MATERIAL_MONITORING_ROWTEXTVIEW_WIDTH = 60;
    public static final int MATERIAL_MONITORING_ROWTEXTVIEW_PADDING = 5;

    /**
     * Fourteen nines exceed int's maximum of 2,147,483,647, which is why the field is long and the
     * literal needs the L suffix.
     */
    public static final long AMOUNT_MAX_LIMIT = 99999999999999L;

    /**
     * Two decimals, matching the two fractional digits of COLLECTIONS_CURRENCY_MAX_LIMIT below.
     */
    public static final int COLLECTIONS_DECIMAL_LIMIT = 2;

    public static final int PAYMENT_TERM_RANGE_LESS_THAN_DEFAULT = 0;
    public static final int PAYMENT_TERM_RANGE_ALL = 1;
    public static final int PAYMENT_TERM_RANGE_GREATER_THAN_DEFAULT = 2;
    public static final int PAYMENT_TERM_RANGE_DEFAULT_ONLY = 3;
    /**
     * Four decimal places, the same as DECIMAL_MAX_LIMIT. It stays just under 100, the value of
     * TOTAL_PRODUCT_ALLOCATION.
     */
    public static final double SALES_ORDER_DISCOUNT_LIMIT = 99.9999;
    public static final int LIMIT_BY_VALUE = 1;
    public static final int LIMIT_BY_LENGTH = 2;
    /**
     * Together with the minimum below, quantities span 0 to 9999, at most four digits.
     */
    public static final int SALES_ORDER_QUANTITY_MAX_LIMIT = 9999;
    public static final int SALES_ORDER_QUANTITY_MIN_LIMIT = 0;

    public static final int QUICK_SIGN_MATCH_LIMIT_PER_DAY = 0;
    public static final int QUICK_SIGN_MATCH_LIMIT_PER_CYCLE = 1;

    /**
     * Ten integer digits and two decimals. The minimum of 0.00 means the range includes zero.
     */
    public static final double COLLECTIONS_CURRENCY_MAX_LIMIT = 9999999999.99;
    public static final double COLLECTIONS_CURRENCY_MIN_LIMIT = 0.00;

    public static final int ADDITIONAL_MODE_HEADER_DISCOUNT = 0;
    public static final int ADDITIONAL_MODE_ITEM_DISCOUNT = 1;
    public static final int ADDITIONAL_MODE_TRADE_DEAL = 2;
    
    /**
     * Calendar.JANUARY is 0 and Calendar.DECEMBER is 11, so these give 1 and 12. Those are
     * one-based month numbers, which must be reduced by 1 before use with Calendar's zero-based
     * MONTH field.
     */
    public static final int MONTH_FIRST = Calendar.JANUARY + 1;
    public static final int MONTH_LAST = Calendar.DECEMBER + 1;    
    
    public static final int OFFICE_BANK = 0;
    public static final int OFFICE_HEAD = 1;
    
    /**
     * Post flags 1 to 4 reuse the values of the FORM_ tags below and of FORM_ACTIVITY_TAG, so a
     * flag and a tag cannot be told apart by value.
     */
    public static final int FORM_DOCTOR_POST_FLAG = 1;
    public static final int FORM_OFF_TERRITORY_ACTIVITY_POST_FLAG = 2;
    public static final int FORM_DM_POST_FLAG = 3;
    public static final int FORM_EMPLOYEE_POST_FLAG = 4;   
    
    public static final int FORM_DOCTOR_TAG = 1;
    public static final int FORM_EMPLOYEE_TAG = 2;
    public static final int FORM_ALL_TAG = 3;
    public static final int MAX_YEAR_DIFF = 25;
    
    public static final int COLLECTION_EARLY_PAYMENT_RANGE_GENERATION_DATE = 0;
    public static final int COLLECTION_EARLY_PAYMENT_RANGE_DUE_DATE = 1;
    
    public static final int ALL_DOCTORS_AND_CALLS = 1;
    public static final int UNPROCESSED_CALLS_ONLY = 2;
    public static final int DECLARED_MISSED_CALLS_ONLY = 3;
    
    public static final int ADVANCE_RECOVERY_CALL_LIMIT_CYCLE = 0;
    public static final int ADVANCE_RECOVERY_CALL_LIMIT_WEEK = 1;

    // FOR RETURNS UI
    public static final int RETURNS_DIALOG_WIDTH = 1000;
    /**
     * RETURNS_DIALOG_WIDTH matches DIALOG_WIDTH at 1000, while the detail dialog is three quarters
     * of that.
     */
    public static final int RETURNS_DETAIL_DIALOG_WIDTH = 750;
    public static final int RETURN_QUANTITY_DEFAULT_MAX = 4;

    public static final int DIALOG_WIDTH = 1000;

    public static final double TOTAL_PRODUCT_ALLOCATION = 100.0;
    public static final int DEFAULT_ROUTE_LIMIT = 5;

    /**
     * Declared out of numeric order: START 4, END 5, UPDATE 6.
     */
    public static final int UPDATE = 6;
    public static final int START = 4;
    public static final int END = 5;

    /**
     * Two distinct values that also differ from REQUEST_CODE and IMPORT_DB_LOCAL_CODE, so
     * comparing against any one of them tells a result apart from the others.
     */
    public static final int RESULT_CODE_SUCCESS = 987;
    public static final int RESULT_CODE_FAILED = 654;
    
    /**
     * NOTE_PICKER_INSTRUCTION and NOTE_DOCTOR_PROXY are both 5. The collection notes continue 6 to
     * 8.
     */
    public static final int NOTE_PICKER_INSTRUCTION = 5;
    public static final int NOTE_DOCTOR_PROXY = 5;
    public static final int NOTE_COLLECTION_SPECIAL_DISCOUNT = 6;
    public static final int NOTE_COLLECTION_WITHHOLDING_REASON = 7;
    public static final int NOTE_COLLECTION_CREDITABLE_REASON = 8;
    
    public static final int INSTRUCTIONS_DISABLED = 0;
    public static final int INSTRUCTIONS_ON_ALL_CALLS = 1;
    public static final int INSTRUCTIONS_ON_CALLS_WITH_INSTRUCTIONS = 2;
    
    public static final int DA_MAINTENANCE = 1;
    public static final int DA_ACP = 2;
    public static final int DA_EMAIL = 3;    

    public static final int INCIDENTAL_MODE = 1;
    public static final int INSTRUCTION_ON_PLANNED_AND_INCIDENTAL = 0;
    public static final int INSTRUCTION_ON_PLANNED_ONLY = 1;
    public static final int INSTRUCTION_ON_INCIDENTAL_ONLY = 2;
    
    /**
     * The default equals the minimum, so allowed decimal counts run 2 to 4, starting at the
     * lowest.
     */
    public static final int DECIMAL_DEFAULT = 2;
    public static final int DECIMAL_MIN_LIMIT = 2;
    public static final int DECIMAL_MAX_LIMIT = 4;
    
    public static final int DEFAULT_DEV_PLAN_DUE_DAYS = 7;

    /**
     * BLOCKING_CONDITION_OD_OCL is 3, the bitwise OR of OD (1) and OCL (2).
     */
    public static final int BLOCKING_CONDITION_NONE = 0;
    public static final int BLOCKING_CONDITION_OD = 1;
    public static final int BLOCKING_CONDITION_OCL = 2;
    public static final int BLOCKING_CONDITION_OD_OCL = 3;
    
    /**
     * Same order and values (0 sales order, 1 collection, 2 return) as the FOLDER_ codes.
     */
    public static final int STATUS_HISTORY_SALES_ORDER = 0;
    public static final int STATUS_HISTORY_COLLECTION = 1;
    public static final int STATUS_HISTORY_RETURN = 2;
    
    public static final int  DASHBOARD_REPORT_CALL_RATE = 1;
    public static final int  DASHBOARD_REPORT_CALL_REACH = 2;
    public static final int  DASHBOARD_REPORT_CALL_FREQUENCY = 3;

    public static final int DASHBOARD_FREQUENCY_MODE_BY_CLASS = 0;
    public static final int DASHBOARD_FREQUENCY__MODE_BY_CYCLE = 1;

    /**
     * The widget kinds, declared out of order, use each value from 1 to 11 exactly once.
     */
    public static final int DASHBOARD_BAR_GRAPH = 2;
    public static final int DASHBOARD_CALENDAR = 3;
    public static final int DASHBOARD_ALERT = 4;
    public static final int DASHBOARD_INFO = 5;
    public static final int DASHBOARD_DEV_PLAN = 6;
    public static final int DASHBOARD_LINE_GRAPH = 1;
    public static final int DASHBOARD_HALF_PIE_GRAPH = 9;
    public static final int DASHBOARD_PIE_GRAPH= 7;
    public static final int DASHBOARD_MULTI_LINE_GRAPH = 8;
    public static final int DASHBOARD_COMBINED_GRAPH = 10;
    public static final int DASHBOARD_MULTIPLE_WIDGET = 11;
    public static final int DASHBOARD_STATUS_FLAG_INVALID = 0;
    public static final int DASHBOARD_STATUS_FLAG_VALID = 1;
    public static final int DASHBOARD_STATUS_FLAG_PENDING = 2;
    
    public static final int ATTENDANCE_DISABLE = 0;
    public static final int ATTENDANCE_USER = 1;
    public static final int ATTENDANCE_INSTITUTION = 2;
    
    // swipe thresholds parameters
    public final static int swipe_Min_Velocity = 100;
    /**
     * Minimum velocity and minimum distance share 100. The distance window runs from 100 to 500.
     */
    public final static int swipe_Min_Distance = 100;
    public final static int swipe_Max_Distance = 500;

    public static final int DEFAULT_MAX_IMAGE_SIZE = 1024;

    /**
     * 0 means all selected, 1 partial and 2 none.
     */
    public static final int REMITTANCE_COLLECTION_CHECK_SELECTED_ALL = 0;
    public static final int REMITTANCE_COLLECTION_CHECK_SELECTED_PARTIAL = 1;
    public static final int REMITTANCE_COLLECTION_CHECK_SELECTED_NONE = 2;

    /**
     * CUSTOMER_TRANSACTION_MODE 100 and ACTIVITY_PROPOSAL_MODE 200 sit apart from the small codes
     * used elsewhere. REMOTE_MEETING_SCHEDULES reuses 4.
     */
    public static final int CUSTOMER_TRANSACTION_MODE = 100;
    public static final int REMOTE_MEETING_SCHEDULES = 4;

    public static final int WIFI_ONLY = 0;
    public static final int MOBILE_DATA_ONLY = 1;
    public static final int WIFI_AND_MOBILE_DATA = 2;

    public static final int TERMS_AND_POLICY_CANCEL = 1;
    public static final int TERMS_AND_POLICY_ACCEPT = 2;
    public static final int TERMS_AND_POLICY_SENT = 3;

    public static final int REMITTANCE_IMAGE_MAX_COUNT = 1;
    public static final int COLLECTIONS_LIST_INVOICE_DISPLAY_LIMIT = 2;
    public static final int MANAGER_SIGNATORY_DISPLAY_LIMIT = 2;

    /**
     * PHOTO_SIGNATURE_ALL is 3, the bitwise OR of GALLERY (1) and CAMERA (2).
     */
    public static final int PHOTO_SIGNATURE_DISABLED = 0;
    public static final int PHOTO_SIGNATURE_GALLERY = 1;
    public static final int PHOTO_SIGNATURE_CAMERA = 2;
    public static final int PHOTO_SIGNATURE_ALL = 3;

    /**
     * Gallery and camera are 2 and 3 here but 1 and 2 in PHOTO_SIGNATURE_, so a value must be
     * mapped, not copied, between the two groups.
     */
    public static final int CONFIRMATION_CAPTURE_MODE_SIGNATURE = 1;
    public static final int CONFIRMATION_CAPTURE_MODE_GALLERY = 2;
    public static final int CONFIRMATION_CAPTURE_MODE_CAMERA = 3;

    // CONFIRMATION STATUS
    public static final int CALL_CONFIRMATION_DISABLED = 0;
    public static final int CALL_CONFIRMATION_SMS = 1;
    public static final int CALL_CONFIRMATION_EMAIL = 2;

    /**
     * Capture targets run 0 to 4. The adapter modes reuse 1 and 2, the values of SALES_ORDER and
     * COLLECTION.
     */
    public static final int IMAGE_CAPTURE_SALES_ORDER = 1;
    public static final int IMAGE_CAPTURE_COLLECTION = 2;
    public static final int IMAGE_CAPTURE_RETURN = 3;
    public static final int IMAGE_CAPTURE_REMITTANCE = 4;
    public static final int IMAGE_CAPTURE_TIMELINE_POST = 0;
    public static final int IMAGE_CAPTURE_ADAPTER_MODE_ADD_POST = 1;
    public static final int IMAGE_CAPTURE_ADAPTER_MODE_VIEW_POST = 2;

    public static final int IMAGE_CAPTURE_DEFAULT_LIMIT = 2;

    public static final int COPY_MODE_WEEKDAY = 0;
    public static final int COPY_MODE_MONTHDAY = 1;

    /**
     * Shares the value 2 with SIGNATURE_WORK_WITH_REQUIRED.
     */
    public static final int DETAILING_AID_ENABLED_REQUIRED = 2;

    public static final int SIGNATURE_WORK_WITH_REQUIRED = 2;
    public static final int SIGNATURE_WORK_WITH_DISABLE = 0;
    public static final int SIGNATURE_WORK_WITH_OPTIONAL = 1;

    /**
     * These delivery states reuse 0 to 2, the same values as CALL_CONFIRMATION_DISABLED, SMS and
     * EMAIL.
     */
    public static final int CALL_CONFIRMATION_FAILED = 0;
    public static final int CALL_CONFIRMATION_SENT = 1;
    public static final int CALL_CONFIRMATION_CONFIRMED = 2;

    public static final int COLLECTIONS_CHECK_MODE_ADD = 1;
    public static final int COLLECTIONS_CHECK_MODE_UPDATE = 2;

    /**
     * Geo-tag policies run 1 to 5. No policy here is 0.
     */
    public static final int GEO_TAG_ALWAYS_REQUIRED = 1;
    public static final int GEO_TAG_REQUIRED_WHEN_NO_LOCATION = 2;
    public static final int GEO_TAG_OPTIONAL = 3;
    public static final int GEO_TAG_BACKGROUND = 4;
    public static final int GEO_TAG_NOT_REQUIRED = 5;

    // Location
    public static final int LOCATION_REQUEST_TIMEOUT_GPS = 60000;
    /**
     * Both request timeouts are 60000. By the 2.5-minute note on LOCATION_REFRESH_RATE below, that
     * is one minute each.
     */
    public static final int LOCATION_REQUEST_TIMEOUT_NETWORK = 60000;
    public static final int LOCATION_REFRESH_RATE = 150000;//2.5 mins
    /**
     * The session timeout is four refresh intervals: 4 × 150000 = 600000.
     */
    public static final int LOCATION_SESSION_TIMEOUT = 600000;//10 mins

    // Propsal Plan Settings
    public static final int ACTIVITY_PROPOSAL_MODE = 200;

    public static final int ACTIVITY_PROPOSAL_PRODUCTS_FIRST = 1;
    public static final int ACTIVITY_PROPOSAL_PRODUCTS_OR_INSTITUTION = 2;

    // Notes policy
    public static final int ACTIVITY_NOTE_NOT_REQUIRED = 0;

    // CREDENTIALS
    public static final int CREDENTIALS_MIN_LENGTH = 3;

    public final static int DETAILING_AID_NOTIFICATION_IDENTIFIER = 115846;


    // BIRTHDAY DIALOG
    public final static int BIRTHDAY_DIALOG_DAY_RANGE = 7;
    /**
     * Both birthday ranges are 7, so they stay equal only while both literals are changed
     * together.
     */
    public final static int BIRTHDAY_COUNT_DAY_RANGE = 7;

    /**
     * After DISCOUNT_ALL_FILTER, the codes pair product, institution and payment term: 2
     * product+institution, 3 product+payment term, 4 product, 5 institution+payment term, 6
     * institution, 7 payment term.
     */
    public final static int DISCOUNT_ALL_FILTER = 1;
    public final static int DISCOUNT_PRODUCT_INSTITUTION = 2;
    public final static int DISCOUNT_PRODUCT_PAYMENT_TERM = 3;
    public final static int DISCOUNT_PRODUCT = 4;
    public final static int DISCOUNT_INSTITUTION_PAYMENT_TERM = 5;
    public final static int DISCOUNT_INSTITUTION = 6;
    public final static int DISCOUNT_PAYMENT_TERM = 7;

    public final static int DISCOUNT_TYPE_AMOUNT = 1;
    public final static int DISCOUNT_TYPE_PERCENT = 2;

    /**
     * FILTER_DIVISION and FILTER_BOTH are both 3, so Java rejects both as case labels in one
     * switch. FILTER_IN_DEMAND and the codes after it reuse 1, 4 and 5.
     */
    public final static int FILTER_ALL = 0;
    public final static int FILTER_CHECKED_DIVISION = 1;
    public final static int FILTER_CHECKED_FAMILY = 2;
    public final static int FILTER_DIVISION = 3;
    public final static int FILTER_FAMILY = 4;
    public final static int FILTER_BOTH = 3;
    public final static int FILTER_PRODUCT = 14;
    public final static int FILTER_RADIO = 6;

    public final static int FILTER_IN_DEMAND = 1;
    public final static int FILTER_INCIDENTAL_ONLY = 4;
    public final static int FILTER_ZERO_PRICE = 5;

    public static final int MAX_FACES = 1;

    public final static int PROJECT_MANAGER_TAG = 2;
    public final static int DISTRICT_MANAGER_TAG = 1;

    /**
     * CALL_CONFIRMATION_ALL is 3, the bitwise OR of SMS (1) and EMAIL (2).
     */
    public final static int CALL_CONFIRMATION_ALL = 3;
    public final static int CHECK_CONFIRMATION_STATUS = 5;

    /**
     * Here and in the plan-or-call filters below, 0 selects both sides, 1 the "with" side and 2
     * the "without" side.
     */
    public final static int FILTER_WITH_PRODUCT = 1;
    public final static int FILTER_WITHOUT_PRODUCT = 2;
    public final static int FILTER_WITH_AND_WITHOUT_PRODUCT = 0;

    public final static int MARGIN = 2;

    public final static int MIN_PRC_LENGTH = 5;
    public final static int MAX_PRC_LENGTH = 10;

    public final static int FILTER_WITH_PLAN_OR_CALL = 1;
    public final static int FILTER_WITHOUT_PLAN_OR_CALL = 2;
    public final static int FILTER_WITH_AND_WITHOUT_CALLS = 0;

    /**
     * FILTER_SUGGESTED_ORDER is 2, the same as FILTER_WITHOUT_PLAN_OR_CALL and
     * FILTER_WITHOUT_PRODUCT.
     */
    public final static int FILTER_WITH_PARTIAL_PLAN = 3;
    public final static int FILTER_SUGGESTED_ORDER = 2;

    public final static int MISSED_CALL_DEFAULT = 0;
    public final static int MISSED_CALL_VARIANT_1 = 1;
    public final static int MISSED_CALL_VARIANT_2 = 2;

    public final static int CUSTOMER_TYPE_UNCODED = 0;
    public final static int CUSTOMER_TYPE_CODED = 1;

    public final static int INCIDENTAL_LIST_ALL = 0;
    public final static int INCIDENTAL_LIST_WITH_PLANNED_CYCLE = 1;
    public final static int INCIDENTAL_LIST_WITHOUT_PLANNED_CYCLE = 2;

    /**
     * COMPRESSION_GALLERY and COMPRESSION_NONE are both 100, and the default is half of that.
     */
    public final static int COMPRESSION_DEFAULT = 50;
    public final static int COMPRESSION_GALLERY = 100;
    public final static int COMPRESSION_NONE = 100;

    public final static int DOC_INFO_MAX_LENGTH_TO_HEIGHT_LIMIT = 40;

}
