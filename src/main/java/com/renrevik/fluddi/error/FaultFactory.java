/*
 * Builds and throws SOAP faults for the registry API, pairing each numeric error code constant
 * with a string error name that the single shared instance looks up by code. throwFault picks the
 * API version 2 or version 3 generated types from its version argument, puts the message and error
 * name in an ErrInfo inside a one-element Result array, attaches and logs an optional cause, and
 * throws the resulting disposition report. checkServerConfiguration runs before a request is
 * processed and denies it through throwFault.
 */
package com.renrevik.fluddi.error;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.log4j.Category;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;

public class FaultFactory {
    /**
     * Receives debug notes when a cause can't be attached, and error-level stack traces of causes.
     */
    private static Category sLog = Category.getInstance(FaultFactory.class);

    /**
     * Numeric codes sent as errno in the Result; each one has a VALUE_ string with the same
     * suffix, paired with it in the constructor.
     */
    public static final int CODE_E_accountLimitExceeded = 10160;
    public static final int CODE_E_assertionNotFound = 30000;
    public static final int CODE_E_authTokenExpired = 10110;
    public static final int CODE_E_authTokenRequired = 10120;
    public static final int CODE_E_busy = 10400;
    public static final int CODE_E_fatalError = 10500;
    public static final int CODE_E_historyDataNotAvailable = 40010;
    public static final int CODE_E_invalidCombination = 40500;
    public static final int CODE_E_invalidCompletionStatus = 30100;
    public static final int CODE_E_invalidKeyPassed = 10210;
    public static final int CODE_E_invalidProjection = 20230;
    public static final int CODE_E_invalidTime = 40030;
    public static final int CODE_E_invalidValue = 20200;
    public static final int CODE_E_keyUnavailable = 40100;
    public static final int CODE_E_messageTooLarge = 30110;
    public static final int CODE_E_noValuesAvailable = 40200;
    public static final int CODE_E_requestDenied = 20250;
    public static final int CODE_E_requestTimeout = 20240;
    public static final int CODE_E_resultSetTooLarge = 40300;
    public static final int CODE_E_tokenAlreadyExists = 40070;
    public static final int CODE_E_tooManyOptions = 10030;
    public static final int CODE_E_transferNotAllowed = 40600;
    public static final int CODE_E_unacceptableSignature = 40400;
    public static final int CODE_E_unrecognizedVersion = 10040;
    public static final int CODE_E_unknownUser = 10150;
    public static final int CODE_E_unsupported = 10050;
    public static final int CODE_E_userMismatch = 10140;
    public static final int CODE_E_valueNotAllowed = 20210;
    public static final int CODE_E_unvalidatable = 20220;

    /**
     * Error names placed in the ErrInfo errCode field; each matches the suffix of its constant
     * name.
     */
    public static final String VALUE_E_accountLimitExceeded = "E_accountLimitExceeded";
    public static final String VALUE_E_assertionNotFound = "E_assertionNotFound";
    public static final String VALUE_E_authTokenExpired = "E_authTokenExpired";
    public static final String VALUE_E_authTokenRequired = "E_authTokenRequired";
    public static final String VALUE_E_busy = "E_busy";
    public static final String VALUE_E_fatalError = "E_fatalError";
    public static final String VALUE_E_historyDataNotAvailable = "E_historyDataNotAvailable";
    public static final String VALUE_E_invalidCombination = "E_invalidCombination";
    public static final String VALUE_E_invalidCompletionStatus = "E_invalidCompletionStatus";
    public static final String VALUE_E_invalidKeyPassed = "E_invalidKeyPassed";
    public static final String VALUE_E_invalidProjection = "E_invalidProjection";
    public static final String VALUE_E_invalidTime = "E_invalidTime";
    public static final String VALUE_E_invalidValue = "E_invalidValue";
    public static final String VALUE_E_keyUnavailable = "E_keyUnavailable";
    public static final String VALUE_E_messageTooLarge = "E_messageTooLarge";
    public static final String VALUE_E_noValuesAvailable = "E_noValuesAvailable";
    public static final String VALUE_E_requestDenied = "E_requestDenied";
    public static final String VALUE_E_requestTimeout = "E_requestTimeout";
    public static final String VALUE_E_resultSetTooLarge = "E_resultSetTooLarge";
    public static final String VALUE_E_tokenAlreadyExists = "E_tokenAlreadyExists";
    public static final String VALUE_E_tooManyOptions = "E_tooManyOptions";
    public static final String VALUE_E_transferNotAllowed = "E_transferNotAllowed";
    public static final String VALUE_E_unacceptableSignature = "E_unacceptableSignature";
    public static final String VALUE_E_unrecognizedVersion = "E_unrecognizedVersion";
    public static final String VALUE_E_unknownUser = "E_unknownUser";
    public static final String VALUE_E_unsupported = "E_unsupported";
    public static final String VALUE_E_userMismatch = "E_userMismatch";
    public static final String VALUE_E_valueNotAllowed = "E_valueNotAllowed";
    public static final String VALUE_E_unvalidatable = "E_unvalidatable";

