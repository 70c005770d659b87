/*
 * Defines the numeric error codes for the Open API as named integer constants, grouped by feature
 * area into numbered blocks, and supplies the inherited MessagesBase with a message property file
 * name and a message prefix. The two overridden methods are the class's only behaviour, and each
 * returns a fixed literal on every call. Every code is a compile-time constant, so its value is
 * copied into any class that uses it. A changed number only reaches those callers after they are
 * recompiled. No two constants here share a value, and new codes should keep that true so each
 * error stays distinguishable.
 */
package com.renrevik.cmee.openapi.messages;

import com.renrevik.enterprise.messages.MessagesBase;

/**
 * OAPIMessages is a class that contains a list of all of the exceptions which
 * are thrown from the Open API.
 * 
 */
public class OAPIMessages extends MessagesBase {

	// generic 
    public final static int ERR_UNKNOWN                                              = 100;   
    /**
     * The generic block runs from 100, declared just above, through 111 with no gaps. The next
     * free generic value is therefore 112. Anything from 200 upward would land in the
     * linked-entity block and could be confused with its codes.
     */
    public final static int ERR_NULL_ARG                                             = 101;
    public final static int ERR_CANCELED                                             = 102;
    public final static int ERR_PROGRAMMING_ERROR_INVALID_METHOD_CALL                = 103;   
    public final static int ERR_NOT_CONFIGURED                                       = 104;
    public final static int ERR_TESTING_NOT_ENABLED                                  = 105;
    public final static int ERR_FEATURE_NOT_ENABLED                                  = 106;
    /**
     * ERR_INVALID_CRITERIA (107) is a generic code and is distinct from
     * ERR_ASSET_EVALUATE_MISSING_CRITERIA (7051). Code that reacts to one of these values will not
     * see the other.
     */
    public final static int ERR_INVALID_CRITERIA                                     = 107;
    public final static int ERR_INVALID_SYSTEM_SETTING                               = 108;
    public final static int ERR_NO_PERMISSIONS_SYSTEM_SETTING                        = 109;
    public final static int ERR_INVALID_XML                                          = 110;
    public final static int ERR_TEST_EXCEPTION                                       = 111;

    // linkedEntity related
    public final static int ERR_LINKED_ENTITY_CANNOT_READ                            = 200;   
    /**
     * The linked-entity block holds only 200 and 201. Values 202 through 899 are unassigned before
     * licensing begins at 900, so either block can grow without renumbering.
     */
    public final static int ERR_LINKED_ENTITY_CANNOT_UPDATE                          = 201;

    // licensing
    public final static int ERR_LICENSING_UNAVAILABLE                                = 900;
    /**
     * Licensing uses 900 and 901. Authentication starts at 1000, so any new licensing code must
     * stay within 902 to 999 to remain inside its own block.
     */
    public final static int ERR_LICENSING_INVALID                                    = 901;

    // authentication
    public final static int ERR_AUTH_AUTHENTICATING_USER                             = 1000;   
    /**
     * Authentication codes run 1000 to 1004 without gaps. ERR_AUTH_UNABLE_TO_RETRIEVE_USER (1001)
     * and ERR_USER_UNABLE_TO_RETRIEVE_USER (4002) are different values. A handler that compares
     * against one will not match the other, even though the names read alike.
     */
    public final static int ERR_AUTH_UNABLE_TO_RETRIEVE_USER                         = 1001;
    public final static int ERR_AUTH_AUTHTOKEN_NULL                                  = 1002;
    public final static int ERR_AUTH_APPLICATIONTOKEN                                = 1003;   
    public final static int ERR_AUTH_USER_MUST_CHANGE_PASSWORD                       = 1004;   
    
    //Acceptance value constants
    public final static int ERR_ACCVAL_RETRIEVE_LIST                                 = 2000;
    /**
     * The acceptance-value block is consecutive from 2000 to 2005. The next free value is 2006,
     * and the block can grow as far as 2999 before meeting the 3000 block.
     */
    public final static int ERR_ACCVAL_CREATE_LIST                                   = 2001;
    public final static int ERR_ACCVAL_READ_LIST                                     = 2002;
    public final static int ERR_ACCVAL_QUERYING_LIST                                 = 2003;
    public final static int ERR_ACCVAL_DELETE                                        = 2004;
    public final static int ERR_ACCVAL_UPDATE                                        = 2005;

