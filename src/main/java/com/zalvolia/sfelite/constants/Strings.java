/*
 * Holds the app's shared string constants: preference and intent-extra keys, date and number
 * patterns, text delimiters, file-name prefixes and folder names, status and flag codes, and
 * module names. Nothing here runs logic; the only work is at class initialization, where a few
 * fields are built from DATABASE_NAME and File.separator. Static final fields set from literals
 * are compile-time constants, so the Java compiler copies their values into every class that reads
 * them, and all such classes must be rebuilt after one changes. A few fields are not final and can
 * be reassigned at run time, and the names derived from them do not follow such changes.
 */
package com.zalvolia.sfelite.constants;

import java.io.File;

/**
 * Declared abstract with no abstract methods, so it cannot be created with new; every member is
 * static and is read as Strings.NAME.
 */
public abstract class Strings {
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String ACTIVITY_TITLE = "activityTitle";
    /**
     * DecimalFormat pattern with the character U+20B1 and a space as a literal prefix, comma
     * grouping and exactly two decimals: 1234.5 prints as that sign, a space, then 1,234.50, and
     * 0.5 keeps its leading 0 because of the 0 before the point.
     */
    public static final String ACTIVITY_PROPOSAL_AMOUNT_FORMAT = "\u20B1 ###,##0.00";
    /**
     * MMM gives the month abbreviation in the formatter's locale, so output and parsing change
     * with the device language, unlike the all-digit sync formats.
     */
    public static final String ACTIVITY_PROPOSAL_DATE_FORMAT = "MMM-dd-yyyy";
    public static final String ACTIVITY_PROPOSAL_STATUS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String ACTIVITY_PROPOSAL_SYNC_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Twelve digits with the month first and a two-digit year, so codes made with it sort by month
     * before year when compared as text; the yyyyMMddHHmmss stamps elsewhere in this class sort in
     * time order instead.
     */
    public static final String ACTIVITY_PROPOSAL_CODE_FORMAT = "MMddyyHHmmss";
    /**
     * A String.format pattern, not a DecimalFormat one: the value is printed as given with two
     * decimals and a literal percent sign, so 12.5 gives 12.50%, whereas
     * DASHBOARD_PERCENTAGE_FORMAT multiplies by 100.
     */
    public static final String ACTIVITY_PROPOSAL_PERCENTAGE_FORMAT = "%.2f%%";
    /**
     * Ends with a space, so a value appended directly to it is separated from the word.
     */
    public static final String DEFAULT_ACITIVTY_NAME = "Proposal ";

    public static final String APP_CRASH_REPORT = "APP_CRASH_REPORT";

    public static final String DID_APP_CRASH = "DID_APP_CRASH";

    /**
     * Seventeen characters: the fourteen of yyyyMMddHHmmss plus three millisecond digits, so two
     * stamps taken within the same second still differ unless they fall in the same millisecond.
     */
    public static final String ATTENDANCE_BATCH_HEADER_TIMESTAMP_FORMAT = "yyyyMMddHHmmssSSS";
    public static final String ATTENDANCE_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String ATTENDANCE_DATE_FORMAT = "EEE, MMM dd, yyyy";
    /**
     * h is the hour from 1 to 12 without padding, and a adds the locale's AM/PM marker that makes
     * that hour unambiguous.
     */
    public static final String ATTENDANCE_TIME_FORMAT = "h:mm:ss a";

    /**
     * Each letter is a two-case character class, so the regex matches the word in any mix of cases
     * without a CASE_INSENSITIVE flag; with String.matches the whole input must be the word, while
     * Matcher.find also accepts it inside longer text.
     */
    public static final String BIRTHDAY_REGEX_PATTERN = "[Bb][Ii][Rr][Tt][Hh][Dd][Aa][Yy]";
    public static final String ABOUT_UPDATE_DATE_FORMAT = "MMM d, yyyy (h:mm a)";

    /**
     * Same pattern as ABOUT_UPDATE_DATE_FORMAT; the parentheses are not pattern letters, so they
     * are copied as literal text around the 12-hour time.
     */
    public static final String BROADCAST_DATETIME_FULL = "MMM d, yyyy (h:mm a)";
    public static final String BROADCAST_DATE_FULL = "MMM d, yyyy";
    public static final String BROADCAST_DATE_SIMPLE = "MMM d";

    /**
     * hh pads the 12-hour value to two digits, so nine in the morning prints as 09:00 AM here but
     * as 9:00 AM under h:mm a.
     */
    public static final String BROADCAST_TIME = "hh:mm a";

    public static final String BROADCAST_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String BROADCAST_END_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Fourteen digits from year down to seconds, so stamps in this form sort in time order when
     * compared as strings; the same pattern is repeated under several other names in this class.
     */
    public static final String BROADCAST_THREAD_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * Placeholder timestamp with unpadded time fields and four fraction digits; the other 1900
     * defaults here use different time text or precision, so they are not equal as strings and
     * each must be compared with its own constant.
     */
    public static final String BROADCAST_MESSAGE_DEFAULT_TIMESTAMP = "1900-01-01 0:0:0.0000";
    public static final String BROADCAST_MESSAGE_THREAD_CODE_PREFIX = "D";

    public static final String BROADCAST_RECIPIENT_DM = "DM";
    public static final String BROADCAST_RECIPIENT_SFE = "W";
    public static final String BROADCAST_RECIPIENT_WEB_USER = "WU";

