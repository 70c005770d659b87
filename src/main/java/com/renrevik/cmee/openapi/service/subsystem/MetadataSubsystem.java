/*
 * Serves the open API's metadata operations on entry types and on metadata entries, with entry
 * payloads carried as SOAP attachments in DIME or SwA form. Each call validates the auth token and
 * opens a connection from it; the write calls also check the user's edit right and then run the
 * factory save or delete between beginTransaction and commit. Finally releases the connection and
 * any temporary payload stream. Incoming payloads are pulled from the current request by
 * AssetSubsystem into a temporary stream, and outgoing ones are added as an attachment to the
 * current Axis response message.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.MetadataEntryCriteria;
import com.renrevik.cmee.openapi.query.MetadataEntryTypeCriteria;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntrySummary;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.enterprise.metadata.MetadataEntryTypeSummary;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.BaseEntity;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataSummary;
import com.renrevik.util.KeyValuePair;

import java.io.InputStream;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.Message;
import org.apache.axis.attachments.Attachments;

public class MetadataSubsystem extends SubsystemBase {
    // get the metadata factory
    IMetadataFactory metadataFactory = null;

    // singleton
    protected static MetadataSubsystem mInstance = null;

    // singleton accessor
    public static synchronized MetadataSubsystem getInstance() {
        // Synchronized so concurrent first calls cannot create two instances; later calls reuse
        // the one built here.
        if (mInstance == null)
            mInstance = new MetadataSubsystem();
        return mInstance;
    }

    // private constructor
    private MetadataSubsystem() {
        // The factory reference is captured once and shared by all calls on the singleton.
        metadataFactory = MetadataFactory.getInstance();
    }

    // Manages Metadata Entry Types
    public MetadataEntryTypeSummary metadataEntryTypeCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
        IMetadataEntryType lMetadataEntryType;
        // validate auth first
        // validate permissions
        validateAuthToken(pAuthToken);
        // Token validation and user lookup run before the try, so their OpenAPIExceptions reach
        // the caller unwrapped and no connection is opened for a bad token.
        ISecUser lUser = getUser(pAuthToken);
        DBconnection lConn = null;

        try {
            lConn = getConnection(pAuthToken);

            // This is the general edit right; a refusal is rethrown as-is by the OpenAPIException
            // handler rather than being rewrapped as cannot-create.
            if (!CMEEChecker.canEdit(lConn, lUser)) {
                // user cannot edit assets
                throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_PERMISSION_DENIED);
            }

            // New types always get fixed settings: XML content, no escaping, no validation and
            // indexing off, with the XML indexer class recorded anyway; only the name comes from
            // the caller.
            lMetadataEntryType = new MetadataEntryType();
            lMetadataEntryType.setName(pName);
            lMetadataEntryType.setContentType("text/xml");
            lMetadataEntryType.setEscaping("none");
            lMetadataEntryType.setValidated(false);
            lMetadataEntryType.setIndexed(false);
            lMetadataEntryType.setIndexingClassname("com.renrevik.enterprise.metadata.indexing.XMLIndexer");
            beginTransaction(lConn);
            // The object the factory returns replaces the local one, so the summary is built from
            // what was saved.
            lMetadataEntryType = metadataFactory.saveMetadataEntryType(lConn, lMetadataEntryType);
            commit(lConn);

            return new MetadataEntryTypeSummary(lMetadataEntryType);
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_CANNOT_CREATE, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    // Searching for
    // metadata entry types by ID
    public MetadataEntryTypeSummary metadataEntryTypeRead(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        IMetadataEntryType lMetadataEntryType;
        DBconnection lConn = null;
        // validate auth first
        validateAuthToken(pAuthToken);
        try {
            // Reading a type checks only the token, with no edit right required.
            lConn = getConnection(pAuthToken);

            // Retrieve the metadata entry type
            lMetadataEntryType = metadataFactory.getMetadataEntryType(lConn, pID);
            // A missing type gives null rather than an error; the catch-all below wraps every
            // failure in the try, whatever its type, as cannot-read.
            if (lMetadataEntryType == null)
                return null;
            return new MetadataEntryTypeSummary(lMetadataEntryType);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_CANNOT_READ, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public MetadataEntryTypeSummary metadataEntryTypeUpdate(AuthTokenBean pAuthToken, MetadataEntryTypeSummary pMetadataEntryType) throws OpenAPIException {
        IMetadataEntryType lMetadataEntryType;

        // validate auth first
        // validate permissions
        validateAuthToken(pAuthToken);
        ISecUser lUser = getUser(pAuthToken);
        DBconnection lConn = null;

        try {
            lConn = getConnection(pAuthToken);

            if (!CMEEChecker.canEdit(lConn, lUser)) {
                // user cannot edit assets
                throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_PERMISSION_DENIED);
            }

            beginTransaction(lConn);
            // The summary is turned back into an entity by createEntryType and passed to the same
            // save that create uses, so what is written is whatever the summary holds.
            lMetadataEntryType = metadataFactory.saveMetadataEntryType(lConn, pMetadataEntryType.createEntryType());
            commit(lConn);

            return new MetadataEntryTypeSummary(lMetadataEntryType);
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_CANNOT_UPDATE, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public void metadataEntryTypeDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        // validate auth first
        validateAuthToken(pAuthToken);
        // validate permissions
        ISecUser lUser = getUser(pAuthToken);
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            if (!CMEEChecker.canEdit(lConn, lUser)) {
                // user cannot edit assets
                throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_PERMISSION_DENIED);
            }
            beginTransaction(lConn);

            // Deletion goes by the given ID alone; nothing is looked up first.
            metadataFactory.deleteMetadataEntryType(lConn, pID);
            commit(lConn);
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_CANNOT_DELETE, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public MetadataEntryTypeSummary[] metadataEntryTypeQuery(AuthTokenBean pAuthToken, MetadataEntryTypeCriteria pQuery) throws OpenAPIException {
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            IMetadataEntryType[] lMetadataEntryType;

            // pQuery is read directly, so a null query ends in the cannot-query error; each
            // factory result is wrapped one-to-one in a summary, so an empty result gives an empty
            // array.
            lMetadataEntryType = metadataFactory.findMetadataEntryType(lConn, pQuery.getNameCriteria());
            MetadataEntryTypeSummary[] lMetadataEntryTypeSummary = new MetadataEntryTypeSummary[lMetadataEntryType.length];
            for (int i = 0; i < lMetadataEntryType.length; i++)
                lMetadataEntryTypeSummary[i] = new MetadataEntryTypeSummary(lMetadataEntryType[i]);
            return lMetadataEntryTypeSummary;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_TYPE_CANNOT_QUERY, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    // Manages Metadata Entries
    public MetadataEntrySummary metadataEntryCreateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        // Both public create variants only choose the attachment encoding; the work happens in
        // metadataEntryCreate.
        return metadataEntryCreate(pAuthToken, "DIME", pMetadataEntrySummary);
    }

    public MetadataEntrySummary metadataEntryCreateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return metadataEntryCreate(pAuthToken, "SwA", pMetadataEntrySummary);
    }

    protected MetadataEntrySummary metadataEntryCreate(AuthTokenBean pAuthToken, String pPayloadEncoding, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        IMetadataEntry lEntry;
        IMetadataSummary lRet = null;

        // validate auth first
        // validate permissions
        validateAuthToken(pAuthToken);
        ISecUser lUser = getUser(pAuthToken);
        TempStreamHolder streamHolder = null;
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            if (!CMEEChecker.canEdit(lConn, lUser)) {
                // user cannot edit assets
                throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_PERMISSION_DENIED);
            }

            pMetadataEntrySummary.setID(0L); // force this summary to set a new
                                             // id
            lEntry = pMetadataEntrySummary.createEntry();
            // A non-null encoding means the payload is taken from the current request by
            // AssetSubsystem into a temporary stream that becomes the blob; with null the blob is
            // set to null. Both public wrappers pass an encoding.
            if (pPayloadEncoding != null) {
                streamHolder = AssetSubsystem.getInstance().extractMetadataPayload(pPayloadEncoding);
                lEntry.setBlob(streamHolder.getInputStream());
            } else
                lEntry.setBlob((String) null);
            beginTransaction(lConn);

            // The entry is saved inside a transaction, and the summary returned is a clone taken
            // from the saved entry, not the caller's summary.
            IMetadataEntry lMetadataEntry = metadataFactory.saveMetadataEntry(lConn, lEntry);
            commit(lConn);
            lRet = lMetadataEntry.cloneSummary();
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_CANNOT_CREATE, e);
        } finally {
            // The temporary stream is released only after the save has consumed it, and also on
            // every failure path; streamHolder is still null if the permission check failed.
            cleanupTempStream(streamHolder);
            cleanupConnection(lConn);
        }
        return (MetadataEntrySummary) lRet;
    }

    public MetadataEntrySummary metadataEntryReadDIME(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return metadataEntryRead(pAuthToken, "DIME", pID);
    }

    public MetadataEntrySummary metadataEntryReadSwA(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return metadataEntryRead(pAuthToken, "SwA", pID);
    }

    protected MetadataEntrySummary metadataEntryRead(AuthTokenBean pAuthToken, String pPayloadEncoding, long pID) throws OpenAPIException {
        // validate auth first
        validateAuthToken(pAuthToken);
        IMetadataEntry lMetadataEntry;
        IMetadataSummary lRet = null;
        DBconnection lConn = null;

        try {
            lConn = getConnection(pAuthToken);
            // Lookup by numeric ID; a missing entry returns null and adds no attachment.
            lMetadataEntry = metadataFactory.getMetadataEntry(lConn, pID);
            if (lMetadataEntry != null) {
                lRet = lMetadataEntry.cloneSummary();
                // Only SwA or DIME, in any case, puts the blob on the response; any other encoding
                // returns just the summary. The blob stream is fetched while the connection is
                // still open.
                if (pPayloadEncoding != null && (pPayloadEncoding.equalsIgnoreCase("SwA") || pPayloadEncoding.equalsIgnoreCase("DIME"))) {
                    attachMetadataPayload(lMetadataEntry.getBlobStream(), pPayloadEncoding.equalsIgnoreCase("SwA") ? ATTACHMENT_ENCODING_SWA : ATTACHMENT_ENCODING_DIME);
                }
            }
        } catch (Exception e) {
            // An OpenAPIException from attachMetadataPayload is also caught here and rewrapped as
            // cannot-read.
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_CANNOT_READ, e);
        } finally {
            cleanupConnection(lConn);
        }
        return (MetadataEntrySummary) lRet;
    }

    public MetadataEntrySummary metadataEntryReadDIME(AuthTokenBean pAuthToken, EntityUUID pEntityUUID) throws OpenAPIException {
        return metadataEntryRead(pAuthToken, "DIME", pEntityUUID);
    }

    public MetadataEntrySummary metadataEntryReadSwA(AuthTokenBean pAuthToken, EntityUUID pEntityUUID) throws OpenAPIException {
        return metadataEntryRead(pAuthToken, "SwA", pEntityUUID);
    }

    // TODO: what if this metadata is missing a blob?
    protected MetadataEntrySummary metadataEntryRead(AuthTokenBean pAuthToken, String pPayloadEncoding, EntityUUID pEntityUUID) throws OpenAPIException {
        // validate auth first
        validateAuthToken(pAuthToken);
        IMetadataEntry lMetadataEntry;
        IMetadataSummary lRet = null;
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            // Same flow as the ID-based read, but the entry is found by entity UUID.
            lMetadataEntry = metadataFactory.getMetadataEntry(lConn, pEntityUUID);
            if (lMetadataEntry != null) {
                lRet = lMetadataEntry.cloneSummary();
                if (pPayloadEncoding != null && (pPayloadEncoding.equalsIgnoreCase("SwA") || pPayloadEncoding.equalsIgnoreCase("DIME"))) {
                    attachMetadataPayload(lMetadataEntry.getBlobStream(), pPayloadEncoding.equalsIgnoreCase("SwA") ? ATTACHMENT_ENCODING_SWA : ATTACHMENT_ENCODING_DIME);
                }
            }
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_CANNOT_READ, e);
        } finally {
            cleanupConnection(lConn);
        }
        return (MetadataEntrySummary) lRet;
    }

    /**
     * Internal codes passed to attachMetadataPayload; they are separate from the Axis send-type
     * constants they are mapped to.
     */
    private static final int ATTACHMENT_ENCODING_DIME = 0;
    private static final int ATTACHMENT_ENCODING_SWA = 1;

    private void attachMetadataPayload(InputStream pInputStream, int pAttachmentProtocol) throws OpenAPIException {
        AttachmentPart lAttPart;
        // The attachment goes on the response of the current Axis message context held by
        // AssetSubsystem, so the payload travels back with the call being served.
        Message lResp = AssetSubsystem.getInstance().getCurrentMessageContext().getResponseMessage();
        // choose the response attachment format: 3 for DIME, 2 for SwA
        if (pAttachmentProtocol == ATTACHMENT_ENCODING_DIME)
            lResp.getAttachmentsImpl().setSendType(Attachments.SEND_TYPE_DIME);
        else
            lResp.getAttachmentsImpl().setSendType(Attachments.SEND_TYPE_MIME);

        lAttPart = null;
        try {
            lAttPart = lResp.createAttachmentPart();
            // The stream itself is set as the part's content, with no content type given.
            lAttPart.setContent(pInputStream, null);

        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_UNABLE_TO_ATTACH_METADATA, e);
        }
        // Adding the part sits outside the try, so a failure here propagates without the
        // unable-to-attach wrapping.
        lResp.addAttachmentPart(lAttPart);
    }

    public MetadataEntrySummary metadataEntryUpdateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return metadataEntryUpdate(pAuthToken, "DIME", pMetadataEntrySummary);
    }

    public MetadataEntrySummary metadataEntryUpdateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return metadataEntryUpdate(pAuthToken, "SwA", pMetadataEntrySummary);
    }

    protected MetadataEntrySummary metadataEntryUpdate(AuthTokenBean pAuthToken, String pPayloadEncoding, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        IMetadataEntry lEntry;
        IMetadataSummary lRet = null;
        DBconnection lConn = null;

        // validate auth first
        // validate permissions
        validateAuthToken(pAuthToken);
        ISecUser lUser = getUser(pAuthToken);
        TempStreamHolder streamHolder = null;

        try {
            lConn = getConnection(pAuthToken);
            if (!CMEEChecker.canEdit(lConn, lUser)) {
                // user cannot edit assets
                throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_PERMISSION_DENIED);
            }

            // Unlike create, the summary's ID is not reset, so the entry built from it carries the
            // caller's ID into the save.
            lEntry = pMetadataEntrySummary.createEntry();
            if (pPayloadEncoding != null) {
                // The payload is extracted from the current request as in create; with a null
                // encoding the blob is set to null before the save.
                streamHolder = AssetSubsystem.getInstance().extractMetadataPayload(pPayloadEncoding);
                lEntry.setBlob(streamHolder.getInputStream());
            } else {
                lEntry.setBlob((String) null);
            }
            beginTransaction(lConn);
            // The factory is fetched through getInstance here, the same call the constructor used
            // for the field.
            IMetadataEntry lMetadataEntry = MetadataFactory.getInstance().saveMetadataEntry(lConn, lEntry);
            commit(lConn);
            lRet = lMetadataEntry.cloneSummary();
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_CANNOT_UPDATE, e);
        } finally {
            // The stream holder is released after the commit or on failure, and before the
            // connection.
            cleanupTempStream(streamHolder);
            cleanupConnection(lConn);
        }

        return (MetadataEntrySummary) lRet;
    }

    public void metadataEntryDelete(AuthTokenBean pAuthToken, EntityUUID pEntityUUID) throws OpenAPIException {
        // validate auth first
        validateAuthToken(pAuthToken);
        // validate permissions
        ISecUser lUser = getUser(pAuthToken);
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            if (!CMEEChecker.canEdit(lConn, lUser)) {
                // user cannot edit assets
                throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_PERMISSION_DENIED);
            }

            // The entry is found by UUID, then deleted inside the transaction by its numeric ID.
            IMetadataEntry lMetadataEntry = metadataFactory.getMetadataEntry(lConn, pEntityUUID);
            beginTransaction(lConn);
            metadataFactory.deleteMetadataEntry(lConn, lMetadataEntry.getID());
            commit(lConn);
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_CANNOT_DELETE, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    // criteria are an entity (type and id) and an entry type id
    public MetadataEntrySummary[] metadataEntryQuery(AuthTokenBean pAuthToken, MetadataEntryCriteria pQuery) throws OpenAPIException {
        // validate auth first
        validateAuthToken(pAuthToken);
        IMetadataSummary[] lMetadataSummary = null;
        MetadataEntrySummary[] lRet = null;
        DBconnection lConn = null;
        IEntity lEntity = null;
        KeyValuePair lEntityCriteria = null;
        IMetadataEntryType lMetadataEntryType = null;
        // Zero means no entry-type criterion; only positive IDs are looked up below.
        long lEntryTypeID = 0;
        try {
            lConn = getConnection(pAuthToken);

            // get the two criteria we care about:
            if (pQuery != null) {
                // A null query leaves both criteria unset, so no search runs and the method
                // returns null.
                lEntityCriteria = pQuery.getEntityCriteria();
                lEntryTypeID = pQuery.getEntryTypeCriteria();
            }

            // create entity from the key (type) and value (id) of the criteria
            if (lEntityCriteria != null && lEntityCriteria.getKey() != null) {

                // The pair's key becomes the entity type and its value the ID: key K with value
                // "42" gives a BaseEntity of type K with ID 42, and a non-numeric value throws
                // NumberFormatException, reported as cannot-query.
                lEntity = new BaseEntity();
                lEntity.setEntityType(lEntityCriteria.getKey());
                lEntity.setID(Long.parseLong(lEntityCriteria.getValue()));
            }

            if (lEntryTypeID > 0) {
                lMetadataEntryType = metadataFactory.getMetadataEntryType(lConn, lEntryTypeID);
            }
            // With both criteria the search is narrowed to that entity and that type; with one,
            // only that one applies; with neither, including a type ID that matches nothing and no
            // entity, no search runs.
            if (lEntity != null && lMetadataEntryType != null) {
                lMetadataSummary = metadataFactory.getMetadata(lConn, lEntity, lMetadataEntryType);
            } else if (lEntity != null) {
                lMetadataSummary = metadataFactory.getMetadata(lConn, lEntity);
            } else if (lMetadataEntryType != null) {
                lMetadataSummary = metadataFactory.getMetadata(lConn, lMetadataEntryType);
            }
            if (lMetadataSummary != null) {
                lRet = new MetadataEntrySummary[lMetadataSummary.length];
                for (int i = 0; i < lMetadataSummary.length; i++) {
                    // Each factory summary is cast to MetadataEntrySummary, so the factory must
                    // return that concrete class.
                    lRet[i] = (MetadataEntrySummary) lMetadataSummary[i];
                }
            }

        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_METADATA_ENTRY_CANNOT_QUERY, e);
        } finally {
            cleanupConnection(lConn);
        }

        // null means no search was made; an empty array means a search ran and found nothing.
        return lRet;
    }
}