    //Acceptance Exceptions
    public final static int ERR_EXTRACTION_DOES_NOT_EXIST                            = 3000;
    /**
     * This block spans 3000 to 3011 and mixes extraction, survey, answer, question and choice-list
     * codes. It is ordered by number, not by name prefix. For example,
     * ERR_SURVEYTAKEN_DOES_NOT_EXIST (3004) sits between extraction codes, and the survey
     * permission code comes last at 3011.
     */
    public final static int ERR_EXTRACTION_INVALID_STATE                             = 3001;
    public final static int ERR_EXTRACTION_NULL_REJECTION_COMMENTS                   = 3002;
    public final static int ERR_EXTRACTION_INVALID_REJECTION_REASON                  = 3003;
    public final static int ERR_SURVEYTAKEN_DOES_NOT_EXIST                           = 3004;
    public final static int ERR_ANSWER_INVALID                                       = 3005;
    public final static int ERR_QUESTION_INVALID                                     = 3006;
    public final static int ERR_CHOICELIST_INVALID                                   = 3007;
    public final static int ERR_EXTRACTION_USER_NOT_IN_PROJ                          = 3008;
    public final static int ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM                   = 3009;
    public final static int ERR_EXTRACTIONDOWNLOAD_DOES_NOT_EXIST                    = 3010;
    public final static int ERR_SURVEYTAKEN_USER_DOES_NOT_HAVE_PERM                  = 3011;

    // User related
    public final static int ERR_USER_NO_PERMISSION                                   = 4000;   
    /**
     * User codes run 4000 to 4005. ERR_USER_UNABLE_TO_RESET_DATABASE (4005) is separate from
     * ERR_ASSET_UNABLE_TO_RESET_DATABASE (7013), so the value alone tells which area reported a
     * reset failure.
     */
    public final static int ERR_USER_UNABLE_TO_CREATE_NEW_USER                       = 4001;
    public final static int ERR_USER_UNABLE_TO_RETRIEVE_USER                         = 4002;
    public final static int ERR_USER_UNABLE_TO_UPDATE_USER                           = 4003;
    public final static int ERR_USER_UNABLE_TO_QUERY_USERS                           = 4004;
    public final static int ERR_USER_UNABLE_TO_RESET_DATABASE                        = 4005;

    // RoleType related
    public final static int ERR_ROLETYPE_UNABLE_CREATE_NEW_ROLETYPE                  = 5000;   
    /**
     * Role-type codes are consecutive from 5000 through 5004, so the next free value in this block
     * is 5005.
     */
    public final static int ERR_ROLETYPE_UNABLE_TO_RETRIEVE_ROLETYPE                 = 5001;
    public final static int ERR_ROLETYPE_UNABLE_TO_UPDATE_ROLETYPE                   = 5002;
    public final static int ERR_ROLETYPE_UNABLE_TO_DELETE_ROLETYPE                   = 5003;
    public final static int ERR_ROLETYPE_UNABLE_TO_QUERY_ROLETYPES                   = 5004;
    
    // Categrory / Categorization exceptions
    public final static int ERR_CATEGORY_UNABLE_TO_ADD_CHILD                         = 6000;
    /**
     * Category and categorization codes share 6000 to 6008. ERR_CATEGORIZATION_NULL_ARG (6004) is
     * distinct from the generic ERR_NULL_ARG (101). The constant a caller picks decides which of
     * the two numbers is reported for a null argument.
     */
    public final static int ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST                   = 6001; 
    public final static int ERR_CATEGORIZATION_DOES_NOT_EXIST                        = 6002;
    public final static int ERR_CATEGORIZATION_UNKNOWN_ERROR                         = 6003;
    public final static int ERR_CATEGORIZATION_NULL_ARG                              = 6004;
    public final static int ERR_CATEGORIZATION_QUERY_SEARCH_TERM                     = 6005;
    public final static int ERR_CATEGORIZATION_TYPE_CREATE                           = 6006;
    public final static int ERR_CATEGORIZATION_TYPE_AREADY_EXISTS                    = 6007;
    public final static int ERR_CATEGORIZATION_AREADY_EXISTS                         = 6008;

