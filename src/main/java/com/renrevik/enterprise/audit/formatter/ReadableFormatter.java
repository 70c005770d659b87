/*
 * Writes a plain-text audit report to a file, using the buffered stream from FormatterBase wrapped
 * in a UTF-8 writer. It loads the audit's messages and writes a header built from the audit's
 * description and created date. It then writes one line per message in the form "date - summary",
 * and every line ends with CRLF. A failure while setting up or loading raises
 * ERR_RETRIEVING_MESSAGES, and a write failure raises ERR_FORMATTING_AUDIT with this class's name.
 */
package com.renrevik.enterprise.audit.formatter;

import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.AuditException;
import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.audit.messages.AuditMessages;
import com.renrevik.util.formatter.Formatter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

/**
* Writes "readable" audit reports: a header line, then one line per message
* with the message's created date and its summary.
*/
public class ReadableFormatter extends FormatterBase {

	/* (non-Javadoc)
	 * @see com.renrevik.enterprise.audit.formatter.IAuditFormatter#format(com.renrevik.enterprise.audit.Audit, java.io.File)
	 */
	public void format(Audit pAudit, File pOutputFile) {

		List lMsgs = null;
		// Opening the file comes first, so FileOutputStream creates or truncates it even if
		// loading the messages then fails.
		OutputStream lOut = this.getOutputStream(pOutputFile);
		AuditBean lAuditBean = pAudit.getBean();
		AuditMsgBean lMsgBean = null;
		Iterator lIter = null;
		OutputStreamWriter lWriter = null;
		AuditMessages lStrings = new AuditMessages();

		try {
			lWriter =  new OutputStreamWriter(lOut, "UTF-8");
			// get all messages
			lMsgs = AuditFactory.getInstance().load(lAuditBean, null, null, 0);
		}
		catch (Exception e) {
			// The writer is not used past this point, so the stream opened above is closed here
			// before rethrowing; otherwise the file handle would stay open.
			closeQuietly(lOut);
			throw new AuditException(AuditMessages.ERR_RETRIEVING_MESSAGES, e);
		}

		try {
			//
			// List the header
			//
			lIter = lMsgs.iterator();
			StringBuffer lLine = new StringBuffer();
			lLine.append(lStrings.getMessage("MSG_AUDIT_HEADER", lAuditBean.getDesc(), Formatter.formatLongDate(lAuditBean.getCreatedDate())) + "\r\n");
			lWriter.write(lLine.toString());

			//
			// List the individual messages
			//
			while (lIter.hasNext()) {
				// The list is raw, so each element is cast, on the assumption that every loaded
				// element is an AuditMsgBean.
				lMsgBean = (AuditMsgBean) lIter.next();
				lLine = new StringBuffer();
				lLine.append(Formatter.formatLongDate(lMsgBean.getCreatedDate()) + " - ");
				lLine.append(lMsgBean.getSummary() + "\r\n");

				lWriter.write(lLine.toString());
			}

			lWriter.flush();
			lWriter.close();
			lOut.flush();
			lOut.close();
		}
		catch (IOException e) {
			throw new AuditException(AuditMessages.ERR_FORMATTING_AUDIT, new Object[]{getClass().getName()}, e);
		}
		finally {
			// The finally block runs on success and on every exception, so the file is released in
			// each case; closeQuietly ignores any IOException from this second close.
			closeQuietly(lOut);
		}
	}

	/**
	 * Null is skipped and IOException from close is swallowed, so cleanup cannot replace the
	 * exception already being thrown.
	 */
	private static void closeQuietly(OutputStream pOut) {
		if (pOut != null) {
			try {
				pOut.close();
			}
			catch (IOException ignored) {
			}
		}
	}
}