    public static final String TIMELINE_POST_FORMAT = "MMM dd, yyyy";
    /**
     * The \n is a Java escape, so the pattern holds a real line break; SimpleDateFormat copies
     * non-letter characters unchanged, so the output spans two lines with the parenthesised time
     * on the second.
     */
    public static final String TIMELINE_POST_FORMAT_FULL = "MMM, d yyyy\n(h:mm a)";
    public static final String TIMELINE_POST_FORMAT_TIME = "h:mm a";
    public static final String TIMELINE_POST_FORMAT_PARTIAL = "MMM, d";
    /**
     * Square brackets are not pattern letters, so SimpleDateFormat prints them literally;
     * java.time's DateTimeFormatter would read them as optional sections and print no brackets, so
     * the pattern does not carry over to that API unchanged.
     */
    public static final String TIMELINE_NOTE_DATE_FORMAT = "[MMM dd, yyyy (h:mm:ss)]";
    public static final String TIMELINE_DETAILING_DATE_FORMAT = "[MMM dd, yyyy]";
    public static final String TIMELINE_CODE_DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String TIMELINE_DATE_FORMAT = "MMM dd, yyyy HH:mm:ss";
    public static final String TIMELINE_DATE_FORMATTING = "yyyy-MM-dd HH:mm:ss";
    /**
     * All-zero placeholder whose month and day 00 lie outside the calendar: a non-lenient
     * SimpleDateFormat rejects it, while the default lenient one accepts it by rolling the
     * out-of-range fields, so compare it as text rather than parsing it.
     */
    public static final String TIMELINE_DEFAULT_DATE = "0000-00-00 00:00:00";
    /**
     * Charset name as Java's Charset lookup expects it; StandardCharsets.UTF_8 gives the same
     * charset without a name lookup or checked exception.
     */
    public static final String UTF8 = "UTF-8";
    public static final String BASIC_DATE_FORMAT = "yyyy-MM-dd";
    public static final String PROPOSAL_DATE_FORMAT = "yyyy-MM-dd";
    public static final String PLAN_DATE_FORMAT = "yyyy-MM-dd";
    public static final String PLAN_DATE_SYNC_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String START_END_DATE_FORMAT = "yyyy-MM-dd";
    public static final String IMPLEMENTATION_OR_DATE_FORMAT = "yyyy-MM-dd";
    public static final String PROPOSAL_CA_DUE_DATE_FORMAT = "yyyy-MM-dd";

    public static final String DATABASE_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATABASE_STORAGE_OPTION = "DATABASE_STORAGE_OPTION";

    public static final String DATABASE_KEY_ID_REF = "DATABASE_KEY_ID_REF";
    public static final String DATABASE_KEY_ID_REF_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

    /**
     * A sixteen-character marker, not a zero-length string; BLANK_STRING below is the zero-length
     * one, so a check for either does not catch the other.
     */
    public static final String EMPTY_STRING = "__EMPTY_STRING__";
    public static final String BLANK_STRING = "";

    /**
     * Sixty-two characters: 26 upper-case letters, 26 lower-case and 10 digits, exactly the set
     * that DATABASE_KEY_ALLOWED_CHARACTERS_REGEX leaves untouched.
     */
    public static final String DATABASE_KEY_ALLOWED_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
    /**
     * Matches any one character outside A-Z, a-z and 0-9, so replaceAll with an empty replacement
     * strips everything else: ab-12_c becomes ab12c. Keep it in step with the character list above
     * if either changes.
     */
    public static final String DATABASE_KEY_ALLOWED_CHARACTERS_REGEX = "[^A-Za-z0-9]";

    public static final String CLEAR_DATA_DATE = "CLEAR_DATA_DATE";
    public static final String CLEAR_DATA_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATETIME_DB_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_DB_FORMAT = "yyyy-MM-dd";
    public static final String DATE_DISPLAY_FORMAT = "MMMM dd, yyyy";
    public static final String DATE_SHORTENED_DISPLAY_FORMAT = "MMM dd, yyyy";
    public static final String DATETIME_DISPLAY_FORMAT = "MMMM dd, yyyy HH:mm:ss";
    /**
     * hh with a gives a 12-hour clock with AM/PM, unlike the 24-hour HH of
     * DATETIME_DISPLAY_FORMAT.
     */
    public static final String DATETIME_DISPLAY_FORMAT_12 = "MMMM dd, yyyy hh:mm a";
    public static final String DATETIME_FILE_FORMAT = "yyyyMMddHHmmss";
    public static final String CALL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DOCTOR_BIRTHDAY_DATE_FORMAT = "yyyy-MM-dd";

    public static final String ORDER_DATE = "ORDER_DATE";

    /**
     * The nine blocking-condition values all differ, but AD begins ADA and AH begins AHA, so
     * matching them with startsWith or contains would confuse each pair; compare with equals.
     */
    public static final String BLOCKING_CONDITION_BOUNCED_CHECK = "OBC";
    public static final String BLOCKING_CONDITION_OVER_DUE = "OD";
    public static final String BLOCKING_CONDITION_CREDIT_LIMIT = "OCL";
    public static final String BLOCKING_CONDITION_PROTECTION_ORDER = "PO";
    public static final String BLOCKING_CONDITION_TRADE_DEAL = "TD";
    public static final String BLOCKING_CONDITION_ADDITIONAL_ITEM_DISCOUNT = "AD";
    public static final String BLOCKING_CONDITION_ADDITIONAL_ITEM_DISCOUNT_AMOUNT = "ADA";
    public static final String BLOCKING_CONDITION_ADDITIONAL_HEADER_DISCOUNT = "AH";
    public static final String BLOCKING_CONDITION_ADDITIONAL_HEADER_DISCOUNT_AMOUNT = "AHA";

    /**
     * The \n escape puts a real line break in the pattern, giving the date on one line and the
     * 12-hour time in parentheses on the next.
     */
    public static final String NOTE_DATE_FORMAT = "MMM dd\n(h:mm a)";
    public static final String DEFAULT_NOTE_DATE_FORMAT = "MMM dd";
    public static final String CALENDAR_DAY_FORMAT = "MMM dd";

    public static final String MODIFID_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Wrapping a name as START_TAG + name + END_TAG turns abc into <abc>.
     */
    public static final String START_TAG = "<";
    public static final String END_TAG = ">";

    /**
     * File-name extensions, each with its leading dot and in lower case; String.endsWith is
     * case-sensitive, so a name ending in .JPG only matches after lower-casing, and .doc does not
     * match a name ending in .docx.
     */
    public static final String FLASH_SWF = ".swf";
    public static final String FLASH_FLA = ".fla";
    public static final String IMAGE_JPG = ".jpg";
    public static final String IMAGE_GIF = ".gif";
    public static final String IMAGE_PNG = ".png";
    public static final String VIDEO_MP4 = ".mp4";
    public static final String VIDEO_AVI = ".avi";
    public static final String WEB_HTM = ".htm";
    public static final String WEB_HTML = ".html";
    public static final String DOCUMENT_PDF = ".pdf";
    public static final String DOCUMENT_DOC = ".doc";
    public static final String DOCUMENT_DOCX = ".docx";
    public static final String DOCUMENT_XLS = ".xls";
    public static final String DOCUMENT_XLSX = ".xlsx";
    public static final String DOCUMENT_PPT = ".ppt";
    public static final String DOCUMENT_PPTX = ".pptx";