    // Asset related
    public final static int ERR_ASSET_UPDATE                                         = 7000;   
    /**
     * The asset block begins at 7000, declared just above. From there its values climb by one up
     * to 7018 before the first gap appears.
     */
    public final static int ERR_ASSET_REGISTER                                       = 7001;   
    public final static int ERR_ASSET_UNREGISTER                                     = 7002;   
    public final static int ERR_ASSET_ACCEPT                                         = 7003;   
    public final static int ERR_ASSET_UNACCEPT                                       = 7004;   
    public final static int ERR_ASSET_SUBMIT                                         = 7005;   
    public final static int ERR_ASSET_UNSUBMIT                                       = 7006;   
    public final static int ERR_ASSET_ASSIGN                                         = 7007;   
    public final static int ERR_ASSET_UNASSIGN                                       = 7008;   
    public final static int ERR_ASSET_ACTIVATE                                       = 7009;   
    public final static int ERR_ASSET_DEACTIVATE                                     = 7010;   
    public final static int ERR_ASSET_RETIRE                                         = 7011;   
    public final static int ERR_ASSET_DELETE                                         = 7012;   
    public final static int ERR_ASSET_UNABLE_TO_RESET_DATABASE                       = 7013;
    public final static int ERR_ASSET_CREATE                                         = 7014;
    public final static int ERR_ASSET_QUERY                                          = 7015;
    public final static int ERR_ASSET_QUERY_DATE                                     = 7016;
    public final static int ERR_ASSET_QUERY_INVALID_SEARCH_TERM                      = 7017;
    public final static int ERR_ASSET_TAB_UNABLE_TO_BE_READ                          = 7018;
    /**
     * The sequence jumps from 7018 to 7020, so 7019 is not used by any constant here. A new asset
     * code may take it without colliding.
     */
    public final static int ERR_ASSET_CANNOT_CHECK_PERMISSIONS                       = 7020;
    public final static int ERR_ASSET_CANNOT_EDIT                                    = 7021;
    public final static int ERR_ASSET_CANNOT_EDIT_SINGLE                             = 7022;
    public final static int ERR_ASSET_CANNOT_VIEW                                    = 7023;
    public final static int ERR_ASSET_CANNOT_VIEW_SINGLE                             = 7024;
    public final static int ERR_ASSET_CANNOT_REGISTER                                = 7025;
    public final static int ERR_ASSET_CANNOT_ACCEPT                                  = 7026;
    public final static int ERR_ASSET_CANNOT_SUBMIT                                  = 7027;
    /**
     * The sequence jumps again from 7027 to 7030, leaving 7028 and 7029 unassigned. From 7030 the
     * asset values run without further gaps up to 7052.
     */
    public final static int ERR_ASSET_CANNOT_GET                                     = 7030;
    public final static int ERR_ASSET_MAXIMUM_EXCEEDED                               = 7031;
    public final static int ERR_ASSET_UNABLE_TO_APPLY_COMPLIANCE_TEMPLATES           = 7032;
    public final static int ERR_ASSET_UNABLE_TO_REMOVE_COMPLIANCE_TEMPLATES         = 7033;
    public final static int ERR_ASSET_UNABLE_TO_READ_PROJECTS_APPLIED_TO             = 7034;
    public final static int ERR_ASSET_CANNOT_APPLY_COMPLIANCE_TEMPLATES              = 7035;
    public final static int ERR_ASSET_NOT_A_COMPLIANCE_TEMPLATE                      = 7036;  
    public final static int ERR_ASSET_UNABLE_TO_READ_APPLIED_POLICIES                = 7037;
    public final static int ERR_ASSET_UNABLE_TO_REMOVE_METADATA_WRONG_TYPEDEF        = 7038;
    public final static int ERR_ASSET_UNABLE_TO_SAVE_METADATA                        = 7039;
    public final static int ERR_ASSET_UNABLE_TO_REMOVE_METADATA                      = 7040;
    /**
     * These three constants, 7041 to 7043, lack the ERR_ASSET_ prefix but still sit inside the
     * asset block. A search for asset codes by name prefix alone would miss them.
     */
    public final static int ERR_UNABLE_TO_ATTACH_METADATA                            = 7041;
    public final static int ERR_UNABLE_TO_DECODE_ATTACHED_METADATA                   = 7042;
    public final static int ERR_NO_METADATA_PAYLOAD_FOUND                            = 7043;
    public final static int ERR_ASSET_INVALID_CHANGE_TO_ENTITYID                     = 7044;
    public final static int ERR_ASSET_INVALID_AIP_STATE                              = 7045;
    public final static int ERR_ASSET_INVALID_ID                                     = 7046;   
    public final static int ERR_ASSET_UPLOAD_FILENAMES                               = 7047;
    public final static int ERR_ASSET_ACCEPT_FILENAMES                               = 7048;
    public final static int ERR_ASSET_UPLOAD_FILE_REPOSITORY_NOT_SETUP               = 7049;
    public final static int ERR_ASSET_EVALUATE                                       = 7050;
    public final static int ERR_ASSET_EVALUATE_MISSING_CRITERIA                      = 7051;
    /**
     * The asset block ends at 7052 and the vendor block starts at 7501. That leaves 7053 through
     * 7500 free for further asset codes.
     */
    public final static int ERR_ASSET_EVALUATE_NOT_FOUND                             = 7052;

    // Vendor related
    public final static int ERR_VENDOR_CANNOT_DELETE                                 = 7501;   
    /**
     * Vendor codes start at 7501, not 7500, and run to 7505. The relationship block (7601 to 7605)
     * and the contact block (7701 to 7705) follow the same pattern, so each block's round hundred
     * value is unused. Within each of these three blocks the last digit lines up by operation:
     * delete 1, update 2, create 3, read 4, query 5.
     */
    public final static int ERR_VENDOR_CANNOT_UPDATE                                 = 7502;   
    public final static int ERR_VENDOR_CANNOT_CREATE                                 = 7503;   
    public final static int ERR_VENDOR_CANNOT_READ                                   = 7504;   
    public final static int ERR_VENDOR_CANNOT_QUERY                                  = 7505;

