package com.renrevik.cmee.entity.serializer;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.util.formatter.Formatter;

/**
 * Light weight serialization of the file information object.
 */
public class LightweightSubmissionFileSerializer {
	/**
	 * Gets the xml version of the file information object
	 */
	public String toXML(SubmissionFileInfo pFileInfo) {
		StringBuffer xml = new StringBuffer();
		// append(boolean) writes "true" or "false", which fromXML compares against.
		xml.append("<submissionFile markForImport=\"").append(pFileInfo.isMarkedForImport());
		xml.append("\" imported=\"").append(pFileInfo.isImported());
		xml.append("\" markForDelete=\"").append(pFileInfo.isMarkedForDelete()).append("\">");
		xml.append("\r\n");
		xml.append("<name>").append(Formatter.formatForXML(pFileInfo.getName())).append("</name>");
		xml.append("\r\n");
		xml.append("<length>").append(pFileInfo.getLength()).append("</length>");
		xml.append("\r\n");
		xml.append("</submissionFile>");
		xml.append("\r\n");
		return xml.toString();
	}

    /**
     * Fills in the instance variables from the XML representation of a file information object.
     *
     * @param pXML  - xml representing the object
     * @return boolean indicating if the load was successful
     */
	public boolean fromXML(SubmissionFileInfo pSubmissionFile, String pXML, String pRoot) throws Exception {
		XQLTool xql = new XQLTool();
        xql.setXML(pXML);

		// The comparison ignores case. Any value other than "true" is read as false.
		pSubmissionFile._setMarkedForImport(xql.getString (pRoot + "/@markForImport" ).equalsIgnoreCase("true"));
		pSubmissionFile.setImported(xql.getString(pRoot + "/@imported").equalsIgnoreCase("true"));
		pSubmissionFile._setMarkedForDelete(xql.getString(pRoot + "/@markForDelete").equalsIgnoreCase("true"));

		pSubmissionFile.setName(xql.getString (pRoot + "/name"));
		// length is written and read as a long number.
		pSubmissionFile.setLength(xql.getLong(pRoot + "/length"));

		return true;		
	}

	public static void main(String[] args) {

	}
}