    public static final String SOURCE_ANDROID = "a";

    public static final String DASHBOARD_DEV_PLAN_URL = "https://reports.example/dm-dev-plan";
    public static final String DASHBOARD_JOINT_CALL_URL = "https://reports.example/joint-call-summary";
    public static final String DASHBOARD_CALL_LEFT_CLICK = "LEFT";
    public static final String DASHBOARD_CALL_RIGHT_CLICK = "RIGHT";
    /**
     * DecimalFormat reads a trailing % as a percent suffix and multiplies by 100: 0.1234 prints as
     * 12.34% and 1 as 100.00%.
     */
    public static final String DASHBOARD_PERCENTAGE_FORMAT = "##0.00%";

    public static final String DETAILING_AID_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DETAILING_AID_DOWNLOAD_DATE_FORMAT = "MMM dd, yyyy HH:mm:ss";
    public static final String DETAILING_AID_PRESENTED_TIME_FORMAT = "HH:mm:ss";
    public static final String DETAILING_AID_DIRECTORY = "detailing_aids";
    public static final String DETAILING_AID_INTENT = "com.zalvolia.issa.s3.detailingaid";
    public static final String DETAILING_AID_INTENT_MESSAGE = "com.zalvolia.issa.s3.detailingaid.msg";

    public static final String NUMBER_PROMPT_MODE = "mode";

    /**
     * \w already includes \d, so the class is the same as \w alone: one letter, digit or
     * underscore.
     */
    public static final String SAMPLE_REGULAR_EXPRESSION = "[\\w\\d]";

    /**
     * Shares its value with DATA_LINE_DELIMITER and FORM_ANSWER_SPLITTER, so a ~ in text cannot by
     * itself show which of these roles put it there.
     */
    public static final String NEXT_LINE_REPLACEMENT = "~";
    /**
     * Key for System.getProperty, which returns the platform line break, \n on Android and other
     * Unix-like systems; System.lineSeparator returns the same value.
     */
    public static final String SYSTEM_PROPERTY_LINE_SEPARATOR = "line.separator";

    public static final String EXPORT_SIGNATURE_FILENAME = "Log.FILE";

    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String CURRENT_DATE = "CURRENT_DATE";
    public static final String LAST_SYNC_DATE = "LAST_SYNC_DATE";
    /**
     * MMMM prints the full month name in the formatter's locale, so text saved in this form parses
     * back only under the same locale.
     */
    public static final String LAST_SYNC_DATE_FORMAT = "MMMM dd, yyyy HH:mm:ss";
    public static final String LAST_DASHBOARD_SYNC_DATE = "LAST_DASHBOARD_SYNC_DATE";
    public static final String LAST_DASHBOARD_SYNC_LOCAL = "LAST_DASHBOARD_SYNC_LOCAL";
    public static final String LAST_CALL_REPORT_SYNC_DATE = "LAST_CALL_REPORT_SYNC_DATE";
    public static final String ENABLED_SLP_INSTRUCTIONS = "ENABLED_SLP_INSTRUCTIONS";
    public static final String SPECIALIZATION_ID = "SPECIALIZATION_ID";
    public static final String SELECTED_INSTITUTION_ID = "SELECTED_INSTITUTION_ID";
    public static final String CATEGORY_MODE = "CATEGORY_MODE";
    public static final String DOCTOR_ID = "DOCTOR_ID";
    public static final String OFF_TERRITORY_CALL_ID = "OFF_TERRITORY_CALL_ID";
    public static final String NET_AMOUNT = "NET_AMOUNT";
    public static final String GROSS_AMOUNT = "GROSS_AMOUNT";
    public static final String DISCOUNT = "DISCOUNT";
    public static final String VAT = "VAT";
    public static final String REFERENCE_NO = "REFERENCE_NO";
    public static final String PAYMENT_TERM = "PAYMENT_TERM";
    public static final String IS_OFF_TERRITORY = "IS_OFF_TERRITORY";
    public static final String ITEM_QUANTITY = "ITEM_QUANTITY";
    public static final String LAST_LOCATION_UPDATE = "LAST_LOCATION_UPDATE";
    public static final String CHANGED_APP_PERMISSION = "CHANGED_APP_PERMISSION";
    public static final String CYCLE_DAY_ID = "CYCLE_DAY_ID";
    public static final String CYCLE_DAY_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DID_CYCLE_CHANGE = "DID_CYCLE_CHANGE";
    public static final String CALL_ID = "CALL_ID";
    /**
     * The key text differs from the field name, so stored entries must be read with this constant
     * rather than with a string spelled from the name.
     */
    public static final String APPROVED_MISS_CALL_TIMESTAMP = "MISSCALLTIMESTAMP";
    /**
     * These two values are the text digits 0 and 1; compare them with equals, since == tests
     * object identity and strings built at run time are not the interned literals.
     */
    public static final String APPROVED_MISS_CALL_DEDUCT_TO_TARGET_CALL = "0";
    public static final String APPROVED_MISS_CALL_ADD_TO_CALL_RATE = "1";
    public static final String MODULE_ID = "MODULE_ID";
    public static final String EMPLOYEE_ID = "EMPLOYEE_ID";
    public static final String EDITABLE = "EDITABLE";
    public static final String ROUTING_ATTEMPT_COUNT = "ROUTING_ATTEMPT_COUNT";
    public static final String ROUTING_GOOGLE_TIMESTAMP = "ROUTING_GOOGLE_TIMESTAMP";
    public static final String ROUTING_GOOGLE_RESPONSE = "ROUTING_GOOGLE_RESPONSE";
    public static final String IS_SALES_ORDER = "IS_SALES_ORDER";
    public static final String CURRENT_CYCLE_NUMBER = "CURRENT_CYCLE_NUMBER";
    public static final String NEXT_CYCLE_NUMBER = "NEXT_CYCLE_NUMBER";
    public static final String CURRENT_CYCLE_SET = "CURRENT_CYCLE_SET";
    public static final String NEXT_CYCLE_SET = "NEXT_CYCLE_SET";
    public static final String HAS_PENDING_CLASS_CHANGE = "HAS_PENDING_CLASS_CHANGE";
    public static final String RETURNS_CODE_DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String RETURNS_DB_FORMAT = "yyyy-MM-dd";

