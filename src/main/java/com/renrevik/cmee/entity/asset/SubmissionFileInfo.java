package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.util.formatter.Formatter;

////////////////////////////////////////////////////////////////////////////////
public class SubmissionFileInfo implements Cloneable {

	private String name = "";			// name of file, e.g. webservice.wsdl
	private long length = 0;				// size of file (bytes)
	private boolean markedforimport = false;		// set to true when it is saved to the DB and the import process is run
	private boolean imported = false;	// on when it is imported
	private boolean markedfordelete = false;		// set to true when it is marked for deletion

	/** reset the submission file information.
	 */
	public void reset() {
		// The name becomes null here, though a new object starts with an empty string.
		name = null;
		length = 0;
	}

	/** Set the name of the submission file.
	 *
	 * @param name the name of the submission file.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/** Set the length of the submission file in bytes.
	 *
	 * @param length the length of the submission file in bytes.
	 */
	public void setLength(long length) {
		this.length = length;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	/** Get the name of the submission file.
	 *
	 * @return the name of the submission file.
	 */
	public String getName() {
		return name;
	}

	/** Get the length of the submission file in bytes.
	 *
	 * @return the length of the submission file in bytes.
	 */
	public long getLength() {
		return length;
	}

	/** Get the marked for import flag.
	 *
	 * @return the marked for import flag.
	 */
	public boolean isMarkedForImport() {
		return markedforimport;
	}

	/** Set the marked for import flag.
	 * This method is not intended to be called outside of this library.
	 * It will more than likely be called by the admin module, but no one else.
	 *
	 * @param pFlag the marked for import flag.
	 */
	public void _setMarkedForImport(boolean pFlag) {
		markedforimport = pFlag;
	}

	/** Get the imported flag.
	 *
	 * @return the imported flag.
	 */
	public boolean isImported() {
		return imported;
	}

	/** Get the marked for deletion flag.
	 *
	 * @return the marked for deletion flag.
	 */
	public boolean isMarkedForDelete() {
		return markedfordelete;
	}

	/** Set the marked for deletion flag.
	 * This method is not intended to be called outside of this library.
	 * It will more than likely be called by the admin module, but no one else.
	 *
	 * @param pFlag the marked for deletion flag.
	 */
	public void _setMarkedForDelete(boolean pFlag) {
		markedfordelete = pFlag;
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Convert all the values in the given string in the xml format into attribute values.
	 *
	 * @param xml        an XML string that for this SubmissionFileInfo element objects.
	 * @return boolean	if the given string is successfully imported.
	 * @exception        Exception
	 */
	public boolean fromXML(String xml) throws Exception {
		XQLTool xql = new XQLTool();
		xql.setXML(xml);
		
		// The XML must wrap the submission-file element in submission-files. toXML emits only the
		// submission-file element, so a caller must add that wrapper.
		return fromXML(xql, "submission-files/submission-file");
	}
	
	////////////////////////////////////////////////////////////////////////////////
	/** Convert all the values in the given string in the xml format into attribute values.
	 *
	 * @param xql        the XQL that has the XML.
	 * @param root       the xpath root
	 * @return boolean	if the given string is successfully imported.
	 * @exception        Exception
	 */
	public boolean fromXML(XQLTool xql, String root) throws Exception {
		// Name and length are cleared first. The three flags are left alone because the next lines
		// overwrite them.
		reset();
		
		// Only "true", in any letter case, sets a flag; any other value reads as false. toXML
		// writes these flags as true or false, so they survive a round trip.
		markedforimport = xql.getString(root+"/@mark-for-import").equalsIgnoreCase("true");
		imported = xql.getString(root+"/@imported").equalsIgnoreCase("true");
		markedfordelete = xql.getString(root+"/@mark-for-delete").equalsIgnoreCase("true");		
		setName(xql.getString(root+"/name"));
		setLength(xql.getLong(root+"/length"));
		
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Convert the SubmissionFileInfo element into an XML file.
	 *
	 * @return String the XML.
	 */
	////////////////////////////////////////////////////////////////////////////////
	public String toXML() {
		new Formatter();

		StringBuffer xml = new StringBuffer();
		xml.append("<submission-file ");
		xml.append("mark-for-import=\"").append(markedforimport).append("\"");
		xml.append(" imported=\"").append(imported).append("\"");
		xml.append(" mark-for-delete=\"").append(markedfordelete).append("\"");
		xml.append(">");
		xml.append("\r\n");

		xml.append("<name>").append(Formatter.formatForXML(name)).append("</name>");
		xml.append("\r\n");
		xml.append("<length>").append(length).append("</length>");
		xml.append("\r\n");

		xml.append("</submission-file>");
		xml.append("\r\n");
		return xml.toString();
	}

	public Object clone() {
		SubmissionFileInfo submissionFileInfo = new SubmissionFileInfo();
		submissionFileInfo.setName(name);
		submissionFileInfo.setLength(length);
		// The two marked flags are copied directly, not through their underscore setters.
		submissionFileInfo.markedforimport = markedforimport;
		submissionFileInfo.setImported(imported);
		submissionFileInfo.markedfordelete = markedfordelete;
		
		return submissionFileInfo;
	}
}