    // Relationship related
    public final static int ERR_RELATIONSHIP_CANNOT_DELETE                           = 7601;   
    /**
     * Relationship codes follow the same digit-per-operation layout as the vendor codes. For
     * example, 7602 is update just as 7502 is, and 7605 is query just as 7505 is.
     */
    public final static int ERR_RELATIONSHIP_CANNOT_UPDATE                           = 7602;   
    public final static int ERR_RELATIONSHIP_CANNOT_CREATE                           = 7603;   
    public final static int ERR_RELATIONSHIP_CANNOT_READ                             = 7604;   
    public final static int ERR_RELATIONSHIP_CANNOT_QUERY                            = 7605;

    // Contact related
    public final static int ERR_CONTACT_CANNOT_DELETE                                = 7701;   
    /**
     * Contact codes repeat that layout one hundred higher. Their create code is 7703, matching
     * vendor 7503 and relationship 7603.
     */
    public final static int ERR_CONTACT_CANNOT_UPDATE                                = 7702;   
    public final static int ERR_CONTACT_CANNOT_CREATE                                = 7703;   
    public final static int ERR_CONTACT_CANNOT_READ                                  = 7704;   
    public final static int ERR_CONTACT_CANNOT_QUERY                                 = 7705;

    // assetType related
    public final static int ERR_ASSET_TYPE_UPDATE                                    = 8000;   
    /**
     * Asset-type codes are consecutive from 8000 through 8007. Here update is 8000 and read is
     * 8001, an operation order that differs from the vendor-style blocks above, so operation
     * digits cannot be carried from one block to another.
     */
    public final static int ERR_ASSET_TYPE_READ                                      = 8001;   
    public final static int ERR_ASSET_TYPE_CREATE                                    = 8002;   
    public final static int ERR_ASSET_TYPE_DELETE                                    = 8003;   
    public final static int ERR_ASSET_TYPE_QUERY                                     = 8004;   
    public final static int ERR_ASSET_TYPE_CANNOT_EDIT                               = 8005;
    public final static int ERR_ASSET_TYPE_UNABLE_TO_RETRIEVE_SCHEMA                 = 8006;
    public final static int ERR_ASSET_TYPE_UNABLE_TO_ARCHETYPE_LIST                  = 8007;

    // metadata related
    public final static int ERR_METADATA_ENTRY_TYPE_CANNOT_CREATE                    = 8100;   
    /**
     * Entry-type codes run 8100 to 8105, and entry codes run 8110 to 8115 with the operations in
     * the same order. Adding 10 to an entry-type code gives the matching entry code. For example,
     * ERR_METADATA_ENTRY_TYPE_CANNOT_DELETE is 8103 and ERR_METADATA_ENTRY_CANNOT_DELETE is 8113.
     */
    public final static int ERR_METADATA_ENTRY_TYPE_CANNOT_READ                      = 8101;   
    public final static int ERR_METADATA_ENTRY_TYPE_CANNOT_UPDATE                    = 8102;   
    public final static int ERR_METADATA_ENTRY_TYPE_CANNOT_DELETE                    = 8103;   
    public final static int ERR_METADATA_ENTRY_TYPE_CANNOT_QUERY                     = 8104;
    public final static int ERR_METADATA_ENTRY_TYPE_PERMISSION_DENIED                = 8105;
    
    /**
     * Values 8106 to 8109 are unused between the two metadata groups. Keeping the offset of 10
     * means a new entry-type code at 8106 would pair with a new entry code at 8116.
     */
    public final static int ERR_METADATA_ENTRY_CANNOT_CREATE                         = 8110;   
    public final static int ERR_METADATA_ENTRY_CANNOT_READ                           = 8111;   
    public final static int ERR_METADATA_ENTRY_CANNOT_UPDATE                         = 8112;   
    public final static int ERR_METADATA_ENTRY_CANNOT_DELETE                         = 8113;   
    public final static int ERR_METADATA_ENTRY_CANNOT_QUERY                          = 8114;
    public final static int ERR_METADATA_ENTRY_PERMISSION_DENIED                     = 8115;
    