    public static final String RETURNS_DATE_FORMAT = "MMMM dd, yyyy";
    public static final String RETURNS_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
    public static final String RESTART_APP = "RESTART_APP";
    public static final String USE_NEW_LAYOUT = "USE_NEW_LAYOUT";

    /**
     * ARRAY_DELIMITER, DATA_ARRAY_DELIMITER and FORM_ANSWER_DELIMITER all hold ::, so one
     * separator value serves each of these roles.
     */
    public static final String ARRAY_DELIMITER = "::";
    public static final String DATA_ARRAY_DELIMITER = "::";
    /**
     * ^ is a regex anchor, so String.split with it returns the text unsplit; pass
     * Pattern.quote(DATA_DELIMITER) or an escaped caret when splitting.
     */
    public static final String DATA_DELIMITER = "^";
    public static final String DATA_LINE_DELIMITER = "~";
    /**
     * | means alternation in a regex, and splitting on a bare | breaks the text between every
     * character, so quote it before calling split.
     */
    public static final String GROUP_DELIMITER = "|";
    /**
     * Two DATA_DELIMITER characters in a row, so rows must be split first: with a^b^^c^d,
     * splitting on ^^ gives a^b and c^d, while splitting on ^ first gives a, b, an empty field, c
     * and d.
     */
    public static final String ROW_DELIMITER = "^^";
    public static final String OFF_TERRITORY_REGEX_PATTERN = "[Oo][Ff][Ff][Tt][Ee][Rr][Rr][Ii][Tt][Oo][Rr][Yy][Aa][Cc][Tt][Ii][Vv][Ii][Tt][Yy]";
    public static final String DOCTOR_REGEX_PATTERN = "[Dd][Oo][Cc][Tt][Oo][Rr]";
    public static final String INSTITUTION_REGEX_PATTERN = "[Ii][Nn][Ss][Tt][Ii][Tt][Uu][Tt][Ii][Oo][Nn]";
    public static final String SPECIALIZATION_REGEX_PATTERN = "[Ss][Pp][Ee][Cc][Ii][Aa][Ll][Ii][Zz][Aa][Tt][Ii][Oo][Nn]";

    public static final String IMPLEMENTATION_STATUS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String PROPOSAL_STATUS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String STATUS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String SPECIALIZATION_GROUP_CODE_ALL = "ALL";

    public static final String DOCTOR_SCHEDULE_TIME_FORMAT = "HH:mm";

    public static final String DETAILING_AID_PRESENTED = "Products Presented: ";

    public static final String TIMELINE_DATA_RETENTION_DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIMELINE_STORAGE_OPTION = "TIMELINE_STORAGE_OPTION";
    public static final String FINISH_ACTIVITY = "FINISH_ACTIVITY";
    public static final String RECEIVER_CONSTANT = "RECEIVER_CONSTANT";
    public static final String FROM_DASHBOARD = "FROM_DASHBOARD";
    public static final String SEND_DB_PIC_FLAG = "2";
    public static final String IMPORT_DB_DIRECTORY = "imports";
    public static final String SEND_DB_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DEVICE_FILE_PREFIX = "D_";

    /**
     * SEND_DB_PIC_FLAG, this field and OFF_TERRITORY_SIGNATURE_PIC_FLAG all equal 2, so a stored
     * flag of 2 alone cannot tell these apart; the flags 1, 3, 4, 5, 6 and 7 are each held by one
     * field.
     */
    public static final String SEND_DB_BACKUP_PIC_FLAG = "2";
    public static final String SIGNATURE_PIC_FLAG = "1";
    public static final String SALES_ORDER_PIC_FLAG = "3";

    public static final String SEND_DB_BACKUP_DATE_FORMAT = "yyyy-MM-dd";
    public static final String MESSAGE = "MESSAGE";
    /**
     * Not final and not set here, so it is null until code elsewhere assigns it; readers must
     * allow for null, and any value set lasts only for the life of the process.
     */
    public static String CURRENT_SESSION_UPDATE_URL;

    public static final String LANGUANGE_SELECTION = "LANGUANGE_SELECTION";

    public static final String RELOAD_DOCTOR_INFO = "RELOAD_DOCTOR_INFO";
    public static final String ACTIVITYNOTE_IMAGE_STORAGE_OPTION = "ACTIVITYNOTE_IMAGE_STORAGE_OPTION";
    public static final String ACTIVITYNOTE_IMAGE_DIRECTORY = "activitynoteimages";
    public static final String ACTIVITYNOTE_IMAGE_PREFIX = "activitynote_";
    public static final String TIMELINE_IMAGE_PREFIX = "DT";
    public static final String TIMELINE_IMAGE_SUFFIX = "I";
    public static final String TIMELINE_IMAGE_FILE_NAME = "timeline_image.jpg";
    public static final String CALL_REPORT_DATE_FORMAT = "MMMM dd, yyyy";

    public static final String RELOAD_ACTIVITY_PROPOSAL = "RELOAD_ACTIVITY_PROPOSAL";
    public static final String RELOAD_ACP = "RELOAD_ACP";
    public static final String RELOAD_MCP = "RELOAD_MCP";
    public static final String DISABLE_CURRENT_MCP = "ENABLE_CURRENT_MCP";
    public static final String RELOAD_CALL_REPORT = "RELOAD_CALL_REPORT";
    public static final String RELOAD_SALES_REPORT = "RELOAD_SALES_REPORT";
    public static final String RELOAD_MATERIAL_MONITORING = "RELOAD_MATERIAL_MONITORING";
    public static final String RELOAD_CUSTOMER_TRANSACTION = "RELOAD_CUSTOMER_TRANSACTION";
    public static final String RELOAD_STATUS_SUMMARY = "RELOAD_STATUS_SUMMARY";

