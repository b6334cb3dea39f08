/*
 * Defines one class of public static final constants and nothing else: keys for the sync data,
 * mostly short codes, plus two integer result codes. Many entities come as a triple of a version
 * code, an add key and a delete key. In one style the add and delete keys are the base code with
 * "A" or "D" appended (1C01, 1C01A, 1C01D). In the other, the three codes are unrelated (3J05,
 * 3J16, 3J17). Keys are not a fixed width: most have four characters, the suffixed ones five, and
 * a few are plain words.
 */
package com.zalvolia.sfelite.host.data;

/**
 * The class has no fields other than constants, no constructor and no methods, so it holds no
 * state and needs no call order. Every String here is a compile-time constant, so Java copies its
 * value into each class that reads it. After changing a value, those classes must be recompiled or
 * they keep the old one. Declaration order carries no meaning, since each value is an independent
 * literal.
 */
public class Protocol {
	/**
	 * This run and the related keys further down use "L" plus three digits. They sit apart from
	 * the 3J and other families, so a new key in this range must be checked against all of them.
	 */
	public static final String APP_VERSION = "L306";
	public static final String CURRENT_CYCLE = "L355";
	public static final String NEXT_CYCLE = "L356";
	public static final String CURRENT_MCP_STATUS = "L357";
	public static final String NEXT_MCP_STATUS = "L358";
	public static final String DM_INFO = "L360";
	public static final String PMR_NAME = "L361";
	public static final String DM_ID = "L362";
	public static final String DEVICE_MODEL = "L303";
	/**
	 * OS01 and EM01 follow the two-letters-and-two-digits shape that many families below also use.
	 */
	public static final String OS = "OS01";
	public static final String EMPLOYEE_ID = "EM01";
	public static final String SOURCE = "L302";
	public static final String HOST_DATE = "2A01";
	public static final String CLEAR_DATA_DATE = "L307";
	public static final String USER_NAME = "1J01";
	public static final String PASSWORD = "3A02";
	/**
	 * Unlike the coded keys, these four values are ordinary lowercase or camelCase words. A search
	 * for the literal text finds them directly.
	 */
	public static final String VERSION_CODE = "version";
	public static final String DATA = "data";
	public static final String MAPPING = "mapping";
	public static final String LAST_SYNC_DATE = "lastSyncDate";
	/**
	 * The first triple of the unrelated-code style. Nothing ties 3J05 to 3J16 or 3J17, so the add
	 * and delete keys of such a triple cannot be worked out from the base; each must be read from
	 * its declaration.
	 */
	public static final String ACTIVITY_TYPE_VERSION_CODE = "3J05";
	public static final String ADD_ACTIVITY_TYPE = "3J16";
	public static final String DEL_ACTIVITY_TYPE = "3J17";
	public static final String INSTITUTION_VERSION_CODE = "3J07";
	public static final String ADD_INSTITUTION = "3J20";
	public static final String DEL_INSTITUTION = "3J21";
	public static final String PRODUCT_VERSION_CODE = "3J04";
	public static final String ADD_PRODUCT = "3J14";
	public static final String DEL_PRODUCT = "3J15";
	public static final String MATERIAL_VERSION_CODE = "3J70";
	public static final String ADD_MATERIAL = "3J71";
	public static final String DEL_MATERIAL = "3J72";
	public static final String DOCTOR_VERSION_CODE = "3J02";
	public static final String ADD_DOCTOR = "3J10";
	public static final String DEL_DOCTOR = "3J11";
	public static final String DOCTOR_CLASS_VERSION_CODE = "3J09";
	public static final String ADD_DOCTOR_CLASS = "3J24";
	public static final String DEL_DOCTOR_CLASS = "3J25";
	public static final String SPECIALIZATION_VERSION_CODE = "3J03";
	public static final String ADD_SPECIALIZATION = "3J12";
	public static final String DEL_SPECIALIZATION = "3J13";
	public static final String STAGE_VERSION_CODE = "3J35";
	public static final String ADD_STAGE = "3J36";
	public static final String DEL_STAGE = "3J37";
	public static final String ACTIVITY_ITEM_VERSION_CODE = "3J08";
	public static final String ADD_ACTIVITY_ITEM = "3J22";
	public static final String DEL_ACTIVITY_ITEM = "3J23";
	public static final String INSTITUTION_DOCTOR_MAP_VERSION_CODE = "3J31";
	public static final String ADD_INSTITUTION_DOCTOR_MAP = "3J32";
	public static final String DEL_INSTITUTION_DOCTOR_MAP = "3J33";
	public static final String SETTING_VERSION_CODE = "3J49";
	public static final String ADD_SETTING = "3J50";
	public static final String DEL_SETTING = "3J51";
	public static final String MATERIAL_REPLENISHMENT_VERSION_CODE = "3J56";
	/**
	 * Suffix style: the add key is the base 3J56 with "A" appended (3J56A), and the delete key
	 * appends "D" (3J56D). The detail triple below follows the same rule on 3J57.
	 */
	public static final String ADD_MATERIAL_REPLENISHMENT = "3J56A";
	public static final String DEL_MATERIAL_REPLENISHMENT = "3J56D";
	public static final String MATERIAL_REPLENISHMENT_DETAIL_VERSION_CODE = "3J57";
	public static final String ADD_MATERIAL_REPLENISHMENT_DETAIL = "3J57A";
	public static final String DEL_MATERIAL_REPLENISHMENT_DETAIL = "3J57D";
	public static final String REASON_VERSION_CODE = "3J41";
	public static final String ADD_REASON = "3J42";
	public static final String DEL_REASON = "3J43";
	public static final String LEAVE_TYPE_VERSION_CODE = "3J06";
	public static final String ADD_LEAVE_TYPE = "3J18";
	public static final String DEL_LEAVE_TYPE = "3J19";
	public static final String LEAVE_TYPE = "3J19";
	public static final String MODULE_VERSION_CODE = "3J60";
	public static final String ADD_MODULE = "3J61";
	public static final String DEL_MODULE = "3J62";
	/**
	 * The add and delete keys come before their base DMU1 here. Order does not matter, because
	 * each is a separate literal and DMU1A is not built from DMU1 at run time.
	 */
	public static final String ADD_DASHBOARD = "DMU1A";
	public static final String DEL_DASHBOARD = "DMU1D";
	public static final String DASHBOARD_VERSION_CODE = "DMU1";
	/**
	 * These three values are uppercase words rather than codes, which sets them apart from every
	 * coded key in the class.
	 */
	public static final String USER_NAME_LABEL = "USERNAME";
	public static final String DEVICE_LABEL = "DEVICE";
	public static final String IMEI_LABEL = "IMEI";
	/**
	 * A new entity in this style takes a fresh base code and the two keys formed by appending "A"
	 * and "D". Here the base is 1C01, giving 1C01A and 1C01D; cycle day repeats this with 1C02.
	 */
	public static final String CYCLE_SET_VERSION_CODE = "1C01";
	public static final String ADD_CYCLE_SET = "1C01A";
	public static final String DEL_CYCLE_SET = "1C01D";
	public static final String CYCLE_DAY_VERSION_CODE = "1C02";
	public static final String ADD_CYCLE_DAY = "1C02A";
	public static final String DEL_CYCLE_DAY = "1C02D";
	public static final String OFF_TERRITORY_ACTIVITY_INFO_VERSION_CODE = "AI01";
	public static final String ADD_OFF_TERRITORY_ACTIVITY_INFO = "AI01A";
	public static final String DEL_OFF_TERRITORY_ACTIVITY_INFO = "AI01D";
	public static final String OFF_TERRITORY_ACTIVTY_INFO_MAP_VERSION_CODE = "TI01";
	public static final String ADD_OFF_TERRITORY_ACTIVITY_INFO_MAP = "TI01A";
	public static final String DEL_OFF_TERRITORY_ACTIVITY_INFO_MAP = "TI01D";
	public static final String DISTRICT_MANAGERS_VERSION_CODE = "MN01";
	public static final String ADD_DISTRICT_MANAGER = "MN01A";
	public static final String DEL_DISTRICT_MANAGER = "MN01D";
	/**
	 * DR01, DV01 and DJ01 are single keys with no add or delete partners, unlike the dashboard
	 * triple on DMU1 above.
	 */
	public static final String DASHBOARD_DM_RATING = "DR01";
	public static final String DASHBOARD_DM_DEV_PLAN = "DV01";
	public static final String DASHBOARD_DM_JOINT_CALL = "DJ01";
	public static final String DISTRICT_USER_VERSION_CODE = "MU01";
	public static final String ADD_DISTRICT_USER = "MU01A";
	public static final String DEL_DISTRICT_USER = "MU01D";
	public static final String DEL_SPECIALIZATION_GROUP = "SG01D";
	public static final String ADD_SPECIALIZATION_GROUP = "SG01A";
	public static final String SPECIALIZATION_GROUP_VERSION_CODE = "SG01";
	public static final String ADD_STATUS = "ST01A";
	public static final String STATUS_VERSION_CODE = "ST01";
	public static final String DEL_STATUS = "ST01D";
	public static final String HOST_URL = "LKR3";
	public static final String ADD_DOCTOR_INFO_FIELD_TYPE = "3J9BA";
	public static final String DEL_DOCTOR_INFO_FIELD_TYPE = "3J9BD";
	/**
	 * Despite the ADD_ prefix in its name, this constant holds the bare base code 3J9B. The two
	 * keys just above are formed from it by appending "A" and "D".
	 */
	public static final String ADD_DOCTOR_FIELD_TYPE_VERSION_CODE = "3J9B";
	/**
	 * These are the only int constants; every other constant is a String. Only 1 and 0 are
	 * defined, so any other integer matches neither.
	 */
	public static final int SUCCESS_CODE = 1;
	public static final int FAIL_CODE = 0;
	