    // Department related
    public final static int ERR_DEPARTMENT_DUPLICATE                                 = 8500;
    /**
     * Department validation and permission codes run 8500 to 8506. Values 8507 through 8510 are
     * unassigned before the department CRUD group begins.
     */
    public final static int ERR_DEPARTMENT_CANNOT_CHECK_PERMISSIONS                  = 8501;
    public final static int ERR_DEPARTMENT_USER_CANNOT_VIEW                          = 8502;
    public final static int ERR_DEPARTMENT_USER_CANNOT_EDIT                          = 8503;
    public final static int ERR_DEPARTMENT_USER_CANNOT_CREATE                        = 8504;
    public final static int ERR_DEPARTMENT_MODIFY_NOT_ORIG                           = 8505;
    public final static int ERR_DEPARTMENT_VALIDATION_ERROR                          = 8506;
    
    /**
     * Department CRUD codes run 8511 to 8515 in the order create, read, update, delete, query. The
     * metadata groups use the same order but start on a last digit of 0, not 1, so the two layouts
     * differ by one.
     */
    public final static int ERR_DEPARTMENT_CANNOT_CREATE                             = 8511;
    public final static int ERR_DEPARTMENT_CANNOT_READ                               = 8512;
    public final static int ERR_DEPARTMENT_CANNOT_UPDATE                             = 8513;
    public final static int ERR_DEPARTMENT_CANNOT_DELETE                             = 8514;
    public final static int ERR_DEPARTMENT_CANNOT_QUERY                              = 8515;
    
    // Project related
    public final static int ERR_PROJECT_CANNOT_CHECK_PERMISSIONS                     = 9000;
    /**
     * Project codes run consecutively from 9000 to 9024. The ERR_PROJECTASSETVALUE_ constants at
     * 9018 to 9020 live inside this block despite their different prefix, so the next free project
     * value is 9025, not 9018.
     */
    public final static int ERR_PROJECT_UNABLE_TO_EDIT_PROJECT                       = 9001;
    public final static int ERR_PROJECT_CANNOT_GET                                   = 9002;
    public final static int ERR_PROJECT_CANNOT_GET_EXTRACTIONS                       = 9003;
    public final static int ERR_PROJECT_CANNOT_GET_PRODUCED_ASSETS                   = 9004;
    public final static int ERR_PROJECT_CANNOT_GET_USERS                             = 9005;
    public final static int ERR_PROJECT_CANNOT_GET_RELATED_PROJECTS                  = 9006;
    public final static int ERR_PROJECT_CREATE                                       = 9007;
    public final static int ERR_PROJECT_UPDATE                                       = 9008;
    public final static int ERR_PROJECT_UPDATE_EXTRACTIONS                           = 9009;
    public final static int ERR_PROJECT_UPDATE_PRODUCED_ASSETS                       = 9010;
    public final static int ERR_PROJECT_UPDATE_USERS                                 = 9011;
    public final static int ERR_PROJECT_UPDATE_RELATED_PROJECTS                      = 9012;
    public final static int ERR_PROJECT_DELETE                                       = 9013;
    public final static int ERR_PROJECT_UNABLE_TO_QUERY_PROJECTS                     = 9014;
    public final static int ERR_PROJECT_MUST_HAVE_PROJECT_LEADER                     = 9015;
    public final static int ERR_PROJECT_USER_DOES_NOT_BELONG                         = 9016;
    public final static int ERR_PROJECT_MAXIMUM_EXCEEDED                             = 9017;
    public final static int ERR_PROJECTASSETVALUE_SELECTION                          = 9018;
    public final static int ERR_PROJECTASSETVALUE_DOES_NOT_EXIST                     = 9019;
    public final static int ERR_PROJECTASSETVALUE_CONSUMER_VALUE_DOES_NOT_EXIST      = 9020;
    public final static int ERR_PROJECT_UNABLE_TO_APPLY_TEMPLATE                     = 9021;
    public final static int ERR_PROJECT_UNABLE_TO_VIEW_PROJECT                       = 9022;
    public final static int ERR_PROJECT_UNABLE_TO_GET_COMPLIANCE_TEMPLATES           = 9023;
    public final static int ERR_PROJECT_UNABLE_TO_VIEW_PROJECTS                      = 9024;
    
    //Import / Export Model-View Editor Extensions
    public final static int ERR_IMPEXP_PERMISSION_DENIED                             = 10000;
    /**
     * The import/export block has 10000 to 10003. Each later import/export subsystem starts on its
     * own multiple of 100 (10100, 10200, 10300, 10400) so its codes can grow without touching its
     * neighbours.
     */
    public final static int ERR_IMPEXP_ALSYNC_WSDL_INVALID                           = 10001;
    public final static int ERR_IMPEXP_INVALID_DUPLICATE_HANDLING                    = 10002;
    public final static int ERR_IMPEXP_INVALID_MATCH_BY                              = 10003;