    /**
     * Twelve map keys, each equal to its own field name, so no two collide.
     */
    public static final String COORDINATE_DICTIONARY_ADDRESS_KEY = "COORDINATE_DICTIONARY_ADDRESS_KEY";
    public static final String COORDINATE_DICTIONARY_ADMIN_AREA1_KEY = "COORDINATE_DICTIONARY_ADMIN_AREA1_KEY";
    public static final String COORDINATE_DICTIONARY_ADMIN_AREA2_KEY = "COORDINATE_DICTIONARY_ADMIN_AREA2_KEY";
    public static final String COORDINATE_DICTIONARY_COUNTRY_KEY = "COORDINATE_DICTIONARY_COUNTRY_KEY";
    public static final String COORDINATE_DICTIONARY_LATITUDE_KEY = "COORDINATE_DICTIONARY_LATITUDE_KEY";
    public static final String COORDINATE_DICTIONARY_LOCALITY_KEY = "COORDINATE_DICTIONARY_LOCALITY_KEY";
    public static final String COORDINATE_DICTIONARY_LONGITUDE_KEY = "COORDINATE_DICTIONARY_LONGITUDE_KEY";
    public static final String COORDINATE_DICTIONARY_POSTAL_CODE_KEY = "COORDINATE_DICTIONARY_POSTAL_CODE_KEY";
    public static final String COORDINATE_DICTIONARY_PROVIDER_KEY = "COORDINATE_DICTIONARY_PROVIDER_KEY";
    public static final String COORDINATE_DICTIONARY_STREET_KEY = "COORDINATE_DICTIONARY_STREET_KEY";
    public static final String COORDINATE_DICTIONARY_SUBLOCALITY_KEY = "COORDINATE_DICTIONARY_SUBLOCALITY_KEY";
    public static final String COORDINATE_DICTIONARY_TIMESTAMP_KEY = "COORDINATE_DICTIONARY_TIMESTAMP_KEY";

    /**
     * signature_ is also the start of signature_manager_, so a startsWith check against this
     * prefix matches manager files too; test the longer prefix first when telling the two apart.
     */
    public static final String SIGNATURE_FILENAME_PREFIX = "signature_";
    public static final String SIGNATURE_MANAGER_FILENAME_PREFIX = "signature_manager_";
    public static final String SIGNATURE_DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String SIGNATURE_STORAGE_OPTION = "SIGNATURE_STORAGE_OPTION";

    /**
     * Same text as MODULE_DOC_INFO and the start of DOCTOR_INFO_TEMP_DIRECTORY, so a prefix check
     * on a path also matches the temp folder.
     */
    public static final String DOCTOR_INFO_DIRECTORY = "DOCTOR_INFO";
    public static final String DOCTOR_INFO_TEMP_DIRECTORY = "DOCTOR_INFO_TEMP";
    public static final String DOCTOR_INFO_PREFIX = "DOCINFO_";
    public static final String FEATURED_PRODUCT_DIRECTORY = "FEATURED_PRODUCT";
    public static final String SIGNATURE_FILE_NAME_DELIMITER = "_";
    public static final String CACHE_IMAGE_DIRECTORY = "cacheimages";
    public static final String HOST_CALL_DATE_FORMAT = "yyyy-MM-dd";
    public static final String SIGNATURE_DIRECTORY = "signatures";
    /**
     * Month abbreviation in the formatter's locale and a 12-hour time with AM/PM marker.
     */
    public static final String SIGNATURE_WATERMARK_DATE = "MMM dd, yyyy h:mm a";
    public static final String SIGNATURE_WATERMARK_OPACITY = "SIGNATURE_WATERMARK_OPACITY";

    public static final String COLLECTIONS_CODE_DATE_FORMAT = "yyyyMMddHHmmss";

    public static final String COLLECTIONS_IMAGE_DIRECTORY = "collectionspostimages";

    public static final String REMITTANCE_REFERENCE_NO_FORAMT = "yyyyMMddHHmmss";
    public static final String REMITTANCE_LAST_UPDATED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String REMITTANCE_HEAD_OFFICE = "HEAD_OFFICE";
    public static final String REMITTANCE_BANK = "BANK";
    /**
     * No digit is forced, so 1234.5 prints as 1,234.5, 1234 as 1,234 with no decimal point, and
     * 0.5 as .5 with no leading zero.
     */
    public static final String DENOMINATION_FORMAT = "###,###,###,###,###.##";

    /**
     * Rounds to a whole number with DecimalFormat's default HALF_EVEN mode: 1234.5 prints as 1,234
     * and 1235.5 as 1,236.
     */
    public static final String COLLECTIONS_CURRENCY_FORMAT = "###,###,###,###,##0";
    public static final String COLLECTIONS_CURRENCY_WITH_DECIMAL_FORMAT = "###,###,###,###,###.##";
    /**
     * No grouping and two fixed decimals: 1234.5 prints as 1234.50.
     */
    public static final String COLLECTIONS_NUMBER_FORMAT = "##############0.00";
    public static final String COLLECTIONS_DATE_FORMAT = "MMMM dd, yyyy";
    public static final String COLLECTIONS_DB_FORMAT = "yyyy-MM-dd";
    public static final String COLLECTIONS_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String RETURNS_IMAGE_DIRECTORY = "returnspostimages";

    public static final String SALES_ORDER_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

    public static final String ATTENDANCE_IMAGE_DIRECTORY = "attendanceimages";
    public static final String CALLNOTE_IMAGE_DIRECTORY = "callnoteimages";

    public static final String ATTENDANCE_IMAGE_STORAGE_OPTION = "ATTENDANCE_IMAGE_STORAGE_OPTION";
    public static final String CALLNOTE_IMAGE_STORAGE_OPTION = "CALLNOTE_IMAGE_STORAGE_OPTION";

    public static final String ATTENDANCE_IMAGE_PREFIX = "attendance_";
    public static final String CALLNOTE_IMAGE_PREFIX = "callnote_";

    public static final String QUICK_SIGNATURE_DIRECTORY = "quick_signatures";
    public static final String QUICK_SIGNATURE_FILENAME_PREFIX = "quick_signature_";
    public static final String QUICK_SIGNATURE_STORAGE_OPTION = "QUICK_SIGNATURE_STORAGE_OPTION";
    public static final String QUICK_SIGNATURE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Six fraction digits, unlike the four in the broadcast and sales order defaults, so the
     * strings are not equal.
     */
    public static final String SALES_REPORT_DEFAULT_TIMESTAMP = "1900-01-01 0:0:0.000000";
    /**
     * SALES_REPORT_TYPE_ACTUAL and SALES_REPORT_ACTION_ADD are both A, so a bare A has meaning
     * only next to the field it came from.
     */
    public static final String SALES_REPORT_TYPE_ACTUAL = "A";
    public static final String SALES_REPORT_ACTION_ADD = "A";
    public static final String SALES_REPORT_ACTION_UPDATE = "U";
    public static final String SALES_REPORT_ACTION_DEL = "D";
    public static final String SALES_REPORT_TYPE_TARGET = "T";
    public static final String IMAGE_1_KEY = "IMAGE1";
    public static final String IMAGE_2_KEY = "IMAGE2";