    /**
     * Filled once in the private constructor and only read afterwards, keyed by boxed codes; a
     * lookup with a fresh new Integer(code) finds the entry because Integer equality and hashing
     * go by value.
     */
    private Map mMessageMap = new HashMap();
    /**
     * Created on the first call to getInstance and shared after that.
     */
    private static FaultFactory sInstance = null;

    
    /**
     * Synchronized so that two threads calling at the same time for the first time cannot build
     * two instances.
     */
    public static synchronized FaultFactory getInstance(){
        if (sInstance == null)
            sInstance = new FaultFactory();
        return sInstance;
    }
    /**
     * Adding a code needs a put here as well as the two constants, or throwFault sends a null
     * error name for it.
     */
    private FaultFactory(){
        this.mMessageMap.put(new Integer(CODE_E_accountLimitExceeded), VALUE_E_accountLimitExceeded);
        this.mMessageMap.put(new Integer(CODE_E_assertionNotFound), VALUE_E_assertionNotFound);
        this.mMessageMap.put(new Integer(CODE_E_authTokenExpired), VALUE_E_authTokenExpired);
        this.mMessageMap.put(new Integer(CODE_E_authTokenRequired), VALUE_E_authTokenRequired);
        this.mMessageMap.put(new Integer(CODE_E_busy), VALUE_E_busy);
        this.mMessageMap.put(new Integer(CODE_E_fatalError), VALUE_E_fatalError);
        this.mMessageMap.put(new Integer(CODE_E_historyDataNotAvailable), VALUE_E_historyDataNotAvailable);
        this.mMessageMap.put(new Integer(CODE_E_invalidCombination), VALUE_E_invalidCombination);
        this.mMessageMap.put(new Integer(CODE_E_invalidCompletionStatus), VALUE_E_invalidCompletionStatus);
        this.mMessageMap.put(new Integer(CODE_E_invalidKeyPassed), VALUE_E_invalidKeyPassed);
        this.mMessageMap.put(new Integer(CODE_E_invalidProjection), VALUE_E_invalidProjection);
        this.mMessageMap.put(new Integer(CODE_E_invalidTime), VALUE_E_invalidTime);
        this.mMessageMap.put(new Integer(CODE_E_invalidValue), VALUE_E_invalidValue);
        this.mMessageMap.put(new Integer(CODE_E_keyUnavailable), VALUE_E_keyUnavailable);
        this.mMessageMap.put(new Integer(CODE_E_messageTooLarge), VALUE_E_messageTooLarge);
        this.mMessageMap.put(new Integer(CODE_E_noValuesAvailable), VALUE_E_noValuesAvailable);
        this.mMessageMap.put(new Integer(CODE_E_requestDenied), VALUE_E_requestDenied);
        this.mMessageMap.put(new Integer(CODE_E_requestTimeout), VALUE_E_requestTimeout);
        this.mMessageMap.put(new Integer(CODE_E_resultSetTooLarge), VALUE_E_resultSetTooLarge);
        this.mMessageMap.put(new Integer(CODE_E_tokenAlreadyExists), VALUE_E_tokenAlreadyExists);
        this.mMessageMap.put(new Integer(CODE_E_tooManyOptions), VALUE_E_tooManyOptions);
        this.mMessageMap.put(new Integer(CODE_E_transferNotAllowed), VALUE_E_transferNotAllowed);
        this.mMessageMap.put(new Integer(CODE_E_unacceptableSignature), VALUE_E_unacceptableSignature);
        this.mMessageMap.put(new Integer(CODE_E_unknownUser), VALUE_E_unknownUser);
        this.mMessageMap.put(new Integer(CODE_E_unrecognizedVersion), VALUE_E_unrecognizedVersion);
        this.mMessageMap.put(new Integer(CODE_E_unsupported), VALUE_E_unsupported);
        this.mMessageMap.put(new Integer(CODE_E_unvalidatable), VALUE_E_unvalidatable);
        this.mMessageMap.put(new Integer(CODE_E_userMismatch), VALUE_E_userMismatch);
        this.mMessageMap.put(new Integer(CODE_E_valueNotAllowed), VALUE_E_valueNotAllowed);
    }
    /**
     * Same as the four-argument form with no cause attached.
     */
    public void throwFault(int pCode, String pMessage, int pVers) throws AxisFault{
        throwFault(pCode, pMessage, null, pVers);
    }
    /**
     * Always ends by throwing, in both branches, so callers never get a normal return; any pVers
     * other than API_VERSION_2 takes the version 3 branch.
     */
    public void throwFault(int pCode, String pMessage, Throwable pExc, int pVers) throws AxisFault{
        if (pVers == IDefines.API_VERSION_2){
            org.sellevan.apiv2.types.ErrInfo lErrInfo = new org.sellevan.apiv2.types.ErrInfo();
            lErrInfo.set_value(pMessage);
            // If pCode is not a key in mMessageMap, get returns null and errCode is set to null
            // while errno still carries the number; for example, pCode 99999 gives errno 99999 and
            // no error name.
            lErrInfo.setErrCode((String)this.mMessageMap.get(new Integer(pCode)));
            org.sellevan.apiv2.types.Result lResult = new org.sellevan.apiv2.types.Result();
            lResult.setErrno(pCode);
            lResult.setErrInfo(lErrInfo);
            org.sellevan.apiv2.types.DispositionReport lThrowable = new org.sellevan.apiv2.types.DispositionReport();
            // The report always carries exactly one Result.
            lThrowable.setResult(new org.sellevan.apiv2.types.Result[]{lResult});
            if (pExc != null){
                try {
                    // initCause is found and called by reflection; any failure in lookup or
                    // invoke, such as a cause already set, is only logged at debug level, and the
                    // fault is still thrown without the cause.
                    java.lang.reflect.Method lMeth = lThrowable.getClass().getMethod("initCause", new Class[]{Throwable.class});
                    lMeth.invoke(lThrowable, new Object[]{pExc});
                    } catch(Throwable t){
                        sLog.debug("not jdk1.4 or later", t);
                    }
                // The cause's stack trace is logged at error level whether or not initCause
                // succeeded.
                sLog.error("StackTrace for thrown fault", pExc);
            }
            // The message also goes into the SOAP fault string, so clients that read only the
            // fault string still see the text.
            lThrowable.setFaultString(pMessage);
            throw lThrowable;
        } else {
            // Same steps as the version 2 branch but with the apiv3 types; keep the two branches
            // in step when changing either.
            org.sellevan.apiv3.types.ErrInfo lErrInfo = new org.sellevan.apiv3.types.ErrInfo();
            lErrInfo.set_value(pMessage);
            lErrInfo.setErrCode((String)this.mMessageMap.get(new Integer(pCode)));
            org.sellevan.apiv3.types.Result lResult = new org.sellevan.apiv3.types.Result();
            lResult.setErrno(pCode);
            lResult.setErrInfo(lErrInfo);
            org.sellevan.apiv3.types.DispositionReport lThrowable = new org.sellevan.apiv3.types.DispositionReport();
            lThrowable.setResult(new org.sellevan.apiv3.types.Result[]{lResult});
            if (pExc != null){
                try {
                    java.lang.reflect.Method lMeth = lThrowable.getClass().getMethod("initCause", new Class[]{Throwable.class});
                    lMeth.invoke(lThrowable, new Object[]{pExc});
                } catch(Throwable t){
                    sLog.debug("not jdk1.4 or later", t);
                }
                sLog.error("StackTrace for thrown fault", pExc);
            }
            lThrowable.setFaultString(pMessage);
            throw lThrowable;
        }
    }
    // check some things before processing a request
    public void checkServerConfiguration(int pVers) throws AxisFault{
        // Each denial uses CODE_E_requestDenied through throwFault, which always throws, so the
        // first denial reached ends the call and later checks do not run.
        String lUserName = null;
        boolean lEnabled = false;
        
        // UDDI is disabled: always reject
        this.throwFault(CODE_E_requestDenied, "OER UDDI Registry is no longer supported.", pVers);
        // If the setting is missing or its lookup throws, the exception is logged at debug level
        // and lEnabled stays false, which leads to the "not enabled" denial.
        try{
            String lSetting = "cmee.uddi.server.enabled";
            lEnabled = SettingsBroker.getInstance().getSetting(lSetting).getBooleanValue();
        } catch (Exception ex){
            sLog.debug("cmee.uddi.server.enabled property not set", ex);
        }
        if (!lEnabled)
            this.throwFault(CODE_E_requestDenied, "UDDI support is not enabled on this Renrevik Registry installation.", pVers);
        // Only API version 2 requests need a default user name, and an empty name is treated the
        // same as null.
        if (pVers == IDefines.API_VERSION_2){
            if ((lUserName == null) || (lUserName.length() == 0)){
                this.throwFault(CODE_E_requestDenied, "Default Renrevik user not specified in UDDI configuration.", pVers);
            }
        }
    }
}
