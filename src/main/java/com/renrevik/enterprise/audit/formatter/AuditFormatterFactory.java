package com.renrevik.enterprise.audit.formatter;

import com.renrevik.enterprise.audit.AuditException;
import com.renrevik.enterprise.audit.messages.AuditMessages;

/**
* Provides access to formatters for writing audit records to output files
*/
public class AuditFormatterFactory {

	private static AuditFormatterFactory sInstance = null;

	/**
	 * Use the singleton pattern to share 1 instance of this class
	 * @return the singleton instance
	 */
	public synchronized static AuditFormatterFactory getInstance(){
		// Creation happens under the class lock, so concurrent first calls still share one
		// instance.
		if (sInstance == null) {
			sInstance = new AuditFormatterFactory();
		}
		return sInstance;
	}

	/**
	 * Prevents direct instantiation
	 */
	private AuditFormatterFactory() {
	}

	/**
	 * Supported formats are:
	 * <ul>
	 * <li>csv
	 * <li>plaintext (simple, line-oriented output)
	 * <li>xml
	 * </ul>
	 */
	public IAuditFormatter get(String pFormat) {
		// Null gets the same unknown-format error as any unmatched name. Matching is exact and
		// case-sensitive, so "CSV" is rejected.
		if (pFormat == null) {
			throw new AuditException(AuditMessages.ERR_UNKNOWN_FORMAT, pFormat);
		}
		// Each call returns a new formatter instance.
		if (pFormat.equals("csv")) {
			return new CSVFormatter();
		}
		else if (pFormat.equals("plaintext")) {
			return new ReadableFormatter();
		}
		else if (pFormat.equals("xml")) {
			return new XMLFormatter();
		}
		else {
			throw new AuditException(AuditMessages.ERR_UNKNOWN_FORMAT, pFormat);
		}
	}
}
