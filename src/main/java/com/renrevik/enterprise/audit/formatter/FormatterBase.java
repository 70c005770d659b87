package com.renrevik.enterprise.audit.formatter;

import com.renrevik.enterprise.audit.AuditException;
import com.renrevik.enterprise.audit.messages.AuditMessages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
* Base class for readable formatters, which can create the
* OutputStream from a file argument.
*/
public abstract class FormatterBase implements IAuditFormatter {

	/**
	 * Retrieves the output stream to write bytes to
	 * @param pFile
	 * @return the output stream
	 */
	protected OutputStream getOutputStream(File pFile) {
		OutputStream lOut = null;

		try {
			// This creates the file or truncates an existing one. Any failure, such as a missing
			// directory, becomes an AuditException naming the formatter class.
			lOut = new BufferedOutputStream(new FileOutputStream(pFile));
		} catch (Exception e) {
			throw new AuditException(AuditMessages.ERR_FORMATTING_AUDIT, new Object[]{getClass().getName()}, e);
		}

		return lOut;
	}

}
