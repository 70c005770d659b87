package com.renrevik.enterprise.audit.formatter;

import com.renrevik.enterprise.audit.Audit;

import java.io.File;

/**
* CSV formatter of audit records; does not write anything yet
*/
public class CSVFormatter extends FormatterBase {

	/* (non-Javadoc)
	 * @see com.renrevik.enterprise.audit.formatter.IAuditFormatter#format(com.renrevik.enterprise.audit.Audit, java.io.File)
	 */
	public void format(Audit pAudit, File pOutputFile) {
		// TODO implement this.
	}

}