    // Job Manager messages
    public final static int ERR_IMPEXP_JOB_MGR_QUERY_TYPE_DOES_NOT_EXIST             = 10100;
    /**
     * Job manager codes are consecutive from 10100 through 10121. Waiting-related failures are
     * split across 10111, 10112 and 10113, so a caller can tell an incomplete job, an unknown wait
     * error and a timeout apart by value.
     */
    public final static int ERR_IMPEXP_JOB_MGR_JOB_CREATION_ERROR                    = 10101;
    public final static int ERR_IMPEXP_JOB_MGR_STATUS_CREATION_ERROR                 = 10102;
    public final static int ERR_IMPEXP_JOB_MGR_ATTACHING_EXPORT                      = 10103;
    public final static int ERR_IMPEXP_JOB_MGR_JOB_NOT_FOUND                         = 10104;
    public final static int ERR_IMPEXP_JOB_MGR_DECODING_IMPORT                       = 10105;
    public final static int ERR_IMPEXP_JOB_MGR_RETRIEVING_JOB_STATE                  = 10106;
    public final static int ERR_IMPEXP_JOB_MGR_NO_SUCH_JOB_ID                        = 10107;
    public final static int ERR_IMPEXP_JOB_MGR_ERR_RETRIEVING_JOBS                   = 10108;
    public final static int ERR_IMPEXP_JOB_MGR_PAYLOAD_FORMAT_NOT_SUPPORTED          = 10109;
    public final static int ERR_IMPEXP_JOB_MGR_NO_PAYLOAD_ON_IMPORT                  = 10110;
    public final static int ERR_IMPEXP_JOB_MGR_RESULTS_NOT_AVAILABLE_JOB_NOT_COMPLETED = 10111;
    public final static int ERR_IMPEXP_JOB_MGR_UNKNOWN_ERROR_WAITING_FOR_JOB_COMPLETION = 10112;
    public final static int ERR_IMPEXP_JOB_MGR_TIMED_OUT_WAITING_FOR_JOB_COMPLETION   = 10113;
    public final static int ERR_IMPEXP_JOB_MGR_RETRIEVING_EXPORT_PAYLOAD             = 10114;
    public final static int ERR_IMPEXP_JOB_MGR_ATTEMPT_TO_CLEANUP_RUNNING_JOB        = 10115;
    public final static int ERR_IMPEXP_JOB_MGR_CLEANING_UP_STORAGE                   = 10116;
    public final static int ERR_IMPEXP_JOB_MGR_CLEANING_UP_AUDIT                     = 10117;
    public final static int ERR_IMPEXP_JOB_MGR_MULTIPLE_AUDITS                       = 10118;
    public final static int ERR_IMPEXP_JOB_MGR_RETRIEVING_AUDIT                      = 10119;
    public final static int ERR_IMPEXP_JOB_MGR_KILL_NON_RUNNING_JOB                  = 10120;
    public final static int ERR_IMPEXP_JOB_MGR_IMPORT_ALREADY_RUNNING                = 10121;
    
    // Query Format messages
    public final static int ERR_IMPEXP_QUERY_FORMAT_UNKNOWN                          = 10200;
    /**
     * Query-format codes run 10200 to 10209. ERR_IMPEXP_QUERY_XML_PARSE_ERROR (10209) differs from
     * the generic ERR_INVALID_XML (110) and from ERR_IMPEXP_QUERY_FORMAT_HANDLER_PARSE_ERROR
     * (10202).
     */
    public final static int ERR_IMPEXP_QUERY_FORMAT_HANDLER_NOT_FOUND                = 10201;
    public final static int ERR_IMPEXP_QUERY_FORMAT_HANDLER_PARSE_ERROR              = 10202;
    public final static int ERR_IMPEXP_QUERY_FORMAT_MISSING_OPTION_NAME_OR_VALUE     = 10203;
    public final static int ERR_IMPEXP_QUERY_FORMAT_MISSING_ENTITY_ID                = 10204;
    public final static int ERR_IMPEXP_QUERY_FORMAT_MISSING_ENTITY_TYPE              = 10205;
    public final static int ERR_IMPEXP_QUERY_FORMAT_MISSING_ENTITIES_ELEMENT         = 10206;
    public final static int ERR_IMPEXP_QUERY_FORMAT_MISSING_ENTITYTYPES_ELEMENT      = 10207;
    public final static int ERR_IMPEXP_QUERY_FORMAT_UNKNOWN_ELEMENT                  = 10208;
    public final static int ERR_IMPEXP_QUERY_XML_PARSE_ERROR                         = 10209;
   
    // Payload translator messages
    public final static int ERR_IMPEXP_PAYLOAD_TRNSLTR_NO_ENTITIES_EXIST             = 10300;
    /**
     * Payload translator codes use 10300 and 10301. The wrong-version code shares this block even
     * though its name drops the TRNSLTR part.
     */
    public final static int ERR_IMPEXP_PAYLOAD_WRONG_VERSION                         = 10301;