    public static final String TEMP_PROPOSAL_TABLE = "TEMP_PROPOSAL_TABLE";
    /**
     * A tab character; the four form separators here (tab, ~, :: and **) all differ from one
     * another.
     */
    public static final String FORM_ANSWER_CHOICES_SPLITTER = "\t";
    public static final String FORM_ANSWER_SPLITTER = "~";
    public static final String FORM_ANSWER_DELIMITER = "::";
    /**
     * * is a regex quantifier, so String.split on ** throws PatternSyntaxException; split with
     * Pattern.quote or search with indexOf.
     */
    public static final String FORM_ANSWER_IMAGE_DELIMITER = "**";
    public static final String FORM_PRODUCT_LIST_KEY = "FORM_PRODUCT_LIST_KEY";
    public static final String FORM_IMAGES_DIRECTORY = "FORM_IMAGES";
    public static final String FORM_AUTO_GENERATED_KEY = "FORM_AUTO_GENERATED_KEY";
    public static final String FORM_PDF_FILE_FLAG = "7";
    public static final String TIMELINE_DIRECTORY = "timelinepostimages";
    public static final String TIMELINE_PHOTO_DIRECTORY = "timelinephotos";
    public static final String OFF_TERRITORY_PHOTO_PIC_FLAG = "5";
    public static final String OFF_TERRITORY_SIGNATURE_PIC_FLAG = "2";
    public static final String OFF_TERRITORY_MANAGER_SIGNATURE_FLAG = "6";
    public static final String MANAGER_SIGNATURE_FLAG = "4";
    public static final String FORM_PRODUCT_KEY = "MAP_PRODUCT";
    public static final String FORM_FETCH_KEY = "FORM_FETCH_KEY";
    public static final String FORM_DOCTOR_KEY = "FORM_DOCTOR_KEY";
    public static final String FORM_SPECIALIZATION_KEY = "FORM_SPECIALIZATION_KEY";
    public static final String FORM_INSTITUTION_KEY = "FORM_INSTITUTION_KEY";
    public static final String FORM_ACTIVITY_KEY = "FORM_ACTIVITY_KEY";
    public static final String FORM_EMAIL = "FORM_EMAIL";
    public static final String FORM_DATE_KEY = "FORM_DATE_KEY";
    public static final String OFF_TERRITORY_PHOTO_FILENAME_PREFIX = "off_territory_photo_";
    public static final String SIGNATURE_CALL_RATE = "SIGNATURE_CALL_RATE";
    public static final String FORCE_HIDE_SIGNATURE_MATCH = "FORCE_HIDE_SIGNATURE_MATCH";
    public static final String PMR_NAME = "PMRNAME";
    public static final String DOMAIN_URL = "DOMAIN_URL";
    public static final String FILE_DIRECTORY_PREFIX = "file://";
    public static final String FILE_PROVIDER_AUTHORITY = "com.zalvolia.issa.provider";
    public static final String BIRTHDAY_DISPLAY_FORMAT = "MMMM dd";
    public static final String DASHBOARD_DATE_FORMAT = "MMMM dd";
    public static final String DASHBOARD_DATE_FORMAT_SHORT = "dd-MMM";
    public static final String DOCTOR_BIRTHDAY_DATE_DAYONLY_FORMAT = "MMM d";
    /**
     * Month and day only; a date parsed with it has no year field and so lands in 1970, the
     * SimpleDateFormat default.
     */
    public static final String OLD_BIRTHDAY_FORMAT = "MM-dd";
    /**
     * SSS adds three millisecond digits after the point.
     */
    public static final String LOCATION_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String MISS_CALL_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String GEOLOCATION_TIMESTAMP_FORMAT = "MMM dd, yyyy HH:mm:ss.SSS";
    /**
     * yy is a two-digit year; when SimpleDateFormat parses it, the century is chosen so the date
     * falls within 80 years before and 20 years after the moment the formatter was created.
     */
    public static final String GEO_DATETIME_FORMAT = "yy-MM-dd HH:mm:ss.SSS";
    public static final String GEO_DATE_FORMAT = "MMM dd, yyyy HH:mm:ss.SSS";
    public static final String GEO_TAG_DIALOG = "geoTagDialog";
    public static final String GEO_TAG_INST_DOC_MAP_ID = "geoTagInstDocMapId";
    public static final String GEO_TAG_SETTING = "geoTagSetting";
    /**
     * Read with the 24-hour HH patterns above, 12:00:00.000 is noon;
     * MATERIAL_ALLOCATION_DEFAULT_TIMESTAMP writes 12:00:00 AM, which under a 12-hour pattern is
     * midnight, so the two defaults are not the same instant.
     */
    public static final String MISS_CALL_DEFAULT_TIMESTAMP = "1900-01-01 12:00:00.000";
    public static final String DECLARED_MISSED_CALL_DATE_DISPLAY_FORMAT = "MMM dd, yyyy";
    public static final String SAVE_CHANGES = "Do you want to save the changes?";
    public static final String MATERIAL_ALLOCATION_DEFAULT_TIMESTAMP = "1900-01-01 12:00:00 AM";

    /**
     * CUSTOMER and AMOUNT appear in both sort-tag groups, so a tag value does not by itself say
     * which list it belongs to.
     */
    public static final String OVERDUE_INVOICE_SORT_TAG_CUSTOMER = "CUSTOMER";
    public static final String OVERDUE_INVOICE_SORT_TAG_OLDEST_UNPAID_INVOICE = "OLDEST_UNPAID_INVOICE";
    public static final String OVERDUE_INVOICE_SORT_TAG_COUNT = "COUNT";
    public static final String OVERDUE_INVOICE_SORT_TAG_AMOUNT = "AMOUNT";

    public static final String SALES_BREAKDOWN_SORT_TAG_CUSTOMER = "CUSTOMER";
    public static final String SALES_BREAKDOWN_SORT_TAG_DATE = "DATE";
    public static final String SALES_BREAKDOWN_SORT_TAG_AMOUNT = "AMOUNT";
    public static final String SALES_BREAKDOWN_SORT_TAG_REFERENCE = "REFERENCE";

    public static final String REASON_CALL = "CALL";
    public static final String REASON_SALES_ORDER = "SALES_ORDER";
    public static final String CALL_REPORT_PERCENTAGE_PATTERN = "##0.00%";

