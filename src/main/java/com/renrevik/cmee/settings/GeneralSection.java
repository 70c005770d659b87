/*
 * Declares the key strings for the general settings section and builds, once at class
 * initialization, a static table of descriptors that pairs each key with a label, a help text, a
 * group name, a value type and a preset value. Static fields are initialized in textual order, so
 * the helper values the table reads (the help link and the delimiter choices) are declared above
 * it. Each constructed GeneralSection hands that same shared array to the inherited
 * SettingsSection setters, together with the section name and the property file name.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.enterprise.settings.EncodingValidator;
import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;
import com.renrevik.registry.resources.ProductBranding;
import com.renrevik.util.formatter.DefaultDateFormatProvider;

/**
 * The general settings section, which holds a wide variety of settings.
 *
 */
public class GeneralSection extends SettingsSection
{
    /**
     * Used only as the preset value of the HELP_URL descriptor; it sits above mDescriptors so it
     * is assigned before the table reads it, unless the concatenation is a compile-time constant,
     * in which case order would not matter.
     */
    private static final String  DEFAULT_HELP_LINK                         = ProductVersionConstants.HELP_URL_PREFIX + ProductVersionConstants.HELP_URL_PAGE;

    /**
     * Its descriptor (GUI group, CHAR) takes its preset from
     * DefaultDateFormatProvider.SHORT_DATE_FORMAT, so the shown fallback follows that provider
     * rather than a literal here.
     */
    public static final String   DEFAULT_DATE_FORMAT_SHORT                     = "cmee.server.date.format.short.default";
    /**
     * The GUI CHAR descriptor presets this from DefaultDateFormatProvider.LONG_DATE_FORMAT; its
     * help text gives "dd-MM-yyyy HH:mm:ss Z" as a sample pattern that adds time and zone to the
     * short form.
     */
    public static final String   DEFAULT_DATE_FORMAT_LONG                     = "cmee.server.date.format.long.default";
	/**
	 * GUI group BOOLEAN entry with preset "true", so system-supplied relationships are shown
	 * unless an administrator turns it off.
	 */
	public static final String   SYSTEM_SUPPLIED_RELATIONSHIPS_VISIBLE         = "cmee.show-system-supplied-relationships";
    /**
     * Unlike the other keys this one ends with a period; its descriptor is the single CHAR_ARRAY
     * entry in the table (UseDownload group, preset "", last argument false).
     */
    public static final String   ASSET_EXTRACTION_CUSTOM_FIELD_PREFIX          = "cmee.extraction.exported-custom-field.";
    /**
     * GUI NUMBER entry with preset "0"; per its help text, longer list-pane field values are cut
     * to this size with the full text kept for a tooltip.
     */
    public static final String   ASSET_FIELD_TRUNCATION                        = "cmee.asset.listpane.maxsize";
    /**
     * Its descriptor is the one entry in the table given a validator (an EncodingValidator), with
     * preset "UTF-8" in the rpGeneral group, so entered values pass through that check.
     */
    public static final String   DEFAULT_ENCODING                               = "cmee.server.defaultencoding";
    /**
     * First entry of the descriptor table, rpGeneral group, CHAR type with an empty preset.
     */
    public static final String   COMPANY_NAME                                  = "cmee.server.companyname";
    /**
     * ServerSettings CHAR entry with empty preset; URLPATH_IMAGES is described as needing to be
     * its "images" subdirectory, so the two must be changed together.
     */
    public static final String   URLPATH_RESOURCES                             = "cmee.server.paths.resource";
    /**
     * ServerSettings CHAR entry; per its help text this path must be the 'images' subdirectory of
     * the value stored under URLPATH_RESOURCES.
     */
    public static final String   URLPATH_IMAGES                                = "cmee.server.paths.image";
    /**
     * ServerSettings CHAR entry whose help text rules out an SSL-enabled service for this path
     * because of Java Web Start compatibility.
     */
    public static final String   URLPATH_JNLP                                  = "cmee.server.paths.jnlp-tool";
    /**
     * ServerSettings CHAR entry with empty preset; the URLPATH_ASSET_DETAIL preset begins with
     * this key's own text.
     */
    public static final String   URLPATH_JSP                                   = "cmee.server.paths.jsp";
    /**
     * ServerSettings CHAR entry with an empty preset, grouped with the other server path keys.
     */
    public static final String   URLPATH_SERVLET                               = "cmee.server.paths.servlet";
    /**
     * Its preset "cmee.server.paths.jsp/cmee/index.jsp" starts with the literal text of
     * URLPATH_JSP followed by a page path, so renaming that key would leave this preset out of
     * step.
     */
    public static final String   URLPATH_ASSET_DETAIL                          = "cmee.assettab.asset-detail-page";
    /**
     * GUI BOOLEAN entry with preset "false", so detail screens start in the non-tabbed view.
     */
    public static final String   FRAMEWORK_SHOW_AS_TABS                        = "cmee.framework.show-as-tabs";
    /**
     * Labelled "Homepage" in the rpGeneral group, CHAR type, empty preset; it sits next to the
     * HOMEPAGE_SELECTION_ENABLED entry in the table.
     */
    public static final String   ASSETTAB_URL                                  = "cmee.enterprisetab.homepage";
    /**
     * SMTP group CHAR entry whose preset is the host name "mail" rather than an empty string,
     * unlike the other CHAR entries in that group.
     */
    public static final String   SMTP_SERVER                                   = "cmee.server.smtp";
    /**
     * Although named for a marketplace, its descriptor presents it as "Custom Link 1" in the
     * CustomLinks group, BOOLEAN with preset "false".
     */
    public static final String   MARKETPLACE_VISIBLE                           = "cmee.tool.show-marketplace";
    /**
     * CHAR URL for Custom Link 1; it shares its preset URL with RESOURCES_URL, so both links point
     * at the same page until changed.
     */
    public static final String   MARKETPLACE_URL                               = "cmee.tool.marketplace.url";
    /**
     * CHAR label for Custom Link 1, preset "Custom 1", shown in the CustomLinks group.
     */
    public static final String   MARKETPLACE_LABEL                             = "cmee.tool.marketplace.label";
    /**
     * Target frame name for Custom Link 1, preset "custom1"; RESOURCES_TARGET presets "custom2",
     * so by default the two links open in different frames.
     */
    public static final String   MARKETPLACE_TARGET                            = "cmee.tool.marketplace.target";
    /**
     * rpGeneral BOOLEAN with preset "false"; per its help text it turns on per-role or
     * per-department homepages.
     */
    public static final String   HOMEPAGE_SELECTION_ENABLED                    = "cmee.enterprisetab.homepageselection.enabled";
    /**
     * Presented as "Custom Link 2" in CustomLinks, BOOLEAN with preset "false"; this key is
     * separate from URLPATH_RESOURCES despite the similar name.
     */
    public static final String   RESOURCES_VISIBLE                             = "cmee.tool.show-resource";
    /**
     * CHAR URL for Custom Link 2, preset the same page as MARKETPLACE_URL.
     */
    public static final String   RESOURCES_URL                                 = "cmee.tool.resource.url";
    /**
     * CHAR label for Custom Link 2 with preset "Custom 2".
     */
    public static final String   RESOURCES_LABEL                               = "cmee.tool.resource.label";
    /**
     * Target frame for Custom Link 2, preset "custom2".
     */
    public static final String   RESOURCES_TARGET                              = "cmee.tool.resource.target";
    /**
     * CustomLinks CHAR entry whose preset is DEFAULT_HELP_LINK, built from the
     * ProductVersionConstants prefix and page.
     */
    public static final String   HELP_URL                                      = "cmee.tool.help.url";
    /**
     * UploadRepositories CHAR entry with empty preset; per its help text a blank value disables
     * file uploads during submission but not linking to files.
     */
    public static final String   UPLOAD_SERVER_PATH                            = "cmee.server.paths.upload";
    /**
     * UploadRepositories CHAR entry with empty preset, described as a path (often UNC) reaching
     * the same directory as UPLOAD_SERVER_PATH.
     */
    public static final String   UPLOAD_REGISTRAR_BROWSE_PATH                  = "cmee.server.paths.upload-registrar";
    /**
     * Described by a RepositoryHostSettingsDescriptor rather than a plain SettingsDescriptor, with
     * a shorter argument list and the UploadRepositories group.
     */
    public static final String   UPLOAD_REPOSITORY_NAME                        = "cmee.server.paths.upload-repository";
    /**
     * XMLTrans CHAR entry with empty preset and last argument false; per its help text a blank
     * value stops automatic XML translation.
     */
    public static final String   XSL_SERVER_PATH                               = "cmee.server.paths.xsl";
    /**
     * XMLTrans entry built with RepositoryHostSettingsDescriptor, last argument false, matching
     * XSL_SERVER_PATH and XML_TRANSFORM in that group.
     */
    public static final String   XSL_REPOSITORY_NAME                           = "cmee.server.paths.xsl-repository";
    /**
     * Described by a CategorizationSettingsDescriptor in the GUI group, taking "100" where plain
     * descriptors take a group and type.
     */
    public static final String   DEFAULT_CATEGORIZATION                        = "cmee.assettab.default-categorization";
    /**
     * GUI BOOLEAN with preset "true", so the browse tree is shown by default.
     */
    public static final String   ASSET_BROWSE_TREE_VISIBLE                     = "cmee.assettab.browse.visible";
    /**
     * GUI BOOLEAN with preset "false".
     */
    public static final String   DEFAULT_CATEGORIZATION_SHOW_ASSETTYPE         = "cmee.assettab.default-categorization-show-assettype";
    /**
     * Features NUMBER with preset "3", the count of leaderboard positions shown in the Affinity
     * box.
     */
    public static final String   AFFINITY_THRESHOLD                            = "cmee.assettab.affinity.threshold";
    /**
     * Features NUMBER whose preset "-1" is the only negative preset in the table.
     */
    public static final String   AFFINITY_MINIMUM                              = "cmee.assettab.affinity.minimum";
    /**
     * Notification group BOOLEAN entry for emailing the notification address of used assets.
     */
    public static final String   EXTRACTION_NOTIFY_MAINTAINER                  = "cmee.extraction.notify-maintainer";
    /**
     * Notification CHAR entry with empty preset; per its help text it is the fallback recipient
     * when an asset has no notification address.
     */
    public static final String   EXTRACTION_DEFAULT_MAINTAINER_EMAIL           = "cmee.extraction.default.maintainer.email";
    /**
     * The single SELECT entry in the table; its choices come from lEmailDelimiter and its preset
     * ";" is the first of those choices.
     */
    public static final String   EMAIL_DELIMITER                               = "cmee.email.delimiter";
    /**
     * Notification CHAR entry with empty preset, the address EMAIL_REGISTRAR_ENABLE refers to.
     */
    public static final String   EMAIL_REGISTRAR                               = "cmee.registrar.email";
    /**
     * Notification BOOLEAN with preset "true"; per its help text notifications fall back to the
     * registrar address when an asset has no notification address.
     */
    public static final String   EMAIL_REGISTRAR_ENABLE                        = "cmee.registrar.email.enable";
    /**
     * Notification CHAR entry with empty preset, the recipient NEW_UNAPPROVED_USERS_NOTIFY refers
     * to.
     */
    public static final String   EMAIL_SECURITY_ADMIN                          = "cmee.security-admin.email";
    /**
     * SMTP BOOLEAN with preset "false" that switches distribution lists on.
     */
    public static final String   EMAIL_ALLOW_CC                                = "cmee.email.cc";
    /**
     * SMTP BOOLEAN with preset "true"; its help text ties it to distribution lists, which
     * EMAIL_ALLOW_CC leaves off by default.
     */
    public static final String   EMAIL_ALLOW_NON_USER_CC                       = "cmee.email.nonuser.cc";
    /**
     * Notification BOOLEAN with preset "true" governing the usage reminder emails timed by the two
     * delay keys below.
     */
    public static final String   EXTRACTION_NOTIFICATION_ENABLE                = "cmee.extraction.notification.enabled";
    /**
     * Notification NUMBER in days, preset "7"; with the subsequent delay of "14", the help texts
     * give a first reminder 7 days after download and the next 14 days after that, day 21.
     */
    public static final String   EXTRACTION_INITIAL_DELAY                      = "cmee.extraction.initial.delay";
    /**
     * Notification NUMBER in days, preset "14", counted from the initial reminder rather than from
     * the download.
     */
    public static final String   EXTRACTION_SUBSEQUENT_DELAY                   = "cmee.extraction.subsequent.delay";
    /**
     * The one entry in the eaGeneral group, BOOLEAN with preset "true".
     */
    public static final String   NEW_UNAPPROVED_USERS_NOTIFY                   = "cmee.new.unapproved.users.notify";
    /**
     * Features BOOLEAN with preset "true".
     */
    public static final String   CONSUMER_SURVEY_ENABLED                       = "cmee.extraction.consumer-survey.enable";
    /**
     * GUI BOOLEAN entry for keeping the selected Asset Editor tab while moving between assets.
     */
    public static final String   REGISTRARTOOL_STICKY_QUEUES                   = "cmee.registrar.stickyqueues";
    