	/**
	 * Snake-case words, while the check-confirmation keys further down use camelCase. The two
	 * spellings are different strings.
	 */
	public static final String CYCLE_YEAR_CODE = "cycle_year";
	public static final String CYCLE_NUMBER_CODE = "cycle_number";
	
	public static final String INSTALLER_URL = "LKR2";
	public static final String ADD_FORM_SURVEY = "SP01A";
	public static final String FORM_SURVEY_VERSION_CODE = "SP01";
	public static final String DEL_FORM_SURVEY = "SP01D";
	public static final String IMPLEMENTATION_COMPONENTS = "3E01";
	public static final String ADD_DOC_FORM_MAP = "SP05A";
	public static final String DOCTOR_FORM_MAP_VERSION_CODE = "SP05";
	public static final String DEL_DOC_FORM_MAP = "SP05D";
	public static final String ADD_FORM_ACTIVITY_MAP = "FA01A";
	public static final String FORM_ACTIVITY_MAP_VERSION = "FA01";
	public static final String DEL_FORM_ACTIVITY_MAP = "FA01D";
	/**
	 * DOCTOR_ID shares the 3T prefix with the timeline keys that follow. Together they use 3T01 to
	 * 3T06.
	 */
	public static final String DOCTOR_ID = "3T05";
	public static final String TIMELINE_POST_DOWNLOAD = "3T01";
	public static final String TIMELINE_IMAGE_DOWNLOAD = "3T02";
	public static final String TIMELINE_POST_UPLOAD = "3T03";
	public static final String TIMELINE_IMAGE_UPLOAD = "3T04";
	/**
	 * TIMELINE_DATE and TIMELINE_REQUEST_DATE both hold "3T06". Any map or comparison keyed by the
	 * string sees them as one key.
	 */
	public static final String TIMELINE_DATE = "3T06";
	public static final String TIMELINE_REQUEST_DATE = "3T06";
	public static final String SALES_ORDER_TYPE_LIST = "sOTypes";
	public static final String ADD_SHIPPING_ADDRESS = "3M06A";
	public static final String SHIPPING_ADDRESS_VERSION_CODE = "3M06";
	public static final String DEL_SHIPPING_ADDRESS = "3M06D";
	public static final String BILLING_PERSON_VERSION_CODE = "3M05";
	public static final String ADD_BILLING_PERSON = "3M05A";
	public static final String DEL_BILLING_PERSON = "3M05D";
	public static final String ADD_BROADCAST = "3J80A";
	public static final String BROADCAST_VERSION_CODE = "3J80";
	public static final String DEL_BROADCAST = "3J80D";
	public static final String DOC_INFO_VERSION_CODE = "3J81";
	public static final String ADD_DOC_INFO = "3J81A";
	public static final String DEL_DOC_INFO = "3J81D";
	public static final String DOC_INFO_MAP_VERSION_CODE = "3J82";
	public static final String ADD_DOC_INFO_MAP = "3J82A";
	public static final String DEL_DOC_INFO_MAP = "3J82D";
	public static final String POST_TYPE_VERSION_CODE = "3J83";
	public static final String ADD_POST_TYPE = "3J83A";
	public static final String DEL_POST_TYPE = "3J83D";
	/**
	 * LEAVE_DURATIONS opens the 1F run. LEAVE_REASON, TOTAL_HOURS and LEAVE_ID below complete 1F01
	 * to 1F04.
	 */
	public static final String LEAVE_DURATIONS = "1F01";
	public static final String ITEMS = "1D10";
	public static final String SALES_ORDER_HEADER = "SO01";
	public static final String TOTAL = "1D06";
	public static final String	HARDWARE_CODE = "HC01";
	/**
	 * With CURRENT_ACP_FORCE_DOWNLOAD, NEW_INSTALLER_URL and the cycle and status keys near the
	 * top, this fills L351 to L358 with no gaps.
	 */
	public static final String MAX_VISITS_PER_WEEK = "L352";
	public static final String MCP_STATUSES = "L353";
	public static final String NEW_INSTALLER_URL = "L354";
	public static final String ACTIVATION_KEY = "L301";
	public static final String CURRENT_ACP_FORCE_DOWNLOAD = "L351";
	/**
	 * The collections keys run from CL01 to CL06; COLLECTION_MODIFIED_DATE further down adds CL07.
	 */
	public static final String COLLECTIONS = "CL01";
	public static final String COLLECTIONS_INVOICE = "CL02";
	public static final String COLLECTIONS_PAYMENTS = "CL03";
	public static final String COLLECTIONS_PAYMENT_DETAILS = "CL04";
	public static final String COLLECTIONS_IMAGE = "CL05";
	public static final String COLLECTIONS_STATUS_HISTORY = "CL06";
	public static final String COLLECTION_STATUS_HISTORY_VERSION_CODE = "";
	public static final String INSTITUTION_TYPE_LIST = "institutionTypes";
	public static final String DOMAIN_URL = "AP03";
	public static final String LOGO_URL = "AP04";
	public static final String AWS_URL = "AU01";
	public static final String DASHBOARD_CALL_RATE = "1CR1";
	public static final String DASHBOARD_CALL_FREQUENCY = "3CR1";
	public static final String DASHBOARD_CALL_REACH = "2CR1";
	public static final String IMPORT_DB_URL = "UP01";
	public static final String SIGNATURE_MAPPING = "1M03";
	public static final String ROUTE_REMAINING_HITS = "RO01";
	public static final String ROUTE_DETAIL_LIST = "RO02";
	public static final String ROUTE_DETAIL = "RO03";
	public static final String ROUTE_TIMESTAMP = "RO04";
	/**
	 * CRC01 has three letters before the digits, so the key shape varies even between single keys
	 * without an add or delete role.
	 */
	public static final String CALL_REMOTE_DURATION = "CRC01";
	public static final String CALLS = "3C12";
	public static final String CALLS_OFF_TERRITORY = "3C16";
	public static final String APPROVED_MISSED_CALL_DATA = "2G11";
	public static final String DISAPPROVED_MISSED_CALL_DATA = "2G12";
	public static final String SIGNATURE_FILENAME = "1M02";
	public static final String PLAN = "3C02";
	public static final String PLAN_DETAILS = "3M03";
	public static final String PLAN_DETAILS_OFF_TERRITORY = "3M04";
	public static final String DETAILING_AID = "5DA1";
	/**
	 * Two suffix-style triples, on DP01 and DP02, declared in base, add, delete order.
	 */
	public static final String SLP_INSTRUCTIONS_PLAN_HEADER_VERSION_CODE = "DP01";
	public static final String ADD_SLP_PLAN_HEADER = "DP01A";
	public static final String DEL_SLP_PLAN_HEADER = "DP01D";
	public static final String SLP_INSTRUCTIONS_PLAN_DETAIL_VERSION_CODE = "DP02";
	public static final String ADD_SLP_PLAN_DETAIL = "DP02A";
	public static final String DEL_SLP_PLAN_DETAIL = "DP02D";
	public static final String CALL_DETAILING_AID = "5DA3";
	/**
	 * MISSED_CALLS and MISSED_CALL_COVERAGE both hold "1N01", so either name refers to the same
	 * key.
	 */
	public static final String MISSED_CALLS = "1N01";
	public static final String MISSED_CALL_COVERAGE = "1N01";
	/**
	 * ATTENDANCE_DETAILS and ATTENDANCE_DOWNLOAD_DETAIL, declared further down, both hold "AT01".
	 */
	public static final String ATTENDANCE_DETAILS = "AT01";
	public static final String SIGNATURE_IMAGE = "1M01";
	/**
	 * The sales cycle triple is split: the base is SALES_CYCLE_CODE (SC01), and the unrelated
	 * DEV_PLAN_VERSION_FLAG sits between the add and delete keys.
	 */
	public static final String ADD_SALES_CYCLE = "SC01A";
	public static final String DEV_PLAN_VERSION_FLAG = "VF01";
	public static final String SALES_CYCLE_CODE = "SC01";
	public static final String DEL_SALES_CYCLE = "SC01D";
	public static final String KEY_ID = "KM01";
	public static final String KEY_ID_REFERENCE = "KM03";
	public static final String EXPENSE_REPORTS = "3P01";
	public static final String EXPENSE_REPORT_ITEMS = "3P02";
	public static final String IMEI = "1J03";
	public static final String MATERIAL_MAPS = "3J55";
	public static final String ACTIVITY_JOINT_CALL_DETAIL = "3C19";
	public static final String JOINT_CALL_DETAIL = "3C18";
	public static final String MATERIAL_ALLOCATIONS = "3J58";
	public static final String PLAN_PRODUCT_DETAILS = "SI01";
	public static final String CALL_MATERIALS = "3C01";
	public static final String LAST_UPDATED_TIMESTAMP = "3G01";
	public static final String RESCHEDULED_CALLS = "1L06";
	public static final String RESCHEDULED_CALLS_OFF_TERRITORY = "1L07";
	public static final String BROADCAST_MESSAGE_ID = "3H01";
	public static final String BROADCAST_MESSAGE_COMPONENT = "4H01";
	public static final String IMPLEMENTATION_CODE = "3J27";
	public static final String TERMS_AND_POLICY = "KM02";
	/**
	 * The only value with underscores and the only all-word marker among the keys. It cannot equal
	 * any coded key in the class.
	 */
	public static final String EMPTY_MESSAGE = "__EMPTY__";
	/**
	 * OR_SERIES begins a block of suffix-style triples. OR series (3J97), return condition (3J98)
	 * and return reason (3J99) are each paired with their "A" and "D" keys.
	 */
	public static final String OR_SERIES = "3J97";
	public static final String PLAN_STATUS = "3B05";
	public static final String ADD_OR_SERIES = "3J97A";
	public static final String DEL_OR_SERIES = "3J97D";
	public static final String RETURN_CONDITION = "3J98";
	public static final String ADD_RETURN_CONDITION = "3J98A";
	public static final String DEL_RETURN_CONDITION = "3J98D";
	public static final String RETURN_REASON = "3J99";
	public static final String ADD_RETURN_REASON = "3J99A";
	public static final String DEL_RETURN_REASON = "3J99D";
	public static final String CREDIT_MEMO = "3J95";
	public static final String ADD_CREDIT_MEMO = "3J95A";
	public static final String DEL_CREDIT_MEMO = "3J95D";
	public static final String INVOICE = "3J94";
	public static final String ADD_INVOICE = "3J94A";
	public static final String DEL_INVOICE = "3J94D";
	public static final String ATTENDANCE_DOWNLOAD_DETAIL = "AT01";
	public static final String MATERIAL_ALLOCATION_LAST_UPDATE = "3J52";
	public static final String SALES_ORDER_DOWNLOAD = "SO04";
	/**
	 * The doctor info keys use 2K00 to 2K02; CALL_REPORT_DETAILS further down takes 2K03.
	 */
	public static final String DOCTOR_MAPPING_INFO = "2K00";
	public static final String DOCTOR_DYNAMIC_INFO = "2K02";
	public static final String DOCTOR_INFO = "2K01";
	public static final String SALES_ORDER_LAST_UPDATE = "SO05";
	public static final String SALES_ORDER_IMAGE = "SO06";
	public static final String SALES_ORDER_STATUS_HISTORY = "SO07";
	public static final String MATERIAL_ALLOCATION_TYPE = "1O04";
	public static final String SALES_REPORT_LAST_UPDATE = "3G02";
	public static final String SALES_REPORT_DETAIL = "2G02";
	/**
	 * Two suffix-style triples on RE02 and RE03. The remittance keys near the end continue the RE
	 * run at RE04 to RE06.
	 */
	public static final String BANK_ACCOUNT_VERSION_CODE = "RE02";
	public static final String ADD_BANK_ACCOUNT = "RE02A";
	public static final String DEL_BANK_ACCOUNT = "RE02D";
	public static final String PARTICULAR_VERSION_CODE = "RE03";
	public static final String ADD_PARTICULAR = "RE03A";
	public static final String DEL_PARTICULAR = "RE03D";
	/**
	 * Activity proposal keys use 1AP1 to 1AP6; ACTIVITY_PROPOSAL_UPDATE below is 1AP7.
	 */
	public static final String ACTIVITY_PROPOSAL = "1AP1";
	public static final String ACTIVITY_PROPOSAL_PRODUCT = "1AP2";
	public static final String ACTIVITY_PROPOSAL_ITEM = "1AP3";
	public static final String ACTIVITY_PROPOSAL_INSTITUTION = "1AP4";
	public static final String ACTIVITY_PROPOSAL_DOCTOR = "1AP5";
	public static final String ACTIVITY_PROPOSAL_REQUEST = "1AP6";
	public static final String REQUEST_RESPONSE_ID = "3J28";
	public static final String DATE_REQUESTED = "1J04";
	/**
	 * PROPOSAL_CODE and EXPENSE_REPORT_ID hold "3J27", the same string as IMPLEMENTATION_CODE. All
	 * three names refer to one key.
	 */
	public static final String PROPOSAL_CODE = "3J27";
	public static final String EXPENSE_REPORT_ID = "3J27";
	/**
	 * These hold "3J16" and "3J17", the same strings as ADD_ACTIVITY_TYPE and DEL_ACTIVITY_TYPE.
	 * Each pair is one key under two names.
	 */
	public static final String ADD_PROPOSAL_ACTIVITY = "3J16";
	public static final String DEL_PROPOSAL_ACTIVITY = "3J17";
	public static final String ACTIVITY_PROPOSAL_UPDATE = "1AP7";
	public static final String RESPONSE_CODE = "2J01";
	public static final String RESPONSE_MESSAGE = "2J02";
	public static final String PLAN_STATUS_DATE = "2B04";
	public static final String ACTIVITY_NOTE = "ACN01";
	public static final String CALL_REPORT_DETAILS = "2K03";
	/**
	 * PIC_FLAG is the plain word "flag" and differs from SIGNATURE_PIC_FLAG (1M05) at the end of
	 * the class.
	 */
	public static final String PIC_FLAG = "flag";
	public static final String SALES_REPORT_TYPE = "2G09";
	public static final String SALES_REPORT_UPDATE_DETAIL = "2G13";
	public static final String LAST_CALL_REPORT_SYNC_DATE = "AM01";
	public static final String SALES_ORDER_STATUS_HISTORY_VERSION_CODE = "";
	public static final String RETURN_STATUS_HISTORY_VERSION_CODE = "";
	public static final String COLLECTION_MODIFIED_DATE = "CL07";
	public static final String RETURN_MODIFIED_DATE = "RT04";
	public static final String GEO_TAGGING_DETAILS = "3C20";
		
