/*
 * Checks every asset type's editor XML against its viewer XML, both read from the database, and
 * repairs the viewer XML so it matches the editor. main builds the instance, which opens a log
 * file and fills the shared lookup tables, then calls validate. validate runs one database
 * transaction, parses each type's two documents into maps from xml-mapping to element lists, and
 * runs a fixed sequence of passes: drop extra viewer fields, report editor duplicates, fix wrong
 * viewer types, drop viewer duplicates, then recreate missing fields.
 * buildNewViewerNodeFromEditorNode supplies replacement nodes, and formatForSaving serializes the
 * viewer document, which is written back only when the first argument is "commit".
 */
package com.renrevik.cmee.diag.assettype;

import com.quanevik.xml.XQLHelper;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The four lookup tables are filled once in the constructor and only read afterwards. All per-type
 * state lives in local variables of validate, so each asset type starts with empty maps and zeroed
 * counters.
 */
public class VerifyAssetTypes {
	static int LOG_SILENT = 0;
	static int LOG_ERR = 1;
	static int LOG_WARN = 2;
	static int LOG_DEBUG = 3;

	
	Map viewerSpecialCaseMappings = null; //key editor xml-mapping; value viewer xml mapping
	Map editorSpecialCaseMappings = null; //key viewer xml-mapping; value editor xml mapping
	Map viewerFieldTypeMappings = null; //key editor xml-type; value viewer xml type
	Map editorRequiredElements = null; //key xml-mapping; value display name
	
	/**
	 * Both stay null-safe for logging: if the file cannot be opened, the stream stays null and
	 * log() writes to the console only.
	 */
	File mLogFile = null;
	BufferedWriter mLogOutputStream = null;

