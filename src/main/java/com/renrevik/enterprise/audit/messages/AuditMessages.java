/*
 * Holds the integer codes for audit messages and points the inherited MessagesBase lookup at the
 * audit property file. AuditMsgBean.getSummary resolves a message's summary ID and arguments
 * through getErrorMessage. ReadableFormatter passes a string key to getMessage. Codes are grouped
 * in blocks of a hundred: 1000 errors, 1100 job import and export, 1200 asset saving, 1300
 * submission state, 1400 RBAC and WSAA, 1500 spreadsheet, 1600 tab approval, 1700 service and WSDL
 * import, 1800 submission comment, and 9997 to 9999 at the top. ERR_ names also appear inside some
 * MSG_ blocks, so the prefix does not fix the range.
 */
package com.renrevik.enterprise.audit.messages;

import com.renrevik.enterprise.messages.MessagesBase;

/**
 * Class to hold error-related strings, indexed by
 * a message code.
 */
public class AuditMessages extends MessagesBase {

	// Use this to "mark" arguments that are substituted in message text.
	public static final String ARG_DELIMITER = "beagle-likely-unique-delimiter";

	/**
	 * Error codes 1000 to 1005. AuditFormatterFactory throws ERR_UNKNOWN_FORMAT for a null or
	 * unmatched format name. FormatterBase and ReadableFormatter throw ERR_FORMATTING_AUDIT with
	 * the formatter's class name as its one argument. ReadableFormatter throws
	 * ERR_RETRIEVING_MESSAGES when loading messages fails.
	 */
	public static final int ERR_SAVING_LOG_MSG = 1000;
	public static final int ERR_CREATING_AUDIT_BEAN = 1001;
	public static final int ERR_FORMATTING_AUDIT = 1002;
	public static final int ERR_RETRIEVING_MESSAGES = 1003;
	public static final int ERR_UNKNOWN_FORMAT = 1004;
	public static final int ERR_ASSET_OF_TYPE_CREATED = 1005;