    /**
     * Caching BOOLEAN with preset "true" and last argument false, like the other per-entity cache
     * keys.
     */
    public static final String   CACHE_ASSETS                                  = "cmee.server.cache.assets";
    /**
     * Caching BOOLEAN for types, preset "true", last argument false.
     */
    public static final String   CACHE_ASSETTYPES                              = "cmee.server.cache.assettypes";
    /**
     * Listed first among the Caching entries in the table, described as switching server-side
     * caching as a whole; preset "true".
     */
    public static final String   CACHE_SYSTEMWIDE                              = "cmee.server.cache.systemwide";
    /**
     * Caching BOOLEAN for categorizations, preset "true".
     */
    public static final String   CACHE_CATEGORIZATIONS                         = "cmee.server.cache.categorizations";
    /**
     * Caching BOOLEAN for categorization types, preset "true".
     */
    public static final String   CACHE_CATEGORIZATIONTYPES                     = "cmee.server.cache.categorizationtypes";
    /**
     * Caching BOOLEAN for contacts, preset "true".
     */
    public static final String   CACHE_CONTACTS                                = "cmee.server.cache.contacts";
    /**
     * Caching BOOLEAN for indexes, preset "true".
     */
    public static final String   CACHE_INDEXES                                 = "cmee.server.cache.indexes";
    /**
     * Caching BOOLEAN for projects, preset "true".
     */
    public static final String   CACHE_PROJECTS                                = "cmee.server.cache.projects";
    public static final String   CACHE_VENDORS                                 = "cmee.server.cache.vendors";
    /**
     * Caching BOOLEAN for repositories, preset "true", last argument false.
     */
    public static final String   CACHE_REPOSITORIES                            = "cmee.server.cache.repositories";
    /**
     * Caching BOOLEAN for repository types, preset "true", last argument false.
     */
    public static final String   CACHE_REPOSITORY_TYPES                        = "cmee.server.cache.repository-types";
    /**
     * AIP group BOOLEAN with preset "true" and last argument false, while
     * ASSET_IN_PROGRESS_VISIBLE has true there.
     */
    public static final String   ASSET_IN_PROGRESS                             = "cmee.asset.in-progress";
    /**
     * AIP BOOLEAN with preset "true" covering visibility outside the Asset Editor.
     */
    public static final String   ASSET_IN_PROGRESS_VISIBLE                     = "cmee.asset.in-progress.visible";
    /**
     * Uses a different key prefix from its neighbours; described by an
     * InitialStateSettingsDescriptor with "10" and the GUI group, last argument false.
     */
    public static final String   OER_NEW_ASSET_INITIAL_STATE                   = "oer.newasset.initial.state";
    public static final String   ASSET_IN_PROGRESS_OPENAPI_VISIBLE             = "cmee.asset.in-progress.openapi.visible";
    /**
     * Audit CHAR entry with empty preset naming the file written on each asset save.
     */
    public static final String   ASSET_SAVE_EXPORT_FILENAME                    = "cmee.asset.logging.filename";
    /**
     * Audit BOOLEAN with preset "false"; per its help text, when true a failed write to the export
     * file aborts the save.
     */
    public static final String   ASSET_SAVE_EXPORT_FAILONERROR                 = "cmee.asset.logging.failonerror";
    /**
     * UseDownload CHAR entry with empty preset for the file holding custom usage fields from the
     * download pane.
     */
    public static final String   ASSET_EXTRACTION_CUSTOM_EXPORT_FILENAME       = "cmee.extraction.export.filename";
    /**
     * Search BOOLEAN with preset "true" adding indexed fields to general searches.
     */
    public static final String   ASSET_SEARCH_GENERAL_INCLUDE_INDEXEDFIELDS    = "cmee.search.general.include.indexedfields";
    /**
     * Search BOOLEAN with preset "true" adding categorizations to general searches.
     */
    public static final String   ASSET_SEARCH_GENERAL_INCLUDE_CATEGORIZATIONS  = "cmee.search.general.include.categorizations";
    public static final String   ASSET_SEARCH_ADV_CATEGORIZATIONS_CHECKED      = "cmee.search.advanced.categorizations.checked";
    /**
     * Search BOOLEAN with preset "false", so categorizations in More Search Options start
     * collapsed.
     */
    public static final String   ASSET_SEARCH_ADV_CATEGORIZATIONS_VISIBLE      = "cmee.search.advanced.categorizations.visible";
    /**
     * Search NUMBER with preset "100"; per its help text 0 removes the cap, so 0 returns every
     * match and 100 stops at 100.
     */
    public static final String   ASSET_SEARCH_MAXRESULTS                       = "cmee.search.assets.maxresults";
    /**
     * Search BOOLEAN with preset "true"; per its help text a keyword such as a field name followed
     * by ':' limits the search to that field.
     */
    public static final String   ASSET_SEARCH_SPECIFIC_FIELD                   = "cmee.search.specific.field";
    /**
     * Search BOOLEAN with preset "false", so blank searches run without a warning by default.
     */
    public static final String   ASSET_EMPTY_SEARCH_CONFIRM                    = "cmee.empty.search.confirm";
    /**
     * Features BOOLEAN with preset "true" for exporting assets to a spreadsheet file.
     */
    public static final String   ASSET_REGISTRY_EXPORT_EXCEL                   = "cmee.asset.registry.export.excel";
    /**
     * Search BOOLEAN with preset "true" for saving search criteria.
     */
    public static final String   ASSET_SAVE_SEARCHES                           = "cmee.asset.registry.saved.searches";
    /**
     * Uses a different key prefix from the cmee keys; GUI BOOLEAN with preset "false".
     */
    public static final String   GUI_HIDE_INACTIVE_ASSET_TYPES                 = "oracle.gui.assettype.hide.inactive";
    