	private VerifyAssetTypes() {
		// The file name is a timestamp down to the second plus ".log", created relative to the
		// working directory, so two runs started in the same second use the same file name.
		SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyyMMdd-HHmmss");
		mLogFile = new File(sdfOutput.format(new Date()) + ".log");
		
		try {
			// Any failure here is only printed. The tool keeps running without a log file rather
			// than stopping.
			mLogOutputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mLogFile), "UTF-8"));
			System.out.println("Logging to: " + mLogFile.getAbsolutePath());
		} catch (FileNotFoundException lFNFEx) {
			System.out.println("Error opening logfile.");
		} catch (UnsupportedEncodingException encodingException) {
			System.out.println("Error opening logfile - unsupported encoding exception for UTF-8");
		}
		
		// key = editor setting
		// value = viewer setting
		viewerSpecialCaseMappings = new TreeMap();
		// All three header fields point to the one viewer element mapped to the asset root. The
		// missing-element pass therefore checks for that single element instead of one viewer
		// field per header value.
		viewerSpecialCaseMappings.put("/cmee/assets/asset/mandatory-data/name", "/cmee/assets/asset");
		viewerSpecialCaseMappings.put("/cmee/assets/asset/mandatory-data/version", "/cmee/assets/asset");
		viewerSpecialCaseMappings.put("/cmee/assets/asset/mandatory-data/description", "/cmee/assets/asset");
		
		//  if a key matches a node in the viewer, don't remove it from the viewer if it can't be found in the editor.
		// key = viewer setting
		// value = editor setting
		editorSpecialCaseMappings = new TreeMap();
		// Mapping these keys to null makes the extra-element pass skip them, and makes the type
		// and duplicate passes treat their expected viewer type as unknown, so their type is never
		// checked.
		editorSpecialCaseMappings.put("/cmee/assets/asset", null);
		editorSpecialCaseMappings.put("/cmee/assets/asset/asset-type", null);  // do nothing with this, can't be edited or seen
		
		// list of fields required in the editor
		// key = xml mapping
		// value = display name for use in logging
		editorRequiredElements = new TreeMap();
		// A missing entry is only logged. It does not change the counters, the aok flag or whether
		// the viewer is saved.
		editorRequiredElements.put("/cmee/assets/asset/mandatory-data/name", "Name");
		editorRequiredElements.put("/cmee/assets/asset/mandatory-data/version", "Version");
		editorRequiredElements.put("/cmee/assets/asset/mandatory-data/description", "Description");
		editorRequiredElements.put("/cmee/assets/asset/mandatory-data/notification-email", "Notification Email");
		editorRequiredElements.put("/cmee/assets/asset/mandatory-data/keywords", "Keywords"); 
		
		// editor field types for which the viewer uses a
		// different, more general field type
		viewerFieldTypeMappings = new TreeMap();
		// Used both to work out the expected viewer type and to name rebuilt nodes. For example,
		// an editor "single-value-list" must appear in the viewer as "single-value"; editor types
		// not listed must match by the same name.
		viewerFieldTypeMappings.put("single-value-boolean", "single-value");
		viewerFieldTypeMappings.put("single-value-list", "single-value");
		viewerFieldTypeMappings.put("single-value-numeric", "single-value");
		viewerFieldTypeMappings.put("multiple-value-list", "multiple-value");
		viewerFieldTypeMappings.put("url", "single-value");
	}
	
    public void log()                       { log(""); }
	
    /**
     * Every message goes to standard output first. It then goes to the log file, flushed after
     * each line, so the file stays complete even if the run stops abruptly.
     */
    public void log(String pStr) { 
    	System.out.println(pStr); 
    	if (mLogOutputStream == null) return;
    	try {
			mLogOutputStream.write(pStr);
			mLogOutputStream.newLine();
			mLogOutputStream.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
    }

	/**
	 * The stack trace is written to the console and to the log file through a PrintWriter wrapped
	 * around the same buffered stream, followed by an explicit flush.
	 */
	public void log(Exception pEx) {
		pEx.printStackTrace(System.out);
		if (mLogOutputStream == null) return;
		
		pEx.printStackTrace(new PrintWriter(mLogOutputStream));
		try {
			mLogOutputStream.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * With saveChanges false, the DOM is still changed in memory and all repairs are logged, but
	 * nothing is written back. Errors in one asset type are counted and logged, and processing
	 * moves on to the next type; only an SQLException outside the per-type blocks ends the run
	 * early.
	 */
	public void validate(boolean saveChanges) {
		DBconnection connection = null;
		DBcursorEx cursor = null;
		
		boolean changesNeeded = false;
		int errorsOccurred = 0;
		
		try {
			connection = new DBconnection("VerifyAssetTypes");
			// One transaction spans the whole run. It is committed only after every type has been
			// processed, so an SQLException from the outer block skips the commit.
			connection.getNativeConnection().beginTransaction();
			cursor = connection.getNewCursor(this.getClass().getName());
			
			// TreeMap with String keys sorts ids as text, so ids 9, 10 and 100 are processed in
			// the order 10, 100, 9.
			Map ids = new TreeMap();
			
			String sql = "select id, name from assettypes";
			boolean rc = cursor.doSelect(sql);
			
			while (rc && cursor.fetch()) {
				ids.put(cursor.getString("id"), cursor.getString("name"));
			}
			
			Iterator keys = ids.keySet().iterator();
			
			while (keys.hasNext()) {
				String id = (String) keys.next();
				String name = (String) ids.get(id);
				
				// The numeric id is needed later as the row key for saveBlob. The string form is
				// used inside the SQL text.
				long lLongID = Long.parseLong(id);
				
				log("Verifying: " + lLongID + " - " + name + " ...");
				
				// Each map goes from xml-mapping to the list of elements carrying it, in document
				// order. A list longer than one means the mapping is duplicated.
				Map editorElements = new TreeMap();
				Map viewerElements = new TreeMap();
				int missing = 0;
				int extra = 0;
				int duplicates = 0;
				int duplicate_fields = 0;
				int invalid_type = 0;

				try {
					String editorxml = null;
					String viewerxml = null;

					boolean needToSaveViewer = false;
					
					boolean xmlErrorAbort = false;
					
					sql = "select editorxml from assettypeeditorxmls where assettypeid = " + id;
	
					try {
						// Both XML rows are loaded before either is parsed. A missing row for
						// either one marks the type as failed without stopping at the first miss,
						// so both problems get logged.
						if (cursor.selectOne(sql)) {
							editorxml = cursor.getLongString("editorxml");
						} else {
							log("    Editor XML is missing from database"); 
							xmlErrorAbort = true;
						}
						
						sql = "select viewerxml from assettypeviewerxmls where assettypeid = " + id;
						if (cursor.selectOne(sql)) {
							viewerxml = cursor.getLongString("viewerxml");
						} else {
							log("    Viewer XML is missing from database");
							xmlErrorAbort = true;
						}
					} catch (SQLException lSQEx) {
						log("    Error loading XML from database:");
						
						// Standard output is flushed before the trace goes to standard error so
						// the two streams appear in order on the console. This trace is not
						// written to the log file.
						System.out.flush();
						
						lSQEx.printStackTrace();
						
						System.err.flush();
						
						xmlErrorAbort = true;
					}
					
					// The continue skips parsing and the blank separator line at the end of the
					// loop body. It logs its own blank line first.
					if (xmlErrorAbort) {
						++errorsOccurred;
						log("");
						continue;
					}
					
					InputSource editorIn = null;
					InputSource viewerIn = null;
					
					try {
						// A single parser is reused: parse() replaces its document, so editorDoc
						// must be fetched before the viewer XML is parsed, as done below.
						DOMParser parser = new DOMParser();

						XQLHelper.setIncludeIgnorableWhitespace(parser, false);
						
						editorIn = new InputSource(new StringReader(editorxml));
						parser.parse(editorIn);
						
						Document editorDoc = parser.getDocument();
						// Only the first cmee and the first tabs element are used. If either is
						// absent the cast target is null, and the resulting NullPointerException
						// is caught by the generic handler and counted as an error for this type.
						Element editorCmee = (Element) editorDoc.getElementsByTagName("cmee").item(0);
						Element editorTabs = (Element) editorCmee.getElementsByTagName("tabs").item(0);
						NodeList editorTabList = editorTabs.getElementsByTagName("tab");
						
						for (int j = 0; j < editorTabList.getLength(); ++j) {
							Node node = editorTabList.item(j);
							if (node instanceof Element) {
								Element tab = (Element) node;
								
								NodeList kids = tab.getChildNodes();
								// Only direct element children of a tab count as editor fields, so
								// nested items inside structures are not indexed separately.
								for (int k = 0; k < kids.getLength(); ++k) {
									if (kids.item(k).getNodeType() == Node.ELEMENT_NODE) {
										String xmlMapping = ((Element) kids.item(k)).getAttribute("xml-mapping");
										
										// Elements without an xml-mapping attribute all fall under
										// the same key, because getAttribute returns an empty
										// string for a missing attribute.
										if (!editorElements.containsKey(xmlMapping)) {
											List list = new ArrayList();
											list.add(kids.item(k));
											editorElements.put(xmlMapping, list);
										} else {
											// seen it before
											List list = (ArrayList) editorElements.get(xmlMapping);
											list.add(kids.item(k));
											
											// remove old instance and add new value with node information
											editorElements.remove(xmlMapping);
											editorElements.put(xmlMapping, list);
										}
									}
								}
							}
						}
						
						viewerIn = new InputSource(new StringReader(viewerxml));
						parser.parse(viewerIn);
						
						Document viewerDoc = parser.getDocument();
						// Viewer groups are indexed exactly like editor tabs. Group fields enter
						// viewerElements first, and not-displayed fields are added after them.
						Element viewerCmee = (Element) viewerDoc.getElementsByTagName("cmee").item(0);
						Element viewerGroups = (Element) viewerCmee.getElementsByTagName("groups").item(0);
						NodeList viewerGroupList = viewerGroups.getElementsByTagName("group");
		
						for (int j = 0; j < viewerGroupList.getLength(); ++j) {
							Node node = viewerGroupList.item(j);
							if (node instanceof Element) {
								Element tab = (Element) node;
								
								NodeList kids = tab.getChildNodes();
								for (int k = 0; k < kids.getLength(); ++k) {
									if (kids.item(k).getNodeType() == Node.ELEMENT_NODE) {
										Element element = (Element) kids.item(k);
										String xmlMapping = element.getAttribute("xml-mapping");
										
										if (!viewerElements.containsKey(xmlMapping)) {
											List list = new ArrayList();
											list.add(element);
											viewerElements.put(xmlMapping, list);
										} else {
											// seen it before
											List list = (ArrayList) viewerElements.get(xmlMapping);
											list.add(element);
											
											// remove old instance and add new value with node information
											viewerElements.remove(xmlMapping);
											viewerElements.put(xmlMapping, list);
										}
									}
								}
							}
						}
						
						//  get the not displayed elements and put that into the array as well               
						NodeList notDisplayedGroups = viewerCmee.getElementsByTagName("not-displayed");
						Element viewerNotDisplayed = null;
						// The parent check selects the not-displayed element directly under cmee.
						// Rebuilt multiple-structure nodes carry their own nested not-displayed
						// children, which must not be picked.
						for (int i = 0; i < notDisplayedGroups.getLength(); ++i) {
							Node node = notDisplayedGroups.item(i);
							if (node instanceof Element) {
								Element e = (Element) node;
								if (e.getParentNode() == viewerCmee) {
									viewerNotDisplayed = e;
									break;
								}
							}
						}
						
						// A viewer without a top-level not-displayed element leaves
						// viewerNotDisplayed null here. The exception that follows is caught below
						// and counted as an error.
						NodeList viewerNotDisplayedElements = viewerNotDisplayed.getChildNodes();
						for (int j = 0; j < viewerNotDisplayedElements.getLength(); ++j) {
							Node node = viewerNotDisplayedElements.item(j);
							if (node instanceof Element) {
								Element element = (Element) node;
								String xmlMapping = element.getAttribute("xml-mapping");
								
								// Because these are appended after the group fields, a field that
								// is both shown in a group and hidden is listed with the group
								// copy first. That copy is the one the duplicate pass later keeps.
								if (!viewerElements.containsKey(xmlMapping)) {
									List list = new ArrayList();
									list.add(element);
									viewerElements.put(xmlMapping, list);
								} else {
									// seen it before
									List list = (ArrayList) viewerElements.get(xmlMapping);
									list.add(element);
									
									// remove old instance and add new value with node information
									viewerElements.remove(xmlMapping);
									viewerElements.put(xmlMapping, list);
								}
							}
						}                       
						
						Iterator xmlEditorKeys = null;
						Iterator xmlViewerKeys = null;
						
						boolean aok = true;
						
						// Runs before any repairs, so it reflects the editor XML as stored.
						Iterator requiredElementsIter = editorRequiredElements.keySet().iterator();
						while (requiredElementsIter.hasNext()) {
							String requiredXMLMapping = (String) requiredElementsIter.next();
							String requiredElementDisplay = (String) editorRequiredElements.get(requiredXMLMapping);
							
							if (!editorElements.containsKey(requiredXMLMapping)) {
								log("    Mandatory Editor Element for " + 
								                      requiredElementDisplay + " (" + requiredXMLMapping + 
								                      ") is missing"); 
							}
						}

						List viewerElementsToDelete = new ArrayList();

						xmlViewerKeys = viewerElements.keySet().iterator();
						while (xmlViewerKeys.hasNext()) {
							String xmlMapping = (String) xmlViewerKeys.next();

							// Remapping to null exempts the special viewer keys from needing an
							// editor counterpart.
							if (editorSpecialCaseMappings.containsKey(xmlMapping)) {
								xmlMapping = (String) editorSpecialCaseMappings.get(xmlMapping);
							}

							// if xmlMapping == null, it's a special case we want to not mess with.
							// if not, it should have a corresponding element in the editor
							if ((xmlMapping != null) && !editorElements.containsKey(xmlMapping)) {
								// Every viewer copy of an orphaned mapping is detached from its
								// parent, and each removed copy counts once in extra. For example,
								// two copies of a mapping unknown to the editor give extra = 2.
								List list = (List) viewerElements.get(xmlMapping);

								for (int w=0; w<list.size(); ++w) {
									Element element = (Element) list.get(w);

									log("    Viewer Element for " + element.getNodeName() + 
										  " '" + element.getAttribute("display-name") + 
											"' (" + xmlMapping + ") has no matching editor element and will be deleted");

									element.getParentNode().removeChild(element);

									// need to do this, otherwise we get concurrent modification exception
									// when we iterate through the viewerElements in the next step.
									viewerElementsToDelete.add(xmlMapping);
									needToSaveViewer = true;
									++extra;
								}

								aok = false;
							}
						}

						Iterator viewerElementsToDeleteIter = viewerElementsToDelete.iterator();
						while (viewerElementsToDeleteIter.hasNext()) {
							String viewerElementToDelete = (String) viewerElementsToDeleteIter.next();
							viewerElements.remove(viewerElementToDelete);
						}

						// ensure there are no duplicate fields in the editor (programmatic
						// deletion unsupported, the user must decide which field is correct)
						xmlEditorKeys = editorElements.keySet().iterator();
						// Editor duplicates are only reported. They set aok false but not
						// needToSaveViewer, because the editor XML is never written by this tool.
						while (xmlEditorKeys.hasNext()) {
							String xmlMapping = (String) xmlEditorKeys.next();
							ArrayList list = ((ArrayList) editorElements.get(xmlMapping));

							if (list.size() > 1) {
								log("    (" + xmlMapping + ") appears " + list.size() + 
										" times in the editor.  you must edit the type in the type manager " +
										"to remove the unwanted duplicate fields then re-run this procedure");

								for (int z=0; z<list.size(); ++z) {
									Element el = (Element) list.get(z);
									log("        " + el.getAttribute("display-name") + " in '" + 
											((Element) el.getParentNode()).getAttribute("name") + "'" + " (editor tab)");
								}
								
								aok = false;
							}
						}

						List viewerMappingsToDelete = new ArrayList();
						
						// After the extra-element pass, every remaining viewer key is either a
						// special case or present in editorElements, which the lookup below relies
						// on.
						xmlViewerKeys = viewerElements.keySet().iterator();
						while (xmlViewerKeys.hasNext()) {
							String xmlMapping = (String) xmlViewerKeys.next();
							ArrayList list = (ArrayList) viewerElements.get(xmlMapping);
							
							String viewerNodeType = null;
							Element editorElement = null;

							// validate viewer XML mapping type, and remove anything that has the wrong
							// type in the viewer
							if (editorSpecialCaseMappings.containsKey(xmlMapping)) {
								// in a special case scenario
								
								viewerNodeType = null; // don't know what node type it would be
							} else {
								// The first editor element decides the expected type even if the
								// editor has duplicates for this mapping.
								editorElement = (Element) ((List) editorElements.get(xmlMapping)).get(0);
								viewerNodeType = editorElement.getNodeName();
								
								if (viewerFieldTypeMappings.containsKey(viewerNodeType)) {
									viewerNodeType = (String) viewerFieldTypeMappings.get(viewerNodeType);
								}
							}
							List validElements = new ArrayList();
							
							for (int z=0; z<list.size(); ++z) {
								Element el = (Element) list.get(z);
								
								Element parent = (Element) el.getParentNode();
								// Used only in log messages: hidden fields are reported as "hidden
								// elements", others by their group's name attribute.
								String viewerGroupName = parent.getNodeName().equals("not-displayed") ? "hidden elements" :
										"'" + ((Element) el.getParentNode()).getAttribute("name") + "'";
								
								// For example, if the editor has "single-value-list" and the
								// viewer has "multiple-value", the expected type "single-value"
								// does not match, so the viewer node is rebuilt from the editor
								// definition.
								if ((viewerNodeType != null) && !viewerNodeType.equals(el.getNodeName())) {
									++invalid_type;
									
									Element newViewerNode = buildNewViewerNodeFromEditorNode(viewerDoc, editorElement, xmlMapping);
									if (newViewerNode != null) {
										log("    Viewer Element for " + el.getNodeName() + " '" + el.getAttribute("display-name") + "' in "
												+ viewerGroupName + " (viewer tab) is the wrong type, fixing the type");
										
										// replaceChild keeps the rebuilt node in the same group
										// and position. Any viewer-only attributes of the old node
										// are lost, since the new node is built only from the
										// editor element.
										parent.replaceChild(newViewerNode, el);
										needToSaveViewer = true;

										validElements.add(newViewerNode);
									} else {
										log("    Viewer Element for " + el.getNodeName() + " '" + el.getAttribute("display-name") + "' in "
												+ viewerGroupName + " (viewer tab) is the wrong type and will be removed from viewer");

										el.getParentNode().removeChild(el);
										// just remove from viewer list, don't add to valid list
									}
									
									aok = false;
									needToSaveViewer = true;
								} else {
									validElements.add(el);
								}
							}
							
							// The list object stored in the map is refilled in place, so the map
							// reflects replaced nodes without a new put.
							list.clear();
							list.addAll(validElements);
							
							// if there are no elements left in the slot in the viewer, blow it away
							// for removal from the hashmap for next stage of processing.
							if (list.size() == 0) {
								// Keys are queued and removed after the loop, because removing
								// from the TreeMap while its key iterator runs would throw.
								viewerMappingsToDelete.add(xmlMapping);
							}
						}
						
						Iterator viewerMappingsToDeleteIter = viewerMappingsToDelete.iterator();
						while (viewerMappingsToDeleteIter.hasNext()) {
							String viewerMappingToDelete = (String) viewerMappingsToDeleteIter.next();
							viewerElements.remove(viewerMappingToDelete);
						}
						
						// ensure there are no duplicate fields in the viewer
						xmlViewerKeys = viewerElements.keySet().iterator();
						while (xmlViewerKeys.hasNext()) {
							String xmlMapping = (String) xmlViewerKeys.next();
							ArrayList list = (ArrayList) viewerElements.get(xmlMapping);
	
							// By now every copy has the right type. Keeping the first copy means a
							// copy in a visible group wins over one in not-displayed, and earlier
							// groups win over later ones.
							if (list.size() > 1) {
								log("    (" + xmlMapping + ") appears " + list.size() + " times in the viewer, only the first valid instance will be retained");

								String viewerNodeType = null;
								
								// determine the expected viewer node type
								if (editorSpecialCaseMappings.containsKey(xmlMapping)) {
									// in a special case scenario
									
									viewerNodeType = null; // don't know what node type it would be
								} else {
									Element editorElement = (Element) ((List) editorElements.get(xmlMapping)).get(0);
									viewerNodeType = editorElement.getNodeName();
									
									if (viewerFieldTypeMappings.containsKey(viewerNodeType)) {
										viewerNodeType = (String) viewerFieldTypeMappings.get(viewerNodeType);
									}
								}
								
								// duplicate_fields counts mappings, while duplicates counts
								// removed copies. A mapping found three times adds 1 to the first
								// and 2 to the second.
								++duplicate_fields;
								
								Element goodViewerElement = null;
								
								for (int z=0; z<list.size(); ++z) {
									Element el = (Element) list.get(z);
									Element parent = (Element) el.getParentNode();
									if (parent == null || parent.getAttribute("name") == null) {
										throw new VerifyAssetTypeException(
													"Parent node is null.  Something is not right on: " + el.getNodeName() +
													" / " + el.getAttribute("display-name"));
									}
									String viewerGroupName = parent.getNodeName().equals("not-displayed") ? "hidden elements" :
										"'" + ((Element) el.getParentNode()).getAttribute("name") + "'";

									if (goodViewerElement == null) {
										// good instance we're going to keep
										log("        " + el.getNodeName() + " '" + el.getAttribute("display-name") + "' in "
												+ viewerGroupName + " (viewer tab) will be kept in the viewer");
										
										goodViewerElement = el;
									} else {
										++duplicates;
										log("        " + el.getNodeName() + " '" + el.getAttribute("display-name") + "' in "
												+ viewerGroupName + " (viewer tab) is a duplicate and will be removed from viewer");
										el.getParentNode().removeChild(el);
									}
								}
								
								aok = false;
								needToSaveViewer = true;
								
								// The surviving copy becomes the only list entry, so the missing
								// pass below sees the mapping as present.
								list.clear();
								list.add(goodViewerElement);
								
								// if there are no elements left in the slot in the viewer, blow it away
								// for removal from the hashmap for next stage of processing.
								if (list.size() == 0) {
									viewerElements.remove(xmlMapping);
								}
							}
						}
						
						// Do an elementwise comparison with the editor and viewer lists.
						// If there's an element in the editor that has no matching element
						// by xml-mapping in the viewer, add it to the "Not Displayed" section
						// of the viewer to restore it.  If it is in the viewer, don't do
						// anything.
						xmlEditorKeys = editorElements.keySet().iterator();
						// Example: if the viewer lacks the element mapped to the asset root, the
						// editor's name field is mapped to it and recreated. restored is then
						// registered under that key, so version and description find it and are
						// not recreated again.
						while (xmlEditorKeys.hasNext()) {
							String xmlMapping = (String) xmlEditorKeys.next();
							String editorMapping = xmlMapping;
							// editorMapping keeps the original key so the editor element can still
							// be looked up after xmlMapping has been redirected.
							if (viewerSpecialCaseMappings.containsKey(xmlMapping)) {
								xmlMapping = (String) viewerSpecialCaseMappings.get(xmlMapping);
							}
							
							if ((xmlMapping != null) && !viewerElements.containsKey(xmlMapping)) {
								List list = (List) editorElements.get(editorMapping);
								Element editorElement = (Element)list.get(0);
								
								String nodeName = editorElement.getNodeName();
								String displayName = editorElement.getAttribute("display-name");
								
								// a missing File Information multiple-structure is not recreated in the viewer
								if (xmlMapping.equals("/cmee/assets/asset/mandatory-data/file-informations") && nodeName.equals("multiple-structure")) {
									continue;
								}
								
								log("    Viewer Element for " + nodeName + " '" + displayName + "' (" + xmlMapping + ") is missing and will be recreated");
								
								Element newViewerNode = buildNewViewerNodeFromEditorNode(viewerDoc, editorElement, xmlMapping);
								
								if (newViewerNode != null) {
									// Recreated fields always go into the top-level hidden
									// section, so restoring a field never changes what the viewer
									// displays.
									viewerNotDisplayed.appendChild(newViewerNode);
									// One viewer element stands for name, version and description.
									List restored = new ArrayList();
									restored.add(newViewerNode);
									viewerElements.put(xmlMapping, restored);
									needToSaveViewer = true;
								}

								missing++;
								aok = false;
							}
						}
						
						//  here we're going to write back the changes to the database
						if (needToSaveViewer) {
							changesNeeded = true;
							if (!saveChanges) {
								log("... needs saving - please re-run this utility with the command line parameter COMMIT");
							} else {
								String newViewerXml = formatForSaving(viewerDoc);
								log("... needs saving ...");
								
								boolean res = false;
								
								try {
									// The whole serialized viewer document replaces the viewerxml
									// column of the row whose assettypeid matches. A failure is
									// logged and rethrown as the local exception, so only this
									// type is counted as failed.
									res = connection.getNativeConnection().saveBlob("assettypeviewerxmls", "assettypeid", lLongID, "viewerxml", newViewerXml);
								} catch (Exception e) {
									log(e);
									throw new VerifyAssetTypeException("Trouble saving blob");
								}
								
								log("... save complete: res=" + res);
							}
						} else {
							// aok is also cleared by editor-only duplicates, which do not trigger
							// a save, so such a type prints neither this line nor a save message.
							if (aok) {
								log("... no updates necessary.");
							}
						}
						// Editor duplicates and missing mandatory fields are not in these
						// counters, so a type can print GOOD after logging them. Example: 1
						// missing and 2 duplicates in 1 field gives "1 field(s) missing, 2
						// duplicate(s) (in 1 field(s)), 0 field(s) extra, 0 field(s) with invalid
						// types".
						log(name + " - " +
								(((missing + duplicates + extra + invalid_type) == 0) ? "GOOD" :
								(missing + " field(s) missing, " + duplicates + " duplicate(s) (in " + duplicate_fields +
									" field(s)), " + extra + " field(s) extra, " + invalid_type + " field(s) with invalid types")));
						
					} catch (VerifyAssetTypeException lVATEx) {
						// The three handlers differ only in the heading line. Each logs the trace,
						// adds a separator and counts one error, then processing continues with
						// the next type.
						log("... an error occurred updating the asset type:");
						log(lVATEx);
						log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
						errorsOccurred++;
					} catch (SAXException lSEx) {
						log("... an error occurred parsing asset type:");
						log(lSEx);
						log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
						errorsOccurred++;
					} catch (Exception lEx) {
						log("... an error occurred updating the asset type:");
						log(lEx);
						log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
						errorsOccurred++;
					}
					
					log();
			  } catch (IOException lIOEx) {
					// Handles an IOException thrown in the loading part of the per-type block,
					// outside the inner parse-and-repair try.
					log("... an error occurred loading asset type:");
					log(lIOEx);
					log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
					errorsOccurred++;
			  }
			}
			
			// The final banner reflects whether any type needed changes, not whether a save
			// actually succeeded.
			if (changesNeeded) {
				if (!saveChanges) {
					log("*** CHANGES NEED TO TAKE PLACE.  PLEASE RE-RUN WITH THE COMMAND LINE PARAMETER 'COMMIT' AFTER VERIFYING CHANGES LISTED ABOVE ***");
				} else {
					log("*** FINISHED - CHANGES COMPLETED ***");
				}
			} else {
				log("*** FINISHED - NO CHANGES WERE NECESSARY ***");
			}
			
			if (errorsOccurred > 0) {
				log("!!! " + errorsOccurred + " ERRORS OCCURRED -- PLEASE EXAMINE LOG FILE !!!");
			}
			
			// Reached only when the per-type loop finished without an escaping exception.
			connection.getNativeConnection().commit();
			
		} catch (SQLException lSQEx) {
			log("An error occurred loading the asset type list:");
			log(lSQEx);
			log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			errorsOccurred++;
		} finally {
			// Cursor and connection are released in the finally block whether or not the run
			// succeeded. The cursor is closed before its connection.
			if (cursor != null) cursor.cleanup();
			if (connection != null) connection.cleanup();
		}
	}
	
	/**
	 * Builds a new element in parentDoc for the viewer, using the viewer type for the editor type
	 * from viewerFieldTypeMappings and copying the display name. It stamps the xml-mapping it is
	 * given rather than the editor's own, so a redirected header field gets the asset root
	 * mapping.
	 */
	private Element buildNewViewerNodeFromEditorNode(Document parentDoc, Element editorNode, String xmlMapping) {
		String displayName = editorNode.getAttribute("display-name");
		String nodeName = editorNode.getNodeName();
		
		String newNodeName = nodeName;
		if (viewerFieldTypeMappings.containsKey(nodeName)) {
			newNodeName = (String) viewerFieldTypeMappings.get(nodeName);
		} 
		
		Element newViewerNode = parentDoc.createElement(newNodeName);
		newViewerNode.setAttribute("display-name", displayName);
		newViewerNode.setAttribute("xml-mapping", xmlMapping);             
		
		// Branches test the editor type name, not the mapped one, so a "multiple-value-list"
		// becomes a "multiple-value" node but still searches for "multiple-value-list-item"
		// children.
		if (nodeName.equals("plugin")) {
			newViewerNode.setAttribute("classname", editorNode.getAttribute("classname"));
		} else if (nodeName.equals("multiple-value") || nodeName.equals("multiple-value-list")) {
			//  get the first element of the item list and show it as a single value
			String itemName = nodeName.equals("multiple-value") ? "multiple-value-item" : "multiple-value-list-item";
			// Only the first item is turned into a single-value child. An editor list with no
			// items makes item(0) null and the next call throw.
			NodeList multipleValueItemList = editorNode.getElementsByTagName(itemName);
			Element multipleValueItem = (Element) multipleValueItemList.item(0);
			
			Element newViewerSubNode = parentDoc.createElement("single-value");
			newViewerSubNode.setAttribute("display-name", multipleValueItem.getAttribute("display-name"));
			newViewerSubNode.setAttribute("xml-mapping", multipleValueItem.getAttribute("xml-mapping"));
			
			newViewerNode.appendChild(newViewerSubNode);
		} else if (nodeName.equals("multiple-structure") || nodeName.equals("multiple-structure-item")) {
			//   multiple structure -- for each of its children, call this routine recursively
			NodeList kids = editorNode.getChildNodes();
			// Each element child is converted recursively with its own xml-mapping, so nested
			// structures and their items are rebuilt to any depth.
			for (int k = 0; k < kids.getLength(); ++k) {
				if (kids.item(k).getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) kids.item(k);
					newViewerNode.appendChild(buildNewViewerNodeFromEditorNode(parentDoc, childElement,
									childElement.getAttribute("xml-mapping")));
				}
			}
			
			// Only the top structure gets an empty hidden section. Structure items do not, since
			// the recursion would otherwise add one per item.
			if (nodeName.equals("multiple-structure")) {
				// not going to recurse on the not displayed element!
				// add it now
				newViewerNode.appendChild(parentDoc.createElement("not-displayed"));
			}
		}
	
		return newViewerNode;
	}

	/**
	 * Serializes only the document's first child, which is cast to Element. Output uses two-space
	 * indentation, CRLF line ends and no XML declaration.
	 */
	String formatForSaving(Document doc) throws IOException {
		String xml = "";
		Node node = doc.getFirstChild();
		
		OutputFormat format = new OutputFormat(doc);
		format.setIndent(2);
		format.setIndenting(true);
		format.setLineSeparator("\r\n");
		format.setOmitXMLDeclaration(true);
		// A line width of 0 turns off line wrapping, so long attribute values stay on one line.
		format.setLineWidth(0);
		format.setPreserveSpace(true);
		
		StringWriter out = new StringWriter();
		XMLSerializer serializer = new XMLSerializer(out, format);
		serializer.serialize((Element) node);
		xml = out.toString();
		out.close();
		
		return xml;
	}
	
	/**
	 * Only the first argument is read. Any spelling of "commit" regardless of case enables saving,
	 * and every other value, or no argument, gives a dry run.
	 */
	public static void main(String[] args) {
		
		boolean saveChanges = false;
		
		if ((args.length >= 1) && args[0].equalsIgnoreCase("commit")) {
			saveChanges = true;
		}
		
		VerifyAssetTypes me = new VerifyAssetTypes();
		me.log("Changes will" + (saveChanges?"":" NOT") + " be saved to the database." + 
			(saveChanges?"":"  To perform changes, re-run passing \"commit\" along the command line."));
		me.log();
		me.validate(saveChanges);
	}
	
	/**
	 * An inner (non-static) class, so it can only be created from an instance of the outer class.
	 * validate throws it for save failures and broken parent links, and the per-type handler
	 * catches it.
	 */
	class VerifyAssetTypeException extends Exception {
		public VerifyAssetTypeException(String message) {
			super(message);
		}
	}
}