	/**
	 * Job manager and import/export progress codes, numbered consecutively from 1100 to 1117.
	 */
	public static final int MSG_JOB_MGR_START_EXPORT = 1100;
	public static final int MSG_JOB_MGR_START_IMPORT = 1101;
	public static final int MSG_EXPORT_START = 1102;
	public static final int MSG_IMPORT_START = 1103;
	public static final int MSG_IMPORT_ENTITY_FOUND = 1104;
	public static final int MSG_IMPORT_ENTITY_CREATE = 1105;
	public static final int MSG_IMPORT_ENTITY_RENAME = 1106;
	public static final int MSG_IMPORT_ENTITY_UPDATE = 1107;
	public static final int MSG_EXPORT_FINISH_OK = 1108;
	public static final int MSG_IMPORT_FINISH_OK = 1109;
	public static final int MSG_EXPORT_FINISH_FAIL = 1110;
	public static final int MSG_IMPORT_FINISH_FAIL = 1111;
	public static final int MSG_JOB_CANCELLED = 1112;
	public static final int MSG_EXPORT_ENTITY = 1113;
	public static final int MSG_JOB_MGR_START_PENDING_IMPORT = 1114;
	public static final int MSG_IMPORT_ENTITY_OVERWRITE = 1115;
	public static final int MSG_IMPORT_ENTITY_IGNORE = 1116;
	public static final int MSG_IMPORT_ENTITY_MERGE = 1117;
	/**
	 * Asset save codes, 1200 to 1203.
	 */
	public static final int MSG_SAVING_ASSET = 1200;
	public static final int MSG_PERFORMING_ASSET_SAVE_PASS1 = 1201;
	public static final int MSG_PERFORMING_ASSET_SAVE_PASS2 = 1202;
	public static final int MSG_SAVING_REL_FOR_ASSET = 1203;
	/**
	 * Submission and registration state changes, 1300 to 1307.
	 */
	public static final int MSG_SUBMITTED = 1300;
	public static final int MSG_UNSUBMITTED = 1301;
	public static final int MSG_UPDATED = 1302;
	public static final int MSG_REGISTERED = 1303;
	public static final int MSG_UNREGISTERED = 1304;
	public static final int MSG_ACCEPTED = 1305;
	public static final int MSG_UNACCEPTED = 1306;
	public static final int MSG_MESSAGE = 1307;
	/**
	 * RBAC and WSAA codes from 1400 to 1418; 1403 is an ERR_ code inside this block.
	 */
	public static final int MSG_SAVING_RBAC_FOR_ASSET = 1400;
	public static final int MSG_MERGING_WSAA_ATTRIBUTES = 1401;
	public static final int MSG_PARSING_WSAA_IMPORT_SPEC = 1402;
	public static final int ERR_PARSING_WSAA_IMPORT_SPEC = 1403;
	public static final int MSG_CONVERTING_WSAA_IMPORT_SPEC = 1404;
	public static final int MSG_MAPPING_WSAA_ASSET_TYPE = 1405;
	public static final int MSG_MAPPING_WSAA_ASSETS = 1406;
	public static final int MSG_MAPPING_ASSET = 1407;
	public static final int MSG_DONE_MAPPING_ASSETS = 1408;
	public static final int MSG_COUNT_ASSETS_MATCHED = 1409;
	public static final int MSG_MATCHED_ASSET_COUNT = 1410;
	public static final int MSG_RETRIEVING_WSAA_ASSETS = 1411;
	public static final int MSG_PAGESIZE_RESET = 1412;
	public static final int MSG_PAGESIZE_SMALL = 1413;
	public static final int MSG_RETRIEVED_ASSET_UPDATE = 1414;
	public static final int MSG_CONNECTING_TO_MOCK = 1415;
	public static final int MSG_CONNECTING_TO_WSAA = 1416;
	public static final int MSG_AUTHENTICATING_WITH_WSAA = 1417;
	public static final int MSG_SETTING_URL_LINK = 1418;
	/**
	 * Spreadsheet codes; 1503 is not assigned, so 1504 follows 1502.
	 */
	public static final int MSG_PREPARING_SPREADSHEET = 1500;
	public static final int MSG_GENERATING_SPREADSHEET = 1501;
	public static final int MSG_FINALIZINNG_SPREADSHEET = 1502;
	public static final int MSG_SPREADSHEET_GENERATED_OK = 1504;
	/**
	 * Tab approval codes, 1600 to 1602.
	 */
	public static final int MSG_TAB_APPROVED = 1600;
	public static final int MSG_TAB_UNAPPROVED = 1601;
	public static final int MSG_ALL_TABS_APPROVED = 1602;
	/**
	 * Service, WSDL and BPEL import codes from 1700 to 1719; 1704 and 1708 are ERR_ codes among
	 * them.
	 */
	public static final int MSG_SUBMITTED_URL = 1700;
	public static final int MSG_SKIPPING_SERVICE_NO_WSDL = 1701;
	public static final int MSG_RETRIEVING_SERVICE = 1702;
	public static final int MSG_SKIPPING_SERVICE_DUP_REF = 1703;
	public static final int ERR_GETTING_ASSETTYPE_INFO = 1704;
	public static final int MSG_MERGING_ATTRIBUTES = 1705;
	public static final int MSG_SKIPPING_SAVE_NO_PRIMARY_ID = 1706;
	public static final int MSG_PARSING_WSDL = 1707;
	public static final int ERR_PARSING_WSDL = 1708;
	public static final int MSG_NO_SERVICES_FOUND = 1709;
	public static final int MSG_CREATING_ASSET_OF_UDDI_SVC = 1710;
	public static final int MSG_AMBIGUOUS_SERVICE = 1711;
	public static final int MSG_CREATING_DUPLICATE_ASSET = 1712;
	public static final int MSG_CREATING_ASSET_OF_WSDL_SVC = 1713;
	public static final int MSG_IMPORTING_UNKNOWN_FILE_TYPE = 1714;
	public static final int MSG_CREATING_SCHEMA_ASSETS = 1715;
	public static final int MSG_CREATING_ASSET = 1716;
	public static final int MSG_DONE_CREATING_ASSET = 1717;
	public static final int MSG_PARSING_WSDL_SPEC = 1718;
	public static final int MSG_PARSING_BPEL_SPEC = 1719;
	/**
	 * The only code in the 1800 block.
	 */
	public static final int MSG_SUBMISSION_COMMENT = 1800;
	/**
	 * Test codes sit at 9997 and 9998, far above every other block.
	 */
	public static final int MSG_TEST_ITERATION_MESSAGE = 9997;
	public static final int MSG_TEST_MESSAGE = 9998;
	/**
	 * 9999 is the highest code defined here.
	 */
	public static final int ERR_NO_SUCH_ERROR = 9999;

	/**
	 * A dotted, package-qualified name rather than a file-system path, naming error_messages in
	 * this package.
	 */
	@Override
	public String getPropertyFileName() {
		return "com.renrevik.enterprise.audit.messages.error_messages";
	}

	@Override
	public String getErrorMessagePrefix() {
		return "";
	}

}
