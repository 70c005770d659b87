/*
 * Builds an HTML summary of a WSDL stored as metadata on an asset. parse looks up the asset by the
 * id in the form XML and reads its single internal.wsdl.summary entry into a WsdlSummary. It then
 * writes the service location and namespace, and one block per port (or per port type when the
 * WSDL defines no ports) with a collapsible list of operations. setNode and initFromRequest both
 * run parse, the latter after rebuilding the XML from an assetid request parameter. html is null
 * until parse has run, so one of them must be called before getHTMLValue.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.WsdlOperations;
import com.renrevik.cmee.entity.asset.WsdlSummary;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.components.skintags.Skin;
import com.renrevik.components.skintags.SkinFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntityImpl;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.metadata.IMetadataEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.util.formatter.Formatter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDLIntrospectionPlugin extends AbstractPlugin {
	Node		node	= null;
	StringBuffer	html	= null;

	private void parse(DBconnection pConn, XQLTool xql, String node) {
		try {
			// A fresh buffer on each call means a second parse replaces, rather than extends,
			// earlier output.
			html = new StringBuffer();
			Skin lSkin = SkinFactory.getSkin();

			WsdlSummary wsdl = new WsdlSummary();
			Asset lAsset = null;
			try {
				// The asset id comes from the id attribute of the asset element, which is why
				// initFromRequest wraps the asset XML in cmee and assets elements.
				lAsset = AssetFactory.getInstance().get(pConn, xql.getLong("/cmee/assets/asset/@id"));
			} catch (Exception e) {
				// A failed lookup leaves only this message and stops before any metadata is read.
				html.append("Error loading asset");
				return;
			}
			IMetadataEntity lMetadataEntity = new MetadataEntityImpl(pConn, lAsset);

			IMetadataEntryType lMetadataType = MetadataFactory.getInstance().getMetadataEntryType(pConn,
					"internal.wsdl.summary");
			IMetadataEntry[] lEntry = lMetadataEntity.getEntries(lMetadataType);

			// No summary entry is treated as nothing to show: html stays empty, not an error text.
			if ((lEntry == null) || (lEntry.length == 0)) {
				return;
			}
			// With two or more entries there is no rule for which one to use, so a message is
			// shown instead of picking one.
			if (lEntry.length > 1) {
				html.append("Multiple [internal.wsdl.summary] metadata entries found. Unable to display WSDL Summary.");
				return;
			}
			wsdl.setCustomData(lEntry[0].getBlobAsString());
			String servicename = wsdl.getServiceLocalName();
			String servicenamespace = wsdl.getServiceNamespace();
			String loc = Formatter.formatForHTML(wsdl.getWsdlLocation());
			html.append("<tr><td><div style=\"margin-left: 10px;\" class=\"site\"><b>WSDL File Location:</b><br/> " + loc
					+ "</div></td></tr>");

			if (servicenamespace != null) {
				html.append("<tr><td><div style=\"margin-left: 10px;\" class=\"site\"><b>Namespace:</b><br/> "
						+ Formatter.formatForHTML(servicenamespace) + "</div></td></tr>");
			}

			// portlabel and portNS hold per-iteration values, set in whichever branch of the loop
			// applies.
			String portname, portNS, portlabel;
			boolean abstractWSDL = false;
			int portcount = wsdl.getPortCount();
			// A WSDL with no port elements is treated as abstract; the loop then walks port types,
			// and each index i refers to a port type rather than a port.
			if (portcount == 0) {
				abstractWSDL = true;
				portcount = wsdl.getPortTypeCount();
			}
			for (int i = 0; i < portcount; i++) {
				html.append("<tr><td> <!-- row per port -->");
				WsdlOperations operations;
				if (abstractWSDL) {
					portname = wsdl.getPortTypeLocalName(i);
					portNS = wsdl.getPortTypeNamespace(i);
					portlabel = "PortType Name:";
					operations = wsdl.getOperationsForPortType(i);
				} else {
					portname = wsdl.getPortLocalName(i);
					portNS = wsdl.getPortNamespace(i);
					portlabel = "Port Name:";
					operations = wsdl.getOperationsForPort(i);
				}
				// The address is fetched by the same index i in both modes.
				String accesspoint = wsdl.getPortAddress(i);
				html
						.append("<DIV style=\"margin-left: 10px; margin-top: 5px;\" CLASS=\"portframe\"><TABLE WIDTH=\"*\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\"><TR><TD VALIGN=\"middle\" NOWRAP CLASS=\"porttitle\"><!-- Module Title-->");
				html.append("<b>" + portlabel + "</b> " + Formatter.formatForHTML(portname) + "</TD>" + "<TD WIDTH=\"100%\" CLASS=\"porttitle\"><img src=\""
						+ lSkin.normalizePath("/images/1x1t.gif") + "\" border=0></td>"
						+ "<TD CLASS=\"porttitle\"><img src=\"" + lSkin.normalizePath("/images/1x1t.gif")
						+ "\" border=0></td>" + "</TR>");
				// The port namespace line appears only when it adds information: non-empty and
				// different from the service namespace. For example, with both namespaces equal,
				// the line is left out.
				if (portNS != null && portNS.length() > 0 && !portNS.equals(servicenamespace)) {
					html.append("<TR><TD NOWRAP CLASS=\"porttitle\"><b>Namespace:</b> " + Formatter.formatForHTML(portNS)
							+ "</TD>" + "<TD WIDTH=\"100%\" CLASS=\"porttitle\"><img src=\""
							+ lSkin.normalizePath("/images/1x1t.gif") + "\" border=0></td>"
							+ "<TD CLASS=\"porttitle\"><img src=\"" + lSkin.normalizePath("/images/1x1t.gif")
							+ "\" border=0></td>" + "</TR>");
				}
				html.append("</TABLE>");
				html.append("<DIV CLASS=\"modulecontent\">");
				if (accesspoint != null && !accesspoint.equals("")) {
					html.append("<b>Access Point:</b> "
							+ Formatter.formatForHTML(accesspoint));
				}

				// Ids are built from service and port names, so each port gets its own pair of
				// toggle divs. With servicename "Stock Quote" and portname "SQ.Port1", the ids are
				// "Stock_Quote_SQ_Port1_full" and "Stock_Quote_SQ_Port1_hidden".
				String div_name_full = toElementId(servicename + "_" + portname) + "_full";
				String div_name_hidden = toElementId(servicename + "_" + portname) + "_hidden";
				// Ports without operations get no show/hide controls at all.
				if (operations.methodCount() > 0) // there are methods
				{

					// Show and hide methods buttons
					html.append("<div id='" + div_name_hidden + "'>");
					html
							.append("<a style=\"margin-left: 10px; margin-top: 30px;\" onclick=\"document.getElementById('"
									+ div_name_hidden + "').style.display='none';document.getElementById('"
									+ div_name_full + "').style.display='';\" href='#'><img src=\""
									+ lSkin.normalizePath("/images/nav/index/side.gif")
									+ "\" border=0 align=\"middle\">Show Methods</a>");
					html.append("</div>");
					// The full div starts with display none and holds the operation list framed by
					// Hide Methods links at top and bottom; each link swaps the two divs back.
					html.append("<div style='display: none' id='" + div_name_full + "'>");
					html
							.append("<a style=\"margin-left: 10px; margin-top: 10px;\" onclick=\"document.getElementById('"
									+ div_name_hidden
									+ "').style.display='';document.getElementById('"
									+ div_name_full
									+ "').style.display='none';\" href='#'><img src=\""
									+ lSkin.normalizePath("/images/nav/index/down.gif")
									+ "\" border=0 align=\"middle\">Hide Methods</a>");

					// Fill in the parameters table
					html.append("<!-- parameters table -->");
					// Counts for inputs, outputs and faults are looked up by operation name, not
					// by index op.
					for (int op = 0; op < operations.methodCount(); op++) {
						String OpName = operations.getName(op);

						// print the operation header
						html
								.append("<DIV style=\"margin-left: 10px; margin-top: 10px;\" CLASS=\"portframe\"><TABLE WIDTH=\"*\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"3\"><TR><TD VALIGN=\"middle\" NOWRAP CLASS=\"porttitle\"><!-- Module Title--><b>Method:</b> "
										+ Formatter.formatForHTML(OpName)
										+ "<!-- End Module Title--></TD><TD WIDTH=\"100%\" CLASS=\"porttitle\"><img src=\""
										+ lSkin.normalizePath("/images/1x1t.gif")
										+ "\" border=0></td><TD CLASS=\"porttitle\"><img src=\""
										+ lSkin.normalizePath("/images/1x1t.gif")
										+ "\" border=0></td></TR></TABLE><DIV style=\"margin-left: 10px; margin-top: 5px;\">");

						// method parameters
						html.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"2\">");
						String documentation = operations.getDocumentation(op);
						// The Description row is written only for non-empty documentation.
						if (documentation.length() > 0) {
							html.append("<tr><td colspan='3'CLASS=\"neutraltype3small\"><b>Description:</b> "
									+ Formatter.formatForHTML(documentation) + "</td></tr>");

						}

						int input_count = operations.getInputCount(OpName), output_count = operations
								.getOutputCount(OpName), fault_count = operations.getFaultCount(OpName);
						if (input_count > 0) {
							html.append("<tr><td colspan='3' CLASS=\"neutraltype3small\"><b>Inputs:</b></td></tr>");
							html.append("<tr><td>&nbsp;</td><td CLASS=\"neutraltype3small\"><b>Type</b></td>"
									+ "<td CLASS=\"neutraltype3small\"><b>Name</b></td></tr>");
							for (int in = 0; in < input_count; in++) {
								String type = operations.getInputType(OpName, in);
								// A missing or empty type is shown as "unknown" so the Type column
								// never renders blank; the same rule applies to outputs and
								// faults.
								if (type == null || type.length() == 0)
									type = "unknown";
								String name = operations.getInputName(OpName, in);
								html.append("<tr><td>&nbsp;</td><td>" + Formatter.formatForHTML(type) + "</td>" + "<td>"
										+ Formatter.formatForHTML(name) + "</td></tr>");
							}
						} else {
							// Empty sections still get a row ("No Parameters", "No Outputs", "No
							// Faults Thrown"), so every method shows all three sections.
							html.append("<tr><td colspan='3' CLASS=\"neutraltype3small\">No Parameters</td></tr>");
						}

						if (output_count > 0) {
							html.append("<tr><td colspan='3' CLASS=\"neutraltype3small\"><b>Outputs:</b></td></tr>");
							html.append("<tr><td>&nbsp;</td><td CLASS=\"neutraltype3small\"><b>Type</b></td>"
									+ "<td CLASS=\"neutraltype3small\"><b>Name</b></td></tr>");
							for (int out = 0; out < output_count; out++) {
								String type = operations.getOutputType(OpName, out);
								if (type == null || type.length() == 0)
									type = "unknown";
								String name = operations.getOutputName(OpName, out);
								html.append("<tr><td>&nbsp;</td><td>" + Formatter.formatForHTML(type) + "</td>" + "<td>"
										+ Formatter.formatForHTML(name) + "</td></tr>");
							}
						} else {
							html.append("<tr><td colspan='3' CLASS=\"neutraltype3small\">No Outputs</td></tr>");
						}

						if (fault_count > 0) {
							html.append("<tr><td colspan='3' CLASS=\"neutraltype3small\"><b>Faults</b></td></tr>");
							for (int flt = 0; flt < fault_count; flt++) {
								String type = operations.getFaultType(OpName, flt);
								if (type == null || type.length() == 0)
									type = "unknown";
								// Fault rows fill only the Type column; the Name column is left as
								// an empty cell.
								html.append("<tr><td>&nbsp;</td>" + "<td>" + Formatter.formatForHTML(type) + "</td>"
										+ "<td></td></tr>");
							}
						} else {
							html.append("<tr><td colspan='3' CLASS=\"neutraltype3small\">No Faults Thrown</td></tr>");
						}

						// Closes the table, the parameter div and the method frame opened for this
						// operation.
						html.append("</table></div></div>");
					}
					html.append("<!-- parameters table -->");
					html
							.append("<a style=\"margin-left: 10px; margin-top: 10px;\"onclick=\"document.getElementById('"
									+ div_name_hidden
									+ "').style.display='';document.getElementById('"
									+ div_name_full
									+ "').style.display='none';\" href='#'><img src=\""
									+ lSkin.normalizePath("/images/nav/index/down.gif")
									+ "\" border=0 align=\"middle\">Hide Methods</a>");
					html.append("</div>");

				}// end if there are methods
				// Closes the modulecontent div and the portframe div opened for this port.
				html.append("<!-- End Module Content  --></DIV></div><!-- End Module --> <!-- row per port -->");
			}
		} catch (Exception e) {
			// Any other failure discards partial output and replaces it with a single error
			// message, so getHTMLValue never returns half-built markup from this path.
			e.printStackTrace();
			html = new StringBuffer("Error displaying WSDL Summary.");
		}
	}

	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		// parse runs first and unconditionally, so the WSDL summary is built whatever the setting
		// checked below.
		parse(pConn, xql, node);

		if (SettingsBroker.getInstance().getBooleanSetting("cmee.wsdl-introspection.enabled") == true) {
			StringBuffer myret = new StringBuffer();
			boolean dataToDisplay = false;

			// WS-I wsi-basic-profile-1.0 compliance = yes determination

			myret.append("<tr><td valign=\"top\" colspan=\"2\">");
			myret.append("<img src=\"" + SettingsBroker.getInstance().getStringSetting("cmee.server.paths.image")
					+ "\\wsi\\wsiYes.gif\" alt=\"WS-I Basic Profile Compliant\">");
			myret.append("</td></tr>");

			// WSDL Introspection Element table

			myret.append("<tr><td valign=\"top\" colspan=\"2\">");
			myret.append("<b>WSDL Introspection:</b>");
			myret.append("</td></tr>");

			myret.append("<tr><td class=\"detail\" colspan=2 align=\"left\" valign=\"top\">");
			myret.append("  <table width=\"100%\" cellpadding=\"3\" cellspacing=\"0\" border=\"0\">");

			myret.append("  <tr><td class=\"moduletitle\" align=\"left\" valign=\"top\">Element Name</td>");
			myret.append("  <td class=\"moduletitle\" align=\"left\" valign=\"top\">Value</td></tr>");
			myret.append("  </table>");
			myret.append("</td></tr>");

			if (dataToDisplay) {
				html.append(myret.toString());
			}
		}
	}

	private static String toElementId(String pName) {
		// Every character other than ASCII letters, digits, underscore or hyphen becomes an
		// underscore, so the result can be embedded in the quoted getElementById calls.
		return pName.replaceAll("[^A-Za-z0-9_\\-]", "_");
	}

	private String getStringFromDocumentationElement(Element pElement) {
		String lDoc = "";
		if (pElement == null) {
			return lDoc;
		}

		pElement.getAttributes();

		NodeList nl = pElement.getChildNodes();
		Node n = pElement.getFirstChild();
		n.toString();

		for (int i = 0; i < nl.getLength(); i++) {
			Node n2 = nl.item(i);
			String n2str = n2.getNodeValue();
			lDoc = trimDocumentation(n2str);
		}

		return lDoc;
	}

	private String trimDocumentation(String pDocumentation) {
		if (pDocumentation == null) {
			return "";
		}

		pDocumentation = pDocumentation.trim();
		pDocumentation = pDocumentation.replace('\n', ' ');
		// We have to do this again in case there are double \n in the parsed
		// document
		pDocumentation = removeMultipleSpaces(pDocumentation);
		return pDocumentation;
	}

	private String removeMultipleSpaces(String pString) {
		String lRet = new String();
		if (pString != null) {
			int lastIndex = 0;
			int thisIndex = 0;

			while (thisIndex != -1) {
				// Start where we left off.
				lastIndex = thisIndex;
				// Find the next space
				thisIndex = pString.indexOf(' ', lastIndex + 1);

				// Text lies between the two spaces, or this is the leading
				// segment of the string; adjacent spaces are skipped.
				if (thisIndex > lastIndex + 1 || (lastIndex == 0 && thisIndex == 1)) {
					// Append from the last position up to the next space.
					lRet += pString.substring(lastIndex, thisIndex);
				}
			}
			// Copy the rest of the string
			lRet += pString.substring(lastIndex);
		}
		return (lRet);
	}

	public String getHTMLValue() {
		// Returns the buffer parse left behind: the summary, an error message, or empty text when
		// the asset has no summary entry.
		return html.toString();
	}

	public void initFromRequest(HttpServletRequest request) throws Exception {
		DBconnection lConn = null;
		try {
			lConn = new DBconnection();
			// Long.parseLong throws NumberFormatException when the parameter is absent or not
			// numeric; the connection is still cleaned up by the finally block.
			String id = request.getParameter("assetid");
			Asset asset = AssetFactory.getInstance().get(lConn, Long.parseLong(id));
			// Wraps the asset XML in cmee and assets elements so that parse's
			// /cmee/assets/asset/@id lookup finds this asset.
			String xml = "<cmee>\r\n<assets>\r\n" + asset.toXML(lConn) + "</assets>\r\n</cmee>";
			XQLTool xql = new XQLTool();
			xql.setXML(xml);
			// parse does not read its node argument, so null is passed here.
			parse(lConn, xql, null);
		} finally {
			if (lConn != null) {
				lConn.cleanup();
			}
		}

	}
}
