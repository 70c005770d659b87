/*
 * Builds the XML export query that selects given IDs of one entity type, with options that depend
 * on the export type.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

public class QueryHandlerUtil
{

	/**
	 * For ids {"5","7"}, type "asset" and export type "xml", the result holds only the
	 * export.description option and two entity elements on one line; lExportType must not be null,
	 * since equals is called on it.
	 */
	public static String createDefaultQuery(String[] pIds, String pEntityType, String lExportType)
	{
        StringBuffer lBuffer = new StringBuffer();
        lBuffer.append("<entitytypes>\n");
		lBuffer.append("<options>\n");
		lBuffer.append("<option name=\"export.description\" value=\"null\"/>\n");
		if (lExportType.equals("excel")) {
			//excel export does not load related entities
			lBuffer.append("<option name=\"export.loadRelatedEntities\" value=\""+Boolean.toString(false)+"\"/>\n");
		}
		lBuffer.append("</options>\n");
        lBuffer.append("<entitytype type=\"" + pEntityType + "\">\n");
        lBuffer.append("<options/>\n");
        lBuffer.append("<entities>\n");
        
        for (int i = 0; i < pIds.length; i++) {
        	lBuffer.append("<entity id=\"" + pIds[i] + "\"/>");
        }

        lBuffer.append("</entities>\n");
        lBuffer.append("</entitytype></entitytypes>");
        
        return lBuffer.toString();
	}
}