    /**
     * Policies BOOLEAN with preset "true".
     */
    public static final String   COMPLIANCETEMPLATE_ENABLE                    = "cmee.compliance-template.enable";
    /**
     * Policies BOOLEAN with preset "false", so policy management starts off while compliance
     * templates start on.
     */
    public static final String   ASSET_POLICY_ENABLE                           = "cmee.asset-policy.enable";
    /**
     * Policies BOOLEAN with preset "true" collapsing assertions in asset detail.
     */
    public static final String   ASSET_POLICY_COLLAPSE_ASSERTIONS              = "cmee.asset-policy.collapse.assertions";
    /**
     * Built with a RelationshipTypeSettingsDescriptor that takes "AppliedPolicies"; its help text
     * requires a Two-Way, Order Matters relationship type.
     */
    public static final String   ASSET_POLICY_RELATIONSHIP                     = "cmee.asset-policy.relationship";
    /**
     * Features BOOLEAN with preset "true".
     */
    public static final String   TYPEMANAGER_ENABLED                           = "cmee.typemanager.enabled";
    /**
     * Projects BOOLEAN with preset "true", first of the Projects group entries.
     */
    public static final String   PROJECTS_ENABLED                              = "cmee.projects.enabled";
    /**
     * Reports BOOLEAN with preset "true", first of the report server keys.
     */
    public static final String   REPORTS_ENABLED							   = "cmee.reports.enabled";
    /**
     * Reports CHAR with empty preset for the report server link.
     */
    public static final String   REPORT_SERVER_URL							   = "oracle.reports.server.url";
    /**
     * Reports CHAR with empty preset for the Web Service endpoint used to authenticate against the
     * report server.
     */
    public static final String   REPORT_SERVER_ENDPOINT_URL					   = "oracle.reports.server.endpoint.url"; 
    /**
     * Reports CHAR with empty preset, paired with REPORT_SERVER_PASSWORD.
     */
    public static final String   REPORT_SERVER_USERNAME					   	   = "oracle.reports.server.username";
    /**
     * The single PASSWORD-typed entry in the table, Reports group, empty preset.
     */
    public static final String   REPORT_SERVER_PASSWORD					   	   = "oracle.reports.server.password";
    /**
     * Search BOOLEAN with preset "true".
     */
    public static final String   LOG_SEARCHES                                  = "cmee.log.searches";
    /**
     * Search BOOLEAN with preset "false"; per its help text it extends logging to all search
     * criteria.
     */
    public static final String   LOG_COMPLETE_SEARCHES                         = "cmee.log.complete.searches";
    /**
     * Projects CHAR with empty preset; per its help text it is joined with the user name to name a
     * user-defined project.
     */
    public static final String   PROJECTS_USERPROJECT_PREFIX                   = "cmee.extraction.user-projects.prefix";
    /**
     * Projects BOOLEAN with preset "false" for user-defined projects.
     */
    public static final String   PROJECTS_USERPROJECT_ENABLE                   = "cmee.extraction.user-projects.enable";
    /**
     * Projects BOOLEAN with preset "true" for capturing producing projects.
     */
    public static final String   PROJECTS_PRODUCING_ENABLE                     = "cmee.project.producing.enabled";
    /**
     * Labelled "Navigator & Project Hierarchy" in the Projects group, BOOLEAN with preset "true".
     */
    public static final String   PROJECTS_ADVANCED_ENABLE                      = "cmee.projecttool.advanced";
    /**
     * Projects BOOLEAN with preset "true" for assigning categorizations to projects.
     */
    public static final String   PROJECTS_CATEGORIZATIONS_ENABLE               = "cmee.projecttool.categorizations";
    /**
     * Projects BOOLEAN with preset "true" for reported asset value metrics.
     */
    public static final String   PROJECTS_ASSETVALUE_ENABLE                    = "cmee.projecttool.assetvalue.enabled";
    /**
     * Its key text names usage detection; the descriptor sits in the SFID group, BOOLEAN with
     * preset "true".
     */
    public static final String   HASH_MANAGEMENT_ENABLE                        = "cmee.usagedetection.enable";
    /**
     * SFID BOOLEAN with preset "true" for collecting unregistered SFIDs.
     */
    public static final String   SFID_HARVESTING_ENABLE                        = "cmee.sfid.harvesting.enable";
    /**
     * SMTP BOOLEAN with preset "true"; per its help text it sends a monthly diagnostic email.
     */
    public static final String   SMTP_SENDDIAG                                 = "cmee.server.smtp.senddiag";
    /**
     * SMTP BOOLEAN with preset "false"; its help text is built with ProductBranding.getString
     * during class initialization, so a failure in that lookup would fail loading GeneralSection
     * itself.
     */
    public static final String   SMTP_SENDWITHCRON							   = "cmee.server.smtp.send-with-cron";
    /**
     * SMTP NUMBER in minutes with preset "60", the gap between automatic email sends.
     */
    public static final String   SMTP_SENDINTERVAL                             = "cmee.server.smtp.send-interval";
    /**
     * SMTP BOOLEAN with preset "false" for HTML-format email.
     */
    public static final String   SMTP_SEND_FORMATHTML                          = "cmee.server.smtp.send.format-html";
    /**
     * SMTP BOOLEAN with preset "false" for adding a Reply-To header equal to the From address.
     */
    public static final String   SMTP_SEND_REPLYTO                             = "cmee.server.smtp.send.replyto-required";
    /**
     * GUI BOOLEAN with preset "false" for opening table elements in their own window.
     */
    public static final String   ASSETTAB_MULTIPLEGROUPELEMENT_FORCE_ZOOM      = "cmee.assettab.multiplegroupelement.force-zoom";
    /**
     * GUI NUMBER counted in rows with preset "0"; for example a value of 20 would repeat the
     * header every 20 rows.
     */
    public static final String   ASSETTAB_MULTIPLEGROUPELEMENT_SHOW_HEADER_INTERVAL = "cmee.assettab.multiplegroupelement.show-header-interval";
    /**
     * GUI BOOLEAN with preset "false"; when true, related assets are shown only after zooming.
     */
    public static final String   ASSETTAB_COLLAPSE_RELATED_ASSETS              = "cmee.assettab.relationships.collapse";
    /**
     * UseDownload BOOLEAN with preset "true" and last argument false; EXTRACTION_FRAME_DOWNLOAD
     * depends on it per its help text.
     */
    public static final String   EXTRACTION_REDIRECT_ON_DOWNLOAD              = "cmee.extraction.redirect-on-download";
    /**
     * UseDownload BOOLEAN with preset "false"; its help text requires Redirect on Download to be
     * on as well.
     */
    public static final String   EXTRACTION_FRAME_DOWNLOAD                     = "cmee.extraction.frame-download";
    /**
     * BOOLEAN with preset "false" in a group of its own, for attaching configuration specification
     * files.
     */
    public static final String   CONFIG_SPEC_ENABLE                            = "cmee.config-spec.enabled";
    /**
     * JWS NUMBER in megabytes with preset "0"; per its help text it should be twice the largest
     * upload, so a 200 MB file calls for 400.
     */
    public static final String   JWS_MAX_HEAP_SIZE                             = "cmee.jws.max-heap-size";
    /**
     * Despite the jws key prefix, its descriptor sits in the SSO group, BOOLEAN with preset
     * "false".
     */
    public static final String   JWS_PASS_ALL_COOKIES                          = "cmee.jws.pass-all-cookies";
    /**
     * SSO BOOLEAN with preset "false".
     */
    public static final String   JWS_SUPPRESS_AUTHORIZATION_HEADER             = "cmee.jws.suppress-authorization-header";
    /**
     * Caching BOOLEAN with preset "true", but with last argument true, unlike the per-entity cache
     * keys.
     */
    public static final String   ASSETS_PRELOAD_AT_STARTUP                     = "cmee.assets.preload.at-startup";
    /**
     * The key text spells "seperate"; correcting the spelling would change the key string itself.
     * Caching BOOLEAN with preset "true".
     */
    public static final String   ASSETS_PRELOAD_AS_SEPERATE_THREAD             = "cmee.assets.preload.as-seperate-thread";
    /**
     * PDF CHAR with empty preset, paired with PDF_ASSET_EXPORT_DESTINATION_URL.
     */
    public static final String   PDF_ASSET_EXPORT_DESTINATION                  = "cmee.asset.xml.paths.export-destination";
    /**
     * PDF CHAR with empty preset for the export destination URL.
     */
    public static final String   PDF_ASSET_EXPORT_DESTINATION_URL              = "cmee.asset.xml.paths.export-destination-url";
    /**
     * PDF CHAR with empty preset for the XSL directory.
     */
    public static final String   PDF_ASSET_TRANSFORM_DIRECTORY                 = "cmee.asset.xml.paths.xsl-source";
    /**
     * PDF CHAR with empty preset for where generated PDFs go.
     */
    public static final String   PDF_ASSET_PDF_DESTINATION                     = "cmee.asset.xml.paths.out-destination";
    /**
     * PDF CHAR with empty preset, the URL counterpart of PDF_ASSET_PDF_DESTINATION.
     */
    public static final String   PDF_ASSET_PDF_DESTINATION_URL                 = "cmee.asset.xml.paths.out-destination-url";
    /**
     * PDF CHAR with empty preset for the web application URL.
     */
    public static final String   PDF_ASSET_WEBAPP_URL                          = "cmee.asset.xml.paths.webapp-url";
    /**
     * PDF BOOLEAN with preset "true", listed first among the PDF entries in the table.
     */
    public static final String   PDF_CHOOSE_DEFAULT_XSLT                       = "cmee.asset.pdf.xslt.default";
    /**
     * rpGeneral BOOLEAN with preset "false"; per its help text it adds a uniqueness constraint
     * beyond the Name/Version pair.
     */
    public static final String   UNIQUE_ELEMENT_ENABLE                         = "cmee.unique-element.enable";
    /**
     * rpGeneral BOOLEAN with preset "false" making the unique element apply per type.
     */
    public static final String   UNIQUE_ELEMENT_PER_ASSETTYPE                  = "cmee.unique-element.per-assettype";
    /**
     * XMLTrans BOOLEAN with preset "false" and last argument false.
     */
    public static final String   XML_TRANSFORM                                 = "cmee.xml-transform.enabled";
    /**
     * rpGeneral BOOLEAN with preset "false" and last argument false.
     */
    public static final String   RAS_REPOSITORY                                = "cmee.ras.repository";
    /**
     * JWS BOOLEAN with preset "false" and last argument false.
     */
    public static final String   ASSETEDITOR_ALLOW_MANUAL_PROXY                = "cmee.asseteditor.allow-manual-proxy";
    /**
     * rpGeneral BOOLEAN with preset "false"; per its help text it stops the tree refreshing after
     * Accept, Submit or Register.
     */
    public static final String   ASSETEDITOR_DISABLE_AUTOREFRESH_TREE          = "cmee.asseteditor.disable-autorefresh-tree";
    /**
     * ServerSettings BOOLEAN with preset "false" and last argument false; per its help text it
     * skips the database schema version check.
     */
    public static final String   SKIP_DATABASE_VERSION_CHECK16                 = "cmee.database-check.skip.v16";
    /**
     * IntegrationMisc BOOLEAN with preset "false" and last argument false.
     */
    public static final String   RSS_ENABLE                                    = "cmee.rss.enabled";
    /**
     * IntegrationMisc BOOLEAN with preset "false" and last argument false.
     */
    public static final String   COMPONENT_CERTIFICATION_QC                    = "cmee.component-certification.quality-center";
    /**
     * UseDownload BOOLEAN with preset "false" and last argument false.
     */
    public static final String   EXTRACTION_DOWNLOAD_RETRIEVE_CONTENT          = "cmee.extraction.retrieve-content";
    /**
     * ServerSettings BOOLEAN with preset "false" and last argument false.
     */
    public static final String   FORCE_SUN_SSL_PROVIDER                        = "cmee.ssl.force-sun-provider";
    /**
     * Projects BOOLEAN with preset "false" selecting an alternative navigator applet.
     */
    public static final String   NAVIGATOR_SUPPORT_MSJDK                       = "cmee.navigator.force-msjdk-support";
    /**
     * Choices for the EMAIL_DELIMITER SELECT entry, read while mDescriptors is built, so it must
     * stay declared above the table; reassigning this field later does not change the array
     * reference the descriptor already holds.
     */
    protected static String[]    lEmailDelimiter                                 = {";", ","};    
    protected static String[]    lHTMLViewers                                    = {"JEditorPane", "ICEBrowser Bean"};
    /**
     * Search NUMBER with preset "0", the minimum characters for a user search by name.
     */
    public static final String   USER_MIN_TEXT_SEARCH                          = "cmee.users.min.text.search";
    /**
     * Built with a RejectionReasonSettingsDescriptor taking "40000", Features group, last argument
     * true.
     */
    public static final String   DEFAULT_USAGE_REJECTION_REASON                = "cmee.default.usage.rejection.reason";
    /**
     * Reports BOOLEAN with preset "false" and last argument false, while REPORTS_EXCEL_ENABLE has
     * "true" for both.
     */
    public static final String   REPORTS_PDF_ENABLE            				   = "cmee.reports.pdf.enable";
    /**
     * Reports BOOLEAN with preset "true" and last argument true.
     */
    public static final String   REPORTS_EXCEL_ENABLE         				   = "cmee.reports.excel.enable";
    /**
     * Search BOOLEAN with preset "false"; it is the last entry in the table.
     */
    public static final String   ASSEMBLY_MODEL_VISIBILITY		               = "cmee.assembly.model.visibility";
	/**
	 * Features group BOOLEAN with preset "true", although its entry sits among the
	 * UploadRepositories entries in the table.
	 */
	public static final String   SUBMISSION_FILE_REQUIRED_ENABLE			   = "cmee.submission.file.required.enable";
	/**
	 * Uses a different key prefix; GUI BOOLEAN with preset "false" and last argument false.
	 */
	public static final String   MULTI_TENANCY_ENABLED                         = "oracle.multi.tenancy.enabled";
	/**
	 * Built with an AVLSettingsDescriptor taking "0" in the GUI group, last argument false.
	 */
	public static final String   AVL_VERSION_SEARCH                            = "oracle.avl.version.search";