	/* Signature Response Protocol */
	public static final String IMAGE = "1M06";
	/**
	 * With SIGNATURE_IMAGE, SIGNATURE_FILENAME, SIGNATURE_MAPPING and SIGNATURE_PIC_FLAG declared
	 * elsewhere, these fill 1M01 to 1M07. A new key in this family must avoid all seven.
	 */
	public static final String IMAGE_FILENAME = "1M07";
	public static final String SIGNATURE_DATA = "1M04";
	
	public static final String  LEAVE_ID = "1F04";
	public static final String  LEAVE_REASON = "1F03";
	public static final String  TOTAL_HOURS = "1F02";
	public static final String  LEAVE_SYNC_RESPONSE = "2F01";
	/**
	 * The character after the leading digit in 3O01 and 3O02 is the letter O, as it is in
	 * MATERIAL_ALLOCATION_TYPE (1O04). Typing a zero there produces a different key.
	 */
	public static final String MATERIAL_REPLENISHMENT = "3O01";
	public static final String MATERIAL_REPLENISHMENT_DETAIL = "3O02";
	/**
	 * Detailing aid keys span 5DA1 to 5DA5 across this block and the DETAILING_AID and
	 * CALL_DETAILING_AID constants above.
	 */
	public static final String  DETAILING_AID_VERSION_CODE = "5DA2";
	