    public static final String CURRENCY_FORMAT = "###,###,###,###,##0";
    public static final String CURRENCY_DECIMAL_FORMAT = "###,###,###,###,##0.00";
    /**
     * No forced digit: 12.7 prints as 13 under HALF_EVEN rounding, and 0 still prints as 0 because
     * DecimalFormat writes a zero when both parts would otherwise be empty.
     */
    public static final String NUMBER_FORMAT = "###############";
    public static final String NUMBER_DECIMAL_FORMAT = "##############0.00";
    /**
     * Has no % sign, so DecimalFormat does not scale by 100: 12.6 prints as 13, unlike the ##0.00%
     * patterns.
     */
    public static final String PERCENT_FORMAT = "##############0";
    public static final String CURRENCY_DECIMAL_OPTIONAL_FORMAT = "###,###,###,###,###.##";
    /**
     * Optional decimals without grouping: 1234.5 prints as 1234.5 and 1234 as 1234.
     */
    public static final String NUMBER_WITH_DECIMAL_FORMAT = "###############.##";

    public static final String START_DATETIME = "Start time: ";
    public static final String CALL_REPORT_REQUEST_FAILED = "CALL_REPORT_REQUEST_FAILED";

    public static final String SALES_NUMBER_PATTERN = "###,##0.00";
    public static final String SALES_CYCLE_CURRENT = "CURRENT";
    public static final String SALES_CYCLE_NEXT = "NEXT";
    public static final String SALES_CYCLE_PREVIOUS = "PREVIOUS";

    public static final String LOCATION_CONSTANT = "LOCATION_CONSTANT";

    public static final String SELECTED_LOCALE_LANGUAGE = "SELECTED_LOCALE_LANGUAGE";
    public static final String SELECTED_LOCALE_LANGUAGE_CODE = "SELECTED_LANGUAGE_CODE";
    /**
     * Plain two-letter language codes compared as text, so a differently spelled code for the same
     * language does not match.
     */
    public static final String LOCALE_LANGUAGE_CODE_ENGLISH = "en";
    public static final String LOCALE_LANGUAGE_CODE_BAHASA_INDONESIA = "in";
    public static final String LOCALE_LANGUAGE_CODE_BURMESE_MYANMAR = "my";
    public static final String LOCALE_LANGUAGE_CODE_TIENG_VIET_VIETNAM = "vi";

    public static final String SELECTED_LOCALE_SCRIPT_CODE = "SELECTED_SCRIPT_CODE";
    public static final String LOCALE_SCRIPT_CODE_ZAWGYI = "zawgyi";

    public static final String MODULE_CODE = "MODULE_CODE";

    public static final String RESULT_ADDRESS_CONSTANT = "RESULT_ADDRESS_CONSTANT";
    public static final String RESULT_MESSAGE_CONSTANT = "RESULT_MESSAGE_CONSTANT";

    public static final String HIT_RATE_GRAPH_NO_DATA_TAG = "NO_DATA";

    /**
     * Padded 24-hour midnight that DATETIME_DB_FORMAT parses exactly; the other 1900 defaults use
     * different time text and are not equal to it as strings.
     */
    public static final String DEFAULT_TIMESTAMP = "1900-01-01 00:00:00";
    public static final String LAST_VISIT_DATE = "lastvisitdate";
    public static final String SUBTITLE = "subtitle";
    public static final String LAST_VISIT_DATE_FORMAT = "MMMM dd, yyyy";
    public static final String LAST_VISIT_DATE_MESSAGE = "Last visited: ";
    public static final String POSITION = "position";
    public static final String TITLE = "title";
    public static final String JOINT_CALL = "jointcall";
    public static final String JOINT_CALL_MESSAGE = "Worked with: ";
    public static final String USER_DM = "userdm";
    public static final String USER_DM_ID = "userdmid";
    public static final String VALUE = "value";

    public static final String BEGINNING_BALANCE_REQUEST_FAILED = "BALANCE_REQUEST_FAILED";
    public static final String BEGINNING_BALANCE_NEXT_REQUEST_FAILED = "BALANCE_NEXT_REQUEST_FAILED";

    public static final String MINIMUM = "minimum";
    public static final String MAXIMUM = "maximum";
    public static final String DECIMAL = "decimal";

    /**
     * Not final, and read once at class initialization to build the names below: BACKUPDB_NAME
     * becomes SFE_LITE_BACKUP, EXPORTDB_NAME SFE_LITE and EXPORTDB_NAME_AUTO SFE_LITE_AUTOBACKUP.
     * Assigning DATABASE_NAME later leaves those and ZIP_FILE_PATH unchanged.
     */
    public static String DATABASE_NAME = "SFE_LITE";
    public static String BACKUPDB_NAME = DATABASE_NAME + "_BACKUP";
    public static String EXPORTDB_NAME = DATABASE_NAME;
    public static String EXPORTDB_NAME_AUTO = DATABASE_NAME + "_AUTOBACKUP";
    public static String DATABASE_KEY_ID = "DATABASE_KEY_ID";
    public static final String DATABASE_ZIP_FILE_NAME = "SFE.ZIP";
    /**
     * Final but built from the non-final DATABASE_NAME, so it is not a compile-time constant and
     * is computed at class initialization: SFE_LITE, File.separator, then SFE.ZIP, giving
     * SFE_LITE/SFE.ZIP where the separator is a slash.
     */
    public static final String ZIP_FILE_PATH = DATABASE_NAME + File.separator + DATABASE_ZIP_FILE_NAME;
    public static final String MISSED_CALL_FLAG_SETTING_HAS_CHANGES = "MISSED_CALL_FLAG_SETTING_HAS_CHANGES";
    public static final String UPDATE_MISSED_CALL_COVERAGE = "UPDATE_MISSED_CALL_COVERAGE";
    public static final String PPLUS_HOST_URL = "PPLUS_HOST_URL";
    public static final String SALES_ORDER_CURRENCY_FORMAT = "SALES_ORDER_CURRENCY_FORMAT";
    public static final String SALES_ORDER_CURRENCY_DATA_FORMAT = "SALES_ORDER_CURRENCY_DATA_FORMAT";
    public static final String PRICE_SETTING = "PRICE_SETTING";
    public static final String USER_HAS_TIME_IN = "USER_HAS_TIME_IN";
    public static final String USER_HAS_TIME_OUT = "USER_HAS_TIME_OUT";
    public static final String USER_TIMELOG_ID = "USER_TIMELOG_ID";
    public static final String INST_HAS_TIME_IN = "INST_HAS_TIME_IN";
    public static final String INST_HAS_TIME_OUT = "INST_HAS_TIME_OUT";
    public static final String INST_TIMELOG_ID = "INST_TIMELOG_ID";