    // MOE Relationship messages
    public final static int ERR_IMPEXP_MOE_RELATIONSHIP_SOURCE_DOES_NOT_EXIST        = 10400;
    /**
     * MOE relationship codes use 10400 and 10401. The Excel constant declared next takes 10402
     * from this same run of numbers, so a new MOE relationship code must start at 10403 or higher
     * to stay distinct.
     */
    public final static int ERR_IMPEXP_MOE_RELATIONSHIP_TARGET_DOES_NOT_EXIST        = 10401;
    
    // Excel messages
    public final static int ERR_IMPEXP_EXCEL_MAX_ASSETS_EXCEEDED                     = 10402;
    
    // Web Service Asset Analyzer messages    
    public final static int ERR_WSAA_UNSUPPORTED_OPERATION                           = 10500;
    /**
     * Web service asset analyzer codes are consecutive from 10500 through 10517. Several importers
     * each carry their own unsupported-operation code (10500, 10705, 10801, 10901), so the value
     * tells which importer refused the operation.
     */
    public final static int ERR_WSAA_PARSING_IMPORT_QUERY                            = 10501;
    public final static int ERR_WSAA_PARSING_IMPORT_QUERY_CONFIG                     = 10502;
    public final static int ERR_WSAA_PARSING_IMPORT_QUERY_QUERY                      = 10503;
    public final static int ERR_WSAA_PARSING_IMPORT_QUERY_ELEMENT                    = 10504;
    public final static int ERR_WSAA_INVALID_SERVICE_URI                             = 10505;
    public final static int ERR_WSAA_UNABLE_TO_CONNECT_TO_SERVICE                    = 10506;
    public final static int ERR_WSAA_UNABLE_TO_AUTHENTICATE                          = 10507;
    public final static int ERR_WSAA_CALCULATING_ASSET_COUNT                         = 10508;
    public final static int ERR_WSAA_RETRIEVEING_ASSETS                              = 10509;
    public final static int ERR_WSAA_NO_TARGET_ASSET_TYPE_FOUND                      = 10510;
    public final static int ERR_WSAA_CREATING_NEW_ASSET_TYPE                         = 10511;
    public final static int ERR_WSAA_CREATING_NEW_ASSET                              = 10512;
    public final static int ERR_WSAA_ADDING_CUSTOM_DATA                              = 10513;
    public final static int ERR_WSAA_ADDING_EDITOR_VIEWER_DATA                       = 10514;
    public final static int ERR_WSAA_MERGING_DUPLICATE_ASSET_TYPE                    = 10515;
    public final static int ERR_WSAA_PARSING_IMPORT_SPECIFIC_ELEMENT                 = 10516;
    public final static int ERR_WSAA_MERGING_ASSET_DATA                              = 10517;

    // Lightweight ImpExp messages
    public final static int ERR_LIGHTWEIGHT_IMPEXP_NOT_ENABLED                       = 10600;
    
    // WSDL Imports messages
    public final static int ERR_WSDLIMPORT_UNKNOWN                                   = 10700;
    /**
     * WSDL import codes run 10700 to 10710. The three invalid-asset-type codes at 10708 to 10710
     * separate service, XSD and DTD cases, and differ from the UDDI (10805) and BPEL (10902)
     * service asset type codes.
     */
    public final static int ERR_WSDLIMPORT_NO_PORT_TYPE_FOR_BINDING                  = 10701;
    public final static int ERR_WSDLIMPORT_WSDLREADER_FAILED                         = 10702;
    public final static int ERR_WSDLIMPORT_LOCATION_NOT_FOUND                        = 10703;
    public final static int ERR_WSDLIMPORT_PARSING_INPUTSTREAM                       = 10704;
    public final static int ERR_WSDLIMPORT_UNSUPPORTED_OPERATION                     = 10705;
    public final static int ERR_WSDLIMPORT_RELATIONSHIPTYPE_NOT_FOUND                = 10706;
    public final static int ERR_WSDLIMPORT_ASSETTYPE_NOT_FOUND                       = 10707;
    public final static int ERR_WSDLIMPORT_INVALID_SERVICE_ASSET_TYPE                = 10708;
    public final static int ERR_WSDLIMPORT_INVALID_XSD_ASSET_TYPE                    = 10709;
    public final static int ERR_WSDLIMPORT_INVALID_DTD_ASSET_TYPE                    = 10710;