	public static final String  DETAILING_AID_DELETE = "5DA5";
	public static final String DETAILING_AID_EMAIL_COMPONENTS = "5DA4";
	/**
	 * These camelCase keys are separate from CYCLE_NUMBER (3M02) and CYCLE_SET_ID (3M01) below,
	 * even though the names are close.
	 */
	public static final String  CHECK_CONFIRMATION_CYCLE_NUMBER = "cycleNumber";
	public static final String  CHECK_CONFIRMATION_CYCLE_SET_ID = "cycleSetId";
	public static final String ACP_CONFIRMATION_STATUS = "CLS01";
	public static final String CONFIRMATION_STATUS_LIST = "tempCallCoverageList";
	public static final String REMOTE_CALL_PLAN_LIST = "remoteCallPlanList";

	/**
	 * A run of suffix-style triples on 3J84 to 3J90. Each is declared as add, delete, then the
	 * base under a SALES_ORDER_ name.
	 */
	public static final String ADD_FINANCIAL = "3J86A";
	public static final String DEL_FINANCIAL = "3J86D";
	public static final String SALES_ORDER_FINANCIALS = "3J86";
	public static final String ADD_FAMILY = "3J85A";
	public static final String DEL_FAMILY = "3J85D";
	public static final String SALES_ORDER_FAMILY = "3J85";
	public static final String ADD_DIVISION = "3J84A";
	public static final String DEL_DIVISION = "3J84D";
	public static final String SALES_ORDER_DIVISION = "3J84";
	public static final String ADD_PAYMENT_TERMS = "3J87A";
	public static final String DEL_PAYMENT_TERMS = "3J87D";
	public static final String SALES_ORDER_PAYMENT_TERMS = "3J87";
	public static final String ADD_PRODUCT_DISCOUNT_MAP = "3J88A";
	public static final String DEL_PRODUCT_DISCOUNT_MAP = "3J88D";
	public static final String SALES_ORDER_PRODUCT_DISCOUNT = "3J88";
	public static final String ADD_PRODUCT_UOM_MAP = "3J89A";
	public static final String DEL_PRODUCT_UOM_MAP = "3J89D";
	public static final String SALES_ORDER_UOM_MAP = "3J89";
	public static final String ADD_SUGGESTED_ORDER = "3J90A";
	public static final String DEL_SUGGESTED_ORDER = "3J90D";
	public static final String SALES_ORDER_SUGGESTED_ORDER = "3J90";
	public static final String SALES_ORDER_DETAIL = "SO02";
	public static final String SALES_ORDER_BLOCKING_CONDITION = "SO03";
	public static final String PAY_TO = "1D07";
	public static final String PAYMENT_METHOD = "3J96";
	public static final String ADD_PAYMENT_METHOD = "3J96A";
	public static final String DEL_PAYMENT_METHOD = "3J96D";
	public static final String ADD_REASON_TYPE = "3J91A";
	public static final String DEL_REASON_TYPE = "3J91D";
	public static final String REASON_TYPE = "3J91";
	/**
	 * The off-territory activity triple on 3J92 has CALL_OFF_TERRITORY_COMPONENTS (3C17) declared
	 * between its add and delete keys.
	 */
	public static final String OFF_TERRITORY_ACTIVITY_VERSION_CODE = "3J92";
	public static final String ADD_OFF_TERRITORY_ACTIVITY = "3J92A";
	public static final String CALL_OFF_TERRITORY_COMPONENTS = "3C17";
	public static final String DEL_OFF_TERRITORY_ACTIVITY = "3J92D";
	public static final String  CYCLE_NUMBER = "3M02";
	public static final String  CYCLE_SET_ID = "3M01";
	public static final String PROPOSED_DATE = "1D01";
	public static final String CA_DUE_DATE = "1D05";
	public static final String INSTITUTION_CODE = "1D08";
	public static final String DOCTOR_CODE = "1D09";
	public static final String CATEGORY_CODE = "1D15";
	/**
	 * 1PGC has letters where most codes in this class carry digits.
	 */
	public static final String PRICE_GROUP_CODE = "1PGC";
	public static final String INST_DOC_MAP_ID = "3J34";
	/**
	 * A suffix-style triple on BC01.
	 */
	public static final String BLOCKING_CONDITION_VERSION_CODE = "BC01";
	public static final String ADD_BLOCKING_CONDITION = "BC01A";
	public static final String DEL_BLOCKING_CONDITION = "BC01D";
	public static final String ADD_DAY_TYPE = "3J95";
	public static final String DAY_TYPE_VERSION_CODE = "9999";
	public static final String DEL_DAY_TYPE = "3J94";
	public static final String CYCLE_DAY_ID = "3C04";