    public static final String LEAVE_REQUEST_DATE_FORMAT = "yyyy-MM-dd";
    public static final String SALES_ORDER_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String SALES_ORDER_DATE_FORMAT = "MMMM dd, yyyy";
    public static final String SALES_ORDER_DB_FORMAT = "yyyy-MM-dd";
    /**
     * Same text as BROADCAST_MESSAGE_DEFAULT_TIMESTAMP; parsed with SALES_ORDER_DATETIME_FORMAT,
     * the single-digit time fields are accepted and DateFormat.parse stops after the seconds,
     * leaving the fraction unread.
     */
    public static final String SALES_ORDER_DEFAULT_TIMESTAMP = "1900-01-01 0:0:0.0000";
    public static final String SALES_ORDER_HEADER_DISC = "Header Discount Remark";
    public static final String SALES_ORDER_PRODUCT_DISC = "Additional Discount Reason Remarks";
    public static final String SALES_ORDER_FREE_QTY = "Free Quantity Reason Remarks";
    public static final String SALES_ORDER_PICKER_INSTRUCTION = "Instructions to Picker";
    public static final String SALES_ORDER_DELIVERY = "Delivery Instructions";
    public static final String SALES_ORDER_NOTES = "Notes";
    public static final String SALES_ORDER_NOTES_MODE = "Mode";
    public static final String SALES_ORDER_HEADER_DISCOUNT = "Header Discount";
    /**
     * Four fixed decimals and no grouping: 1.5 prints as 1.5000.
     */
    public static final String SALES_ORDER_NUMBER_FORMAT = "############0.0000";
    /**
     * Rounds to a whole number with HALF_EVEN: 12.5 prints as 12 and 13.5 as 14.
     */
    public static final String SALES_ORDER_DISCOUNT_FORMAT_NEW = "##0";
    public static final String SALES_ORDER_DISCOUNT_FORMAT = "##0.0000";
    public static final String SALES_ORDER_NUMBER_STRING_FORMAT = "###,###,###,###,##0.0000";
    /**
     * No % sign, so the value is not scaled: 12.5 prints as 12.50 and 1234567 as 1,234,567.00.
     */
    public static final String SALES_ORDER_NUMBER_PERCENT_FORMAT = "###,###,###,###,##0.00";

    public static final String MODULE_ONLINE_REPORTS = "ONLINE_REPORTS";
    public static final String MODULE_DETAILING_AID = "DETAILING_AID";
    /**
     * The text TOOL differs from the field name, so module checks must compare against this value.
     */
    public static final String MODULE_UTILITIES = "TOOL";
    public static final String MODULE_MATERIAL_MONITORING = "MATERIAL_MONITORING";
    public static final String MODULE_CUSTOMER_TRANSACTION = "CUSTOMER_TRANSACTION";
    public static final String MODULE_STATUS_SUMMARY = "STATUS_SUMMARY";
    public static final String MODULE_CALL_REPORT = "CALL_REPORT";
    public static final String MODULE_SALES_REPORT = "SALES_REPORT";
    public static final String MODULE_ACP = "ACP";
    public static final String MODULE_MCP = "MCP";
    public static final String MODULE_ACTIVITY_PROPOSAL = "ACTIVITY_PROPOSAL";
    public static final String MODULE_QUICK_SIGN = "QUICK_SIGN";
    public static final String MODULE_DOC_INFO = "DOCTOR_INFO";
    public static final String MODULE_REMITTANCE = "REMITTANCE";

    public static final String TERMS_AND_POLICY = "TERMS_AND_POLICY";
    public static final String TERMS_AND_POLICY_DATE = "TERMS_AND_POLICY_DATE";
    public static final String DETAILING_AID_MODE = "DETAILING_AID_MODE";

    public static final String DETAILING_AID_FILENAME = "DETAILING_AID_FILENAME";
    public static final String DETAILING_AID_RECEIVER = "DETAILING_AID_RECEIVER";
    public static final String DETAILING_AID_URL = "DETAILING_AID_URL";

    public static final String PPLUS_CATEGORY_BACKGROUND_COLOR = "PPLUS_CATEGORY_BACKGROUND_COLOR";
    public static final String PPLUS_CATEGORY_TEXT_COLOR = "PPLUS_CATEGORY_TEXT_COLOR";
    public static final String DETAILING_AID_ID = "DETAILING_AID_ID";
    public static final String SEND_TRANSACTION = "SEND_TRANSACTION";
    public static final String INCLUDE_CURRENT_DATE = "INCLUDE_CURRENT_DATE";
    public static final String SFE_PREFERENCES = "SFE_LITE_PREFERENCES";
    public static final String HOST_URL = "SFE_HOST_URL";
    /**
     * HTTP header names; HTTP treats header names case-insensitively, so a server sees these the
     * same in any letter case.
     */
    public static final String HEADER_ESC_DEVICE_ID = "esc-device-id";
    public static final String HEADER_ESC_USERNAME = "esc-username";
    public static final String HEADER_ESC_UUID = "esc-uuid";
    public static final String DB_IMPORTED = "DB_IMPORTED";
    public static final String MIGRATE_PREFERENCES_TO_DATABASE = "MIGRATE_PREFERENCES_TO_DATABASE";

    public static final String INSTALLER_DIRECTORY = "installers";
    public static final String LOGO_DIRECTORY = "logos";
    public static final String LOGO_FILENAME = "client_logo";
    public static final String INSTALLER_FILENAME = "INSTALLER_FILENAME";
    public static final String INTENT_FILENAME_STRINGS = "INTENT_FILENAME_STRINGS";
    public static final String CLOSE_HIDDEN = "CLOSE_HIDDEN";

    public static final String DELETE_PREVIOUS_CYCLE = "DELETEPREVCYCLE";
    public static final String SEND_DB_BACKUP = "UPLOAD_DB_BACKUP";

    /**
     * Six Android permission names: camera, fine and coarse location, phone state, and write and
     * read external storage.
     */
    public static final String[] PERMISSION = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

}
