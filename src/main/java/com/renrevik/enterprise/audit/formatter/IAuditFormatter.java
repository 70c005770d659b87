package com.renrevik.enterprise.audit.formatter;

import com.renrevik.enterprise.audit.Audit;

import java.io.File;

/**
* Provides methods to write serialized forms of audit records
*/
public interface IAuditFormatter {

	/**
	 * Formats the audit into a file using UTF-8 encoding
	 * @param pAudit the audit instance
	 * @param pOutputFile output file
	 */
	void format(Audit pAudit, File pOutputFile);

}