	/**
	 * In the 3J9x family the fourth character can be a letter: 3J9B, 3J9C and 3J9D each carry
	 * their own "A" and "D" keys.
	 */
	public static final String FEATURED_PRODUCT = "3J9C";
	public static final String ADD_FEATURED_PRODUCT = "3J9CA";
	public static final String DEL_FEATURED_PRODUCT = "3J9CD";

	/**
	 * Here the base is named PAYMENT_DISCOUNT_CODE and is declared between its add and delete
	 * keys.
	 */
	public static final String ADD_PAYMENT_DISCOUNT = "3J9DA";
	public static final String PAYMENT_DISCOUNT_CODE = "3J9D";
	public static final String DEL_PAYMENT_DISCOUNT = "3J9DD";
	/**
	 * DEVICE_ID (3J01) is separate from DEVICE_MODEL (L303) and DEVICE_LABEL ("DEVICE").
	 */
	public static final String DEVICE_ID = "3J01";
	
	/**
	 * Call note keys use two families: 3C13 and CN01.
	 */
	public static final String CALL_NOTES = "3C13";
	public static final String CALL_NOTE_DETAILS = "CN01";
	
	public static final String FORM_POSTING = "SP06";
	
	public static final String BEGINNING_BALANCE_VALUES = "3J59";
	
	public static final String REMITTANCE_TRANSACTION = "RE04";
	
	public static final String REMITTANCE_EXPENSES = "RE05";
	
	public static final String REMITTANCE_COLLECTION = "RE06";
	
	/**
	 * ACTIVITY_CATEGORY follows the unrelated-code style, with base 3J38, add 3J39 and delete
	 * 3J40.
	 */
	public static final String SIGNATURE_ID_MAP = "3C09";
	public static final String ACTIVITY_CATEGORY_VERSION_CODE = "3J38";
	public static final String ADD_ACTIVITY_CATEGORY = "3J39";
	public static final String DEL_ACTIVITY_CATEGORY = "3J40";

	public static final String RETURN_STATUS_HISTORY = "RT04";

	/**
	 * The return keys use RT01 to RT05 across this block and the RT04 constants declared earlier.
	 */
	public static final String RETURN_HEADER  = "RT01";
	public static final String RETURN_DETAIL = "RT02";
	public static final String RETURN_DETAIL_LOT = "RT03";
	public static final String RETURN_DETAIL_IMAGE = "RT05";

	/**
	 * The last key of the 1M signature family. Its value differs from PIC_FLAG.
	 */
	public static final String SIGNATURE_PIC_FLAG = "1M05";
}