    /**
     * Built once when the class is initialized and shared by every GeneralSection instance. Plain
     * entries pass key, label, help text, an empty string, group, type name, a choices array or
     * null, a preset value (e.g. "60" for the send interval), a validator or null, and a trailing
     * boolean; the subclass entries take a shorter list. Because static initializers run in
     * textual order, fields it reads must be declared above it. The array is final but its slots
     * are not, so code outside this class could replace entries.
     */
    public static final SettingsDescriptor[] mDescriptors =
    {
        new SettingsDescriptor(COMPANY_NAME, "Company Name", "The name of your company.", "", "rpGeneral", "CHAR", null, "", null, true),

        new SettingsDescriptor(URLPATH_RESOURCES, "Web Resource Path", "The Web server path to the location where Web resources are stored.", "", "ServerSettings", "CHAR", null, "", null, true),
        new SettingsDescriptor(URLPATH_IMAGES, "Web Image Path", "The Web server path to the location where some product images are stored.  This must be the 'images' subdirectory of the Web Resource Path.", "", "ServerSettings", "CHAR", null, "", null, true),
        new SettingsDescriptor(URLPATH_JNLP, "Web JNLP Path", "The Web server path to the location where JNLP tool jars are stored.  This path cannot point to an SSL enabled service due to compatibility issues with Java Web Start.", "", "ServerSettings", "CHAR", null, "", null, true),
        new SettingsDescriptor(URLPATH_JSP, "WebApp JSP Path", "The application server path to the location where JSPs are stored.", "", "ServerSettings", "CHAR", null, "", null, true),
        new SettingsDescriptor(URLPATH_SERVLET, "WebApp Servlet Path", "The application server path to the location where product servlets are stored.", "", "ServerSettings", "CHAR", null, "", null, true),
        new SettingsDescriptor(URLPATH_ASSET_DETAIL, "Asset Detail Path", "The application server path used by integrations to load asset details.", "", "ServerSettings", "CHAR", null, "cmee.server.paths.jsp/cmee/index.jsp", null, true),

        new SettingsDescriptor(HOMEPAGE_SELECTION_ENABLED, "Enable Homepage Selection", "Enables the ability to assign a specific homepage based on user role or department assignment.", "", "rpGeneral", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(ASSETTAB_URL, "Homepage", "The URL displayed in the right frame as the home page.", "", "rpGeneral", "CHAR", null, "", null, true),

        new SettingsDescriptor(EMAIL_ALLOW_CC, "Allow Distribution List Email", "Allow users to create distribution lists so that the members of the list are automatically copied on certain email notifications that are sent as part of the asset registration process.", "", "SMTP", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(EMAIL_ALLOW_NON_USER_CC, "Allow External Emails in a Distribution List", "Allow users to provide external email addresses in their distribution lists for email notifications.", "", "SMTP", "BOOLEAN", null, "true", null, true),

        new SettingsDescriptor(SMTP_SERVER, "SMTP Server", "The IP address of the SMTP server used for auto-generated email messages.", "", "SMTP", "CHAR", null, "mail", null, true),
        new SettingsDescriptor(SMTP_SENDWITHCRON, "Use External Email System", "True - Uses external email system for notifications. False - Uses " + ProductBranding.getString("product.name.long") + " internal email \"send\" mechanism for notifications. NOTE - Restart server after changing this setting.", "", "SMTP", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(SMTP_SENDINTERVAL, "Send Email Interval", "In minutes, the send interval between automatic email messages", "", "SMTP", "NUMBER", null, "60", null, true),
        new SettingsDescriptor(SMTP_SEND_FORMATHTML, "Send System Email as HTML", "Enables the ability to send email in HTML format", "", "SMTP", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(SMTP_SEND_REPLYTO, "Send System Email with Reply-To Header", "Sets form letters to be sent with optional Reply-To header set to From address.", "", "SMTP", "BOOLEAN", null, "false", null, true),

        new SettingsDescriptor(MARKETPLACE_VISIBLE, "Custom Link 1", "Enables the display of the Custom Link 1.", "", "CustomLinks", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(MARKETPLACE_LABEL, "Custom Link 1 Label", "Specifies a custom label for the Custom Link 1", "", "CustomLinks", "CHAR", null, "Custom 1", null, true),
        new SettingsDescriptor(MARKETPLACE_URL, "Custom Link 1 URL", "Specifies a custom URL for the Custom Link 1.", "", "CustomLinks", "CHAR", null, "http://www.acme.example/technology/tech/soa/index.html", null, true),
        new SettingsDescriptor(MARKETPLACE_TARGET, "Custom Link 1 Target Frame", "Specifies the frame in which to open Custom Link 1", "", "CustomLinks", "CHAR", null, "custom1", null, true),

        new SettingsDescriptor(RESOURCES_VISIBLE, "Custom Link 2", "Enables the display of the Custom Link 2 link.", "", "CustomLinks", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(RESOURCES_LABEL, "Custom Link 2 Label", "Specifies a custom label for the Custom Link 2 link", "", "CustomLinks", "CHAR", null, "Custom 2", null, true),
        new SettingsDescriptor(RESOURCES_URL, "Custom Link 2 URL", "Specifies a custom URL for the Custom Link 2 link.", "", "CustomLinks", "CHAR", null, "http://www.acme.example/technology/tech/soa/index.html", null, true),
        new SettingsDescriptor(RESOURCES_TARGET, "Custom Link 2 Target Frame", "Specifies the frame in which to open the Custom Link 2 link", "", "CustomLinks", "CHAR", null, "custom2", null, true),
        new SettingsDescriptor(HELP_URL, "Custom Help URL", "Specifies a custom URL for the Help link.", "", "CustomLinks", "CHAR", null, DEFAULT_HELP_LINK, null, true),

        new SettingsDescriptor(UPLOAD_SERVER_PATH, "Submission Upload Directory", "The directory used to store files uploaded during asset submission.  If left blank, users will not be able to upload files (This will not affect their ability to link to files).", "", "UploadRepositories", "CHAR", null, "", null, true),
        new SettingsDescriptor(UPLOAD_REGISTRAR_BROWSE_PATH, "Registrar Submission Upload Path", "The path for Asset Editor browsing. Usually a UNC path which allows direct access to the submission upload directory.", "", "UploadRepositories", "CHAR", null, "", null, true),
		new SettingsDescriptor(SUBMISSION_FILE_REQUIRED_ENABLE, "Asset Submission File Requirement", "When enabled, a user performing an Asset Quick Submit will be required to provide a file location URL or upload files.", "", "Features", "BOOLEAN", null, "true", null, true),
        new RepositoryHostSettingsDescriptor(UPLOAD_REPOSITORY_NAME, "Submission Upload Artifact Store", "Artifact store which allows direct public access to the submitted files. Used for one-step acceptance of submitted files in the Asset Editor.", "", "", "UploadRepositories", true),

        new SettingsDescriptor(XSL_SERVER_PATH, "XSL Stylesheet Directory", "The directory used to store XSL stylesheets uploaded for use with an Asset's XML source.  If left blank, users will not be able to automatically translate XML files.", "", "XMLTrans", "CHAR", null, "", null, false),
        new RepositoryHostSettingsDescriptor(XSL_REPOSITORY_NAME, "XSL Stylesheet Repository", "Artifact store which allows direct public access to the XSL stylesheets.", "", "", "XMLTrans", false),  
        new CategorizationSettingsDescriptor(DEFAULT_CATEGORIZATION, "Default Browse Categorization", "The categorization type initially used to group items in the Browse Assets tree.", "", "100", "GUI", true),

        new SettingsDescriptor(ASSET_BROWSE_TREE_VISIBLE, "Show Browse Asset Tree", "Enables the browse asset tree, sortable by asset categorization.", "", "GUI", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(DEFAULT_CATEGORIZATION_SHOW_ASSETTYPE, "Default Browse Type", "Enables the default browse to show types.", "", "GUI", "BOOLEAN", null, "false", null, true),

        new SettingsDescriptor(EXTRACTION_NOTIFY_MAINTAINER, "Asset Use Notification", "Send email to the notification email address for used assets.", "", "Notification", "BOOLEAN", null, "", null, true),
        new SettingsDescriptor(EXTRACTION_DEFAULT_MAINTAINER_EMAIL, "Default Email Address for Asset Use Notification", "Send email to this address if the notification email address is not set on an asset.", "", "Notification", "CHAR", null, "", null, true),
        new SettingsDescriptor(EMAIL_DELIMITER, "Notification Email Delimiter", "The delimiter used for sending notification emails to multiple email addresses based on the default email client (Outlook would use semi-colon, Express a comma).", "", "SMTP", "SELECT", lEmailDelimiter, ";", null, true),
        new SettingsDescriptor(EMAIL_REGISTRAR, "System Registrar Email", "System Registrar's email address, to be used in auto-generated email messages.", "", "Notification", "CHAR", null, "", null, true),
        new SettingsDescriptor(EMAIL_REGISTRAR_ENABLE, "System Registrar Alternate Notification", "Allows notification emails to be sent to the System Registrar email address when the notification email has not been set on an asset.", "", "Notification", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(EMAIL_SECURITY_ADMIN, "Access Administrator Email Address", "The email address to which user- and access-related auto-generated emails are sent. This includes notifications sent when unapproved LDAP users are added to the user directory.", "", "Notification", "CHAR", null, "", null, true),
        new SettingsDescriptor(EXTRACTION_NOTIFICATION_ENABLE, "Enable Reminder Email", "Enables notification via email to update the status of asset usage and value metrics.", "", "Notification", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(EXTRACTION_INITIAL_DELAY, "Reminder Delay", "The number of days to wait after a user downloads an asset before sending a reminder to update the status of that usage.", "", "Notification", "NUMBER", null, "7", null, true),
        new SettingsDescriptor(EXTRACTION_SUBSEQUENT_DELAY, "Reminder Delay - Subsequent", "The number of days to wait after sending the initial usage status reminder message before subsequent reminders are sent.", "", "Notification", "NUMBER", null, "14", null, true),
        new SettingsDescriptor(NEW_UNAPPROVED_USERS_NOTIFY, "New Unapproved User Notification", "Send email to the security admin when a new user is created via external authentication such as LDAP or container.", "", "eaGeneral", "BOOLEAN", null, "true", null, true),

        new SettingsDescriptor(ASSET_FIELD_TRUNCATION, "Maximum Size for Field in List Pane", "The maximum size for any field in the list pane.  Fields which are longer than this size will be truncated and a tooltip will be displayed with the full text when the user mouses over the field.", "", "GUI", "NUMBER", null, "0", null, true),

        new SettingsDescriptor(CONSUMER_SURVEY_ENABLED, "Consumer Survey", "Enables consumer survey of asset value on usage", "", "Features", "BOOLEAN", null, "true", null, true),
      
        new RejectionReasonSettingsDescriptor(DEFAULT_USAGE_REJECTION_REASON, "Default Usage Rejection Reason", "This is the default rejection reason to be used when an asset usage is rejected from a project via the Project Edit window.", "", "40000", "Features", true),
        
        new SettingsDescriptor(DEFAULT_ENCODING, "Default Character Encoding", "The default character encoding to use in the system (defaults to the JVM default).", "", "rpGeneral", "CHAR", null, "UTF-8", new EncodingValidator(), true), 

        new SettingsDescriptor(TYPEMANAGER_ENABLED, "Enable Type Manager", "Enables the Type Manager", "", "Features", "BOOLEAN", null, "true", null, true),
	    
        new SettingsDescriptor(REPORTS_ENABLED, "Enable Reports", "Enables the reports", "", "Reports", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(REPORT_SERVER_URL, "Report Server URL", "Specifies a custom URL for the report server link.", "", "Reports", "CHAR", null, "", null, true),
        new SettingsDescriptor(REPORT_SERVER_ENDPOINT_URL, "Report Server Endpoint URL", "Specifies a custom URL for the Web Service endpoint to authenticate against the report server.", "", "Reports", "CHAR", null, "", null, true),
        new SettingsDescriptor(REPORT_SERVER_USERNAME, "Report Server Username", "Specifies the username credential for the report server.", "", "Reports", "CHAR", null, "", null, true),
        new SettingsDescriptor(REPORT_SERVER_PASSWORD, "Report Server Password", "Specifies the password credential for the report server.", "", "Reports", "PASSWORD", null, "", null, true),
        
        new SettingsDescriptor(PROJECTS_ENABLED, "Enable Projects", "Enables the support of multiple projects", "", "Projects", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(PROJECTS_ADVANCED_ENABLE, "Navigator & Project Hierarchy", "Enables advanced project options including the navigator and project hierarchy", "", "Projects", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(NAVIGATOR_SUPPORT_MSJDK, "Navigator Support for Microsoft JDK", "Uses alternative navigator applet which is compatible with Microsoft's applet plugin for Internet Explorer.", "", "Projects", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(PROJECTS_USERPROJECT_ENABLE, "User Defined Projects", "Enables users to create their own projects feature during asset usage.", "", "Projects", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(PROJECTS_USERPROJECT_PREFIX, "User Defined Projects - Prefix", "Prefix used with the user name to determine the project name for the user defined project. (Useful for visual grouping in reports.)", "", "Projects", "CHAR", null, "", null, true),
        new SettingsDescriptor(PROJECTS_PRODUCING_ENABLE, "Producing Projects", "Enables capture of producing projects for assets.", "", "Projects", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(PROJECTS_CATEGORIZATIONS_ENABLE, "Advanced Project Option - Categorization", "Enables the assignment of categorizations to projects", "", "Projects", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(PROJECTS_ASSETVALUE_ENABLE, "Enable Project Reported Asset Value", "Enables metrics of the Reported Asset Value for projects", "", "Projects", "BOOLEAN", null, "true", null, true),
        
        new SettingsDescriptor(HASH_MANAGEMENT_ENABLE, "Enable Automated Usage Detection", "Enables the Automated Usage Detection plug-in to manage SFIDs, and allow automated detection of possible usage.", "", "SFID", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(SFID_HARVESTING_ENABLE, "Enable Harvesting of Unrecognized SFIDs", "Enables the collection of information related to detected SFIDs that are not yet registered in the system.", "", "SFID", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(REGISTRARTOOL_STICKY_QUEUES, "Sticky Registrar Queues", "The currently displayed tab in the Asset Editor remains selected when browsing from one asset to another.", "", "GUI", "BOOLEAN", null, "", null, true),

        new SettingsDescriptor(CONFIG_SPEC_ENABLE, "Configuration Specification", "Enables attatchment of configuration specification files to assets", "", "Clearcase", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(UNIQUE_ELEMENT_ENABLE, "Enable Custom Unique Element", "Enables an additional plug-in for Types which defines a unique constraint additional to the Name/Version pair used by default.", "", "rpGeneral", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(UNIQUE_ELEMENT_PER_ASSETTYPE, "Unique Element Per Type", "Makes the Unique Element plugin pertain to each Type individually.", "", "rpGeneral", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(XML_TRANSFORM, "Enable XML Transform Element","Enables an XML translation plugin element.", "", "XMLTrans", "BOOLEAN", null, "false", null, false),
        
        new SettingsDescriptor(ASSET_REGISTRY_EXPORT_EXCEL, "Export Assets into a Microsoft Excel spreadsheet", "Allows Assets to be exported to an external Microsoft Excel file.", "", "Features", "BOOLEAN", null, "true", null, true),

        new SettingsDescriptor(AFFINITY_THRESHOLD, "Affinity Threshold", "The number of affinity leaderboard positions which appear in the Affinity box on Asset Detail.", "", "Features", "NUMBER", null, "3", null, true),
        new SettingsDescriptor(AFFINITY_MINIMUM, "Affinity Minimum Project Count", "Minimum number of projects to require inclusion in for assets to appear in Affinity section on asset detail page.", "", "Features", "NUMBER", null, "-1", null, true),

        new SettingsDescriptor(ASSET_IN_PROGRESS, "Assets in Progress", "Enables the assets in progress feature.", "", "AIP", "BOOLEAN", null, "true", null, false),
        new SettingsDescriptor(ASSET_IN_PROGRESS_VISIBLE, "View Assets in Progress", "Enables the ability to see assets in progress outside the Asset Editor.", "", "AIP", "BOOLEAN", null, "true", null, true),

        new SettingsDescriptor(ASSET_SAVE_EXPORT_FILENAME, "Asset Save Export Filename", "Filename used to save asset data at every save (for archival and audit purposes).", "", "Audit", "CHAR", null, "", null, true),
        new SettingsDescriptor(ASSET_SAVE_EXPORT_FAILONERROR, "Asset Save Export Fail on Error", "Enables the ability to abort the save of the audit if unable to write to the asset export filename for any reason.", "", "Audit", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(ASSET_EXTRACTION_CUSTOM_EXPORT_FILENAME, "Asset Usage Custom File", "Filename to save custom asset metadata fields from asset download pane.", "", "UseDownload", "CHAR", null, "", null, true),
        new SettingsDescriptor(ASSET_EXTRACTION_CUSTOM_FIELD_PREFIX, "Asset Usage Custom Field List", "List of custom usage fields to save to the file.", "", "UseDownload", "CHAR_ARRAY", null, "", null, false),
        new SettingsDescriptor(ASSET_SEARCH_MAXRESULTS, "Maximum number of results for Asset Search", "Maximum number of assets returned by the Asset Search screen. 0 returns an unrestricted number.", "", "Search", "NUMBER", null, "100", null, true),
        new SettingsDescriptor(ASSET_SAVE_SEARCHES, "Save Searches", "Enables the ability to save search criteria.", "", "Search", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSET_SEARCH_GENERAL_INCLUDE_INDEXEDFIELDS, "Search Indexed Fields", "Include indexed fields in general Asset Searches", "", "Search", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSET_SEARCH_GENERAL_INCLUDE_CATEGORIZATIONS, "Search Categorizations", "Include categorizations in general Asset Searches", "", "Search", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSET_SEARCH_ADV_CATEGORIZATIONS_VISIBLE, "More Search Options Categorization Default Visibility", "If true then categorizations in the More Search Options window will be initially expanded and included in the search.", "", "Search", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(ASSET_SEARCH_SPECIFIC_FIELD, "Search Specific Field", "Enables the ability to enter in a field name (followed by a ':') into the keyword search and search on that specific field.", "", "Search", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSET_EMPTY_SEARCH_CONFIRM, "Confirm Empty Search", "Forces a warning when a user searches on a blank string.", "", "Search", "BOOLEAN", null, "false", null, true),
        
		new SettingsDescriptor(COMPLIANCETEMPLATE_ENABLE, "Enable Compliance Templates", "Enables the Compliance Template System", "", "Policies", "BOOLEAN", null, "true", null, true),

        new SettingsDescriptor(ASSET_POLICY_ENABLE, "Enable Asset Policies", "Enables the Policy Management System", "", "Policies", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(ASSET_POLICY_COLLAPSE_ASSERTIONS, "Collapse Policy Assertions", "Collapse the display of assertions by default when showing applied policies in the Asset detail.", "", "Policies", "BOOLEAN", null, "true", null, true),
        new RelationshipTypeSettingsDescriptor(ASSET_POLICY_RELATIONSHIP, "Asset Policy Relationship", "Defines the relationship type within the system to use for policy assignment - it should be a Two-Way, Order Matters relationship.", "", "AppliedPolicies", "Policies", true),
        new SettingsDescriptor(LOG_SEARCHES, "Log Searches", "Enables logging for searches performed", "", "Search", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(LOG_COMPLETE_SEARCHES, "Log Complete Searches", "Enables logging for all search criteria", "", "Search", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(SMTP_SENDDIAG, "Send Diagnostic Email to Acme", "Enables monthly diagnostic email to be sent to Acme for informational purposes.", "", "SMTP", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSETTAB_MULTIPLEGROUPELEMENT_FORCE_ZOOM, "Table Zoom", "Enables table elements to open in their own window", "", "GUI", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(ASSETTAB_MULTIPLEGROUPELEMENT_SHOW_HEADER_INTERVAL, "Repeat Table Header", "Interval to repeat the table header within large tables. Specified in number of rows.", "", "GUI", "NUMBER", null, "0", null, true),
        new SettingsDescriptor(ASSETTAB_COLLAPSE_RELATED_ASSETS, "Collapse Relationships", "Suppress display of list of Related Assets on Asset Detail page (require clicking the zoom button to left of Relationship name).", "", "GUI", "BOOLEAN", null, "false", null, true),
		new SettingsDescriptor(EXTRACTION_REDIRECT_ON_DOWNLOAD, "Redirect on Download", "Enables the ability to redirect users when download an asset.  This provides an additional level of indirection between the user and repository files. Good in most cases, but unsupported for PVCS and ChangeMan DS.", "", "UseDownload", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(EXTRACTION_FRAME_DOWNLOAD, "Download Inside Frame", "Enables the ability to hide the URL for downloaded files in a frame when downloading an asset.  This must be used with Redirect on Download, which is on by default.", "", "UseDownload", "BOOLEAN", null, "false", null, false),
		new SettingsDescriptor(EXTRACTION_DOWNLOAD_RETRIEVE_CONTENT, "Retrieve Content", "Enables the ability to retrieve the file content locally", "", "UseDownload", "BOOLEAN", null, "false", null, false),

		new SettingsDescriptor(CACHE_SYSTEMWIDE, "Caching", "Enables server-side caching.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_ASSETS, "Cache Assets", "Enables the server-side caching of assets.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_ASSETTYPES, "Cache Types", "Enables the server-side caching of types.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_CATEGORIZATIONS, "Cache Categorizations", "Enables the server-side caching of categorizations.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_CATEGORIZATIONTYPES, "Cache CategorizationTypes", "Enables the server-side caching of catgorization types.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_CONTACTS, "Cache Contacts", "Enables the server-side caching of contacts.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_INDEXES, "Cache Indexes", "Enables the server-side caching of indexes.", "", "Caching", "BOOLEAN", null, "true", null, false),
		new SettingsDescriptor(CACHE_PROJECTS, "Cache Projects", "Enables the server-side caching of projects.", "", "Caching", "BOOLEAN", null, "true", null, false),
        new SettingsDescriptor(CACHE_REPOSITORIES, "Cache Repositories", "Enables the server-side caching of repositories.", "", "Caching", "BOOLEAN", null, "true", null, false),
        new SettingsDescriptor(CACHE_REPOSITORY_TYPES, "Cache Repository Types", "Enables the server-side caching of repository types.", "", "Caching", "BOOLEAN", null, "true", null, false),

		new SettingsDescriptor(PDF_CHOOSE_DEFAULT_XSLT, "Use default XSLT for asset types", "Specifies that when exporting an asset to PDF, a default asset type is used.  Failing its existence, an error is shown.", "", "PDF", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(PDF_ASSET_EXPORT_DESTINATION, "PDF Asset Export Destination", "PDF asset export destination", "", "PDF", "CHAR", null, "", null, true),
        new SettingsDescriptor(PDF_ASSET_EXPORT_DESTINATION_URL, "PDF Asset Export Destination URL", "PDF asset export destination URL", "", "PDF", "CHAR", null, "", null, true),
        new SettingsDescriptor(PDF_ASSET_TRANSFORM_DIRECTORY, "PDF Asset XSL Directory", "PDF asset XSL directory", "", "PDF", "CHAR", null, "", null, true),
        new SettingsDescriptor(PDF_ASSET_PDF_DESTINATION, "PDF Asset Generated PDF Destination", "PDF asset generated PDF destination", "", "PDF", "CHAR", null, "", null, true),
        new SettingsDescriptor(PDF_ASSET_PDF_DESTINATION_URL, "PDF Asset Generated PDF Destination URL", "PDF asset generated PDF destination URL", "", "PDF", "CHAR", null, "", null, true),
        new SettingsDescriptor(PDF_ASSET_WEBAPP_URL, "PDF Asset Export WebApp URL", "PDF asset export WebApp URL", "", "PDF", "CHAR", null, "", null, true),
        
        new SettingsDescriptor(RAS_REPOSITORY, "RAS Repository", "Enables functionality to act as a Reusable Asset Specification (RAS) repository.", "", "rpGeneral", "BOOLEAN", null, "false", null, false),
        new SettingsDescriptor(JWS_MAX_HEAP_SIZE, "JWS Maximum Heap Size", "Sets the maximum heap size (in megabytes) Java Web Start allows the Asset Editor to use. The value entered should be twice the largest file size that will be uploaded using the Asset Editor tool.  This memory will only be used if it is needed. ", "", "JWS", "NUMBER", null, "0", null, false),
        new SettingsDescriptor(JWS_PASS_ALL_COOKIES, "Pass All Cookies - JWS", "Passes all of the current cookies from the user's browser to Java Web Start for the Asset Editor to use.", "", "SSO", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(JWS_SUPPRESS_AUTHORIZATION_HEADER, "Suppress Authorization Header - JWS", "Prevent Authorization header from being propagated by JWS launched utilities.", "", "SSO", "BOOLEAN", null, "false", null, true),

        new SettingsDescriptor(ASSETS_PRELOAD_AT_STARTUP, "Preload Asset Cache at Start-up", "Preloads the Asset cache upon starting the application server.", "", "Caching", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSETS_PRELOAD_AS_SEPERATE_THREAD, "Preload Asset Cache as Seperate Thread", "When preloading the Asset cache, spawn it as a seperate thread.", "", "Caching", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(ASSETEDITOR_ALLOW_MANUAL_PROXY, "Asset Editor Manual Proxy Configuration", "Enables manual configuration of proxy settings within the Asset Editor.  Normally, Java Web Start gets proxy configuration from the browser, so this is unnecessary.", "", "JWS", "BOOLEAN", null, "false", null, false),
        new SettingsDescriptor(ASSETEDITOR_DISABLE_AUTOREFRESH_TREE, "Asset Editor Disable Auto-refresh Tree", "Disable auto-refresh of tree whenever user clicks on Accept, Submit, or Register.", "", "rpGeneral", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(SKIP_DATABASE_VERSION_CHECK16, "Skip Database Schema Version Check (v16.0.0)", "Allows the product to run without first verifying the correct database version is in-place.", "", "ServerSettings", "BOOLEAN", null, "false", null, false),
        new SettingsDescriptor(COMPONENT_CERTIFICATION_QC, "Quality Center Integration", "Allows Quality Center to Certify Components", "", "IntegrationMisc", "BOOLEAN", null, "false", null, false),
        new SettingsDescriptor(RSS_ENABLE, "RSS Feeds", "Allows users to see certain events in an RSS feed", "", "IntegrationMisc", "BOOLEAN", null, "false", null, false),      
        new SettingsDescriptor(FORCE_SUN_SSL_PROVIDER, "Force Sun SSL Provider", "Forces the Sun SSL Provider to be used in Repository.", "", "ServerSettings", "BOOLEAN", null, "false", null, false),
        new SettingsDescriptor(FRAMEWORK_SHOW_AS_TABS, "Show All Detail In Tabs", "Make the default detail screen view to be a tabbed view.", "", "GUI", "BOOLEAN", null, "false", null, true),
        new SettingsDescriptor(DEFAULT_DATE_FORMAT_LONG, "Long Date Format Specification", "Specifies the date format for the display of full date information (year, month, day, time, timezone, etc.) in the application.  For example, to display dates in European format, enter \"dd-MM-yyyy HH:mm:ss Z\".  See product documentation for full formatting syntax.", "", "GUI", "CHAR", null, DefaultDateFormatProvider.LONG_DATE_FORMAT, null, true),
        new SettingsDescriptor(DEFAULT_DATE_FORMAT_SHORT, "Short Date Format Specification", "Specifies the date format for the display of abreviated date information (year, month, day) in the application.  For example, to display dates in European format, enter \"dd-MM-yyyy\".  See product documentation for full formatting syntax.", "", "GUI", "CHAR", null, DefaultDateFormatProvider.SHORT_DATE_FORMAT, null, true),
		new SettingsDescriptor(SYSTEM_SUPPLIED_RELATIONSHIPS_VISIBLE, "Show System-Supplied Relationships", "Allows users to see system-supplied relationships and relationship types.", "", "GUI", "BOOLEAN", null, "true", null, true),
		new SettingsDescriptor(GUI_HIDE_INACTIVE_ASSET_TYPES, "Hide inactive asset types in the web tool", "When enabled, inactive asset types will not appear in search utilities", "", "GUI", "BOOLEAN", null, "false", null, true),
		new SettingsDescriptor(USER_MIN_TEXT_SEARCH, "Minimum number of characters for User Search", "This is the minimum number of characters that are required to perform a user search by name.", "", "Search", "NUMBER", null, "0", null, true),
 		new SettingsDescriptor(MULTI_TENANCY_ENABLED, "Enables multi tenancy UI", "Enables the UI for multi tenancy, which will hide Mystuff, Subscribe, and Review elements.", "", "GUI", "BOOLEAN", null, "false", null, false),
		new AVLSettingsDescriptor(AVL_VERSION_SEARCH, "Defines an AVL of versions", "Adds version criteria to the basic asset search using the specified Acceptable Value List.", "", "0", "GUI", false),
		new InitialStateSettingsDescriptor(OER_NEW_ASSET_INITIAL_STATE, "The initial state for a new asset created in the Asset Editor", "The value selected for this setting will appear as the Initial State when creating an asset through the Asset Editor.", "", "10", "GUI", false),
		new SettingsDescriptor(REPORTS_PDF_ENABLE, "Enable PDF Output For Reports", "Enables PDF Output For Reports.", "", "Reports", "BOOLEAN", null, "false", null, false),
		new SettingsDescriptor(REPORTS_EXCEL_ENABLE, "Enable Excel Output For Reports", "Enables Excel Output For Reports.", "", "Reports", "BOOLEAN", null, "true", null, true),
		new SettingsDescriptor(ASSEMBLY_MODEL_VISIBILITY, "Assembly Model Visibility", "Provides the ability to filter out Assembly Models", "", "Search", "BOOLEAN", null, "false", null, true),	        
    };

    /**
     * Creates a new GeneralSection object.
     */
    public GeneralSection()
    {
        // Sets the internal name "General", distinct from the display name shown next.
        setName("General");
        setDisplayName("General Settings");
        // The property file name is passed as a bare file name; how it is resolved is left to
        // SettingsSection.
        setPropertyFile("cmee.properties");
        // Passes the shared static array, so each instance gets the same descriptors rather than a
        // fresh set.
        setSettingsDescriptors(mDescriptors);
    }

}