    // UDDI Imports messages
    public final static int ERR_UDDI_PARSING_INPUT_QUERY                             = 10800;
    /**
     * UDDI import codes run 10800 to 10805. ERR_UDDI_INVALID_INQUIRY_URL (10802) and
     * ERR_BPEL_INVALID_INQUIRY_URL (10903) are separate values for the same kind of problem in
     * different importers.
     */
    public final static int ERR_UDDI_UNSUPPORTED_OPERATION                           = 10801;
    public final static int ERR_UDDI_INVALID_INQUIRY_URL                             = 10802;
    public final static int ERR_UDDI_RETRIEVING_SERVICES                             = 10803;
    public final static int ERR_UDDI_RETRIEVING_BUSINESSES                           = 10804;
    public final static int ERR_UDDI_INVALID_SERVICE_ASSET_TYPE                      = 10805;

    // BPEL Imports messages
    public final static int ERR_BPEL_PARSING_INPUT_QUERY                             = 10900;
    /**
     * BPEL import codes run 10900 to 10904. Its relationship-type-not-found code (10904) is
     * separate from the WSDL one (10706).
     */
    public final static int ERR_BPEL_UNSUPPORTED_OPERATION                           = 10901;
    public final static int ERR_BPEL_INVALID_SERVICE_ASSET_TYPE                      = 10902;
    public final static int ERR_BPEL_INVALID_INQUIRY_URL                             = 10903;
    public final static int ERR_BPEL_RELATIONSHIPTYPE_NOT_FOUND                      = 10904;

    // Custom Asset Structure
    public final static int ERR_CAS_INVALID_TYPE                                     = 11000;

    // Service file directory importer
    public final static int ERR_SFID_NUM_FILES_DOES_NOT_MATCH_NUM_SFIDS              = 12000;
    /**
     * Service file directory importer codes run 12000 to 12002, after the single custom asset
     * structure code at 11000.
     */
    public final static int ERR_SFID_ERROR_CREATING_SUMMARIES                        = 12001;
    public final static int ERR_SFID_HARVESTING_NOT_ENABLED                          = 12002;

    // Artifact messages
    public final static int ERR_ARTIFACTSTORE_INSUFFICIENT_CRITERIA_TO_CREATE        = 13000;
    /**
     * Artifact store codes use 13000 to 13002. The next free value in this block is 13003.
     */
    public final static int ERR_ARTIFACTSTORE_UNABLE_TO_CREATE_NEW_ARTIFACT_STORE    = 13001;
    public final static int ERR_ARTIFACTSTORE_NO_ARTIFACT_STORE_FOUND                = 13002;

    // Subscription messages
    public final static int ERR_SUBSCRIPTION_ARCHETYPE_MISSING_SUBSCRIBE             = 14000;
    /**
     * Subscription codes run 14000 to 14002, and scripting has the single code 15000. The largest
     * value in the class is 16008, far below the int limit, so there is no overflow concern when
     * adding codes.
     */
    public final static int ERR_SUBSCRIPTION_USER_MISSING_VIEW_PRIVILEGE             = 14001;
    public final static int ERR_SUBSCRIPTION_UNKNOWN_ERROR                           = 14002;
    
    // script generation messages
    public final static int ERR_SCRIPTING                                            = 15000;
    
    // handle transaction States of asset and entity
    public final static int ERR_TRANSACTION_CANNOT_COMMIT                            = 16000;
    /**
     * Transaction codes run 16000 to 16008. ERR_CANNOT_HAVE_DUPLICATE_KEY_FOR_NAMEVALUE (16005)
     * sits inside this block even though its name has no TRANSACTION_ prefix, so the block's next
     * free value is 16009.
     */
    public final static int ERR_TRANSACTION_CANNOT_ROLLBACK                          = 16001;
    public final static int ERR_TRANSACTION_CANNOT_START_TRANSACTION                 = 16002;
    public final static int ERR_TRANSACTION_NOT_IN_TRANSACTION                       = 16003;
    public final static int ERR_TRANSACTION_SERVER_AFFINITY_FAILED                   = 16004;
    public final static int ERR_CANNOT_HAVE_DUPLICATE_KEY_FOR_NAMEVALUE              = 16005; 
    public final static int ERR_TRANSACTION_ALREADY_IN_TRANSACTION                   = 16006;
    public final static int ERR_TRANSACTION_BEGIN_DENIED                             = 16007;
    public final static int ERR_TRANSACTION_TIMED_OUT                                = 16008;


	/**
	 * Returns the same dotted name on every call, and MessagesBase receives it through this
	 * override. The string is a literal rather than built from this class's own package. Moving or
	 * renaming the package would leave the name unchanged unless the literal is edited to match.
	 */
	@Override
	public String getPropertyFileName() {		
		return "com.renrevik.cmee.openapi.messages.error_messages";
	}

	/**
	 * Returns a fixed literal through this override, so every code above is paired with the same
	 * prefix. No code gets a prefix of its own from this class.
	 */
	@Override
	public String getErrorMessagePrefix() {
		return "";
	}	
	
    
}
