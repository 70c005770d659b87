package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.service.subsystem.SubsystemBase;
import com.renrevik.cmee.openapi.service.subsystem.TempStreamHolder;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.attachments.Attachments;

/**
 * Handler for all requests that enter through the Import/Export
 * portions of the OpenAPI
 */
public class ImportExportSubsystem extends SubsystemBase {
    
    protected static Category sLog =
		Category.getInstance(ImportExportSubsystem.class);  


    /**
     * Internal singleton instance.
     */
    protected static ImportExportSubsystem mInstance = null;
    
    /**
     * See getInstance()
     */
    protected JobManager mMgr = JobManager.getInstance();   
    
    /**
     * Saver used for imports
     */
    protected IImportSaver mSaver = null;
        
    /**
     * @return the singleton instance of the subsystem handler
     */
    public static synchronized ImportExportSubsystem getInstance() {
        // The instance is created on first call and reused afterwards.
        if (mInstance == null)
            mInstance = new ImportExportSubsystem();
        return mInstance;
    }

    /**
     * Standard constructor
     */
    private ImportExportSubsystem() {
        // Each instance builds its own Saver for imports.
        mSaver = new Saver();
    }
    
    /**
     * API for starting an export operation
     * @param pAuthToken authentication token for the user to perform the export as
     * @param pExportFormat format for the export results
     * @param pExportFormatQualifiers additional format qualifiers
     * @param pDesc description of this job that will be recorded in the audit results
     * @param pQueryFormat format of the query
     * @param pQuery query selecting what to export
     * @return bean for this job
     * @throws OpenAPIException caused by security check or failure to start job
     */
    public JobBean exportExecute(AuthTokenBean pAuthToken,
                                 String pExportFormat,
                                 String[] pExportFormatQualifiers,
                                 String pDesc,
                                 String pQueryFormat,
                                 String pQuery) throws OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            ISecUser user = getUser(pAuthToken);
            // Lightweight exports skip the admin check; every other export format requires an
            // admin user.
            if(!pExportFormat.equals(PayloadTranslatorFactory.PAYLOADTRANSLATOR_LIGHTWEIGHT))
              validateCanImportExport(user);
            return mMgr.startExport(pAuthToken,pExportFormat, pExportFormatQualifiers, pDesc, pQueryFormat, pQuery);
        }
        catch (OpenAPIException e) {
            // OpenAPIExceptions pass through unchanged so their own codes reach the caller. Any
            // other failure is logged and reported as code 100 with the cause attached.
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }    
    
    /**
     * API for retrieving the results of an export operation for an opeation
     * that was performed with a base64 results format.
     * @param pAuthToken authentication token for security verification
     * @param pJob the bean for the job for which we should retrieve the results of
     * @return byte payload
     * @throws ImportExportException
     * @throws OpenAPIException
     */
    public byte[] exportGetResultsB64(AuthTokenBean pAuthToken,
                                      JobBean pJob)
        throws ImportExportException, OpenAPIException {
        InputStream lInputStream = null;
        try {
            // security check
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);

            // get the results
            JobThread lJobThread = mMgr.getJobThread(pJob);
            AbstractJob lJob = null;
            // With no thread registered for the job the results cannot be produced, and the job ID
            // is reported in error 10104.
            if(lJobThread == null)
                throw new ImportExportException(10104,"ERROR",
                                                new Long(pJob.getID()));
            // Blocks until the job ends, so this call can take as long as the export itself.
            lJobThread.waitForJobCompletion();
            
            // reload the job record to check its final state
            JobBean lJobBean = null;
            lJobBean = JobFactory.getInstance().load(pJob.getID());
            // The thread finishing does not mean success. Only the persisted state "completed"
            // lets the payload be read; any other state raises 10111 with the stored error
            // message.
            if(!lJobBean.getState().equals("completed")) {
              throw new ImportExportException(10111,
                                              "ERROR",lJobBean.getErrorMsg());
            }

            lJob = lJobThread.getJob();
            lInputStream = lJob.getPayload();
            ByteArrayOutputStream lOS = new ByteArrayOutputStream();

            // write the payload to b64 output
            try {
              int lCount = -1;                
              // The whole payload is buffered in memory, copied at most 32*1024 = 32768 bytes per
              // read, so the result size is bounded by the heap.
              byte[] lBuf = new byte[32*1024];
              while((lCount = lInputStream.read(lBuf))!=-1) {
                lOS.write(lBuf, 0, lCount);
              }
            }
            catch(IOException e) {
              e.printStackTrace();
              throw e;
            }
            lOS.flush();
            lOS.close();
            return lOS.toByteArray();
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally {
            // The payload stream is closed on every path, including the error paths.
            try {
                if(lInputStream!=null)
                    lInputStream.close();
            } catch (Exception e) {
                sLog.error("Error closing connection for BLOB writer",e);
            }
        }
    }

    /**
     * API for retrieving the results of a completed export operation
     * when the operation was started with DIME results enabled
     * @param pAuthToken authentication token for security validation
     * @param pJob bean for the job to retrieve the results of
     * @throws ImportExportException
     * @throws OpenAPIException
     */
    public void exportGetResultsDIME(AuthTokenBean pAuthToken,
                                     JobBean pJob)
        throws ImportExportException, OpenAPIException {
        InputStream lInputStream = null;
        try {
            // security check
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            AbstractJob lJob = null; 

            // get the job and wait for the job to complete
            JobThread lJobThread = mMgr.getJobThread(pJob);
            if(lJobThread == null)
                throw new ImportExportException(10104,"ERROR",
                                                new Long(pJob.getID()));
            lJobThread.waitForJobCompletion();
            
            // reload the job record to check its final state
            JobBean lJobBean = null;
            lJobBean = JobFactory.getInstance().load(pJob.getID());
            if(!lJobBean.getState().equals("completed")) {
              throw new ImportExportException(10111,
                                              "ERROR",lJobBean.getErrorMsg());
            }

            // obtain the payload
            lJob = lJobThread.getJob();
            lInputStream = lJob.getPayload();
            // The DIME variant passes 0 to attachPayload where the SwA variant passes 1. The
            // payload goes out as a response attachment rather than a return value.
            attachPayload(lInputStream, DIME);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally {
            // The payload stream is closed here once attachPayload has returned or failed.
            try {
                if(lInputStream!=null)
                    lInputStream.close();
            } catch (Exception e) {
                sLog.error("Error closing connection for BLOB writer",e);
            }
        }
    }

    /**
     * API for retrieving the results of a completed export operation
     * when the operation was started with SwA results enabled
     * @param pAuthToken authentication token for security validation
     * @param pJob bean for the job to retrieve the results of
     * @throws ImportExportException
     * @throws OpenAPIException
     */
    public void exportGetResultsSwA(AuthTokenBean pAuthToken,
                                    JobBean pJob)
        throws ImportExportException, OpenAPIException {
        InputStream lInputStream = null;
        try {
            // security check
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            AbstractJob lJob = null; 

            // get the job and wait for the job to complete
            JobThread lJobThread = mMgr.getJobThread(pJob);
            if(lJobThread == null)
                throw new ImportExportException(10104,"ERROR",
                                                new Long(pJob.getID()));
            lJobThread.waitForJobCompletion();
            
            // reload the job record to check its final state
            JobBean lJobBean = null;
            lJobBean = JobFactory.getInstance().load(pJob.getID());
            if(!lJobBean.getState().equals("completed")) {
              throw new ImportExportException(10111,
                                              "ERROR",lJobBean.getErrorMsg());
            }

            // obtain the payload
            lJob = lJobThread.getJob();
            lInputStream = lJob.getPayload();
            // Passes 1 where the DIME variant passes 0; otherwise the flow matches
            // exportGetResultsDIME.
            attachPayload(lInputStream, SWA);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally {
            try {
                if(lInputStream!=null)
                    lInputStream.close();
            } catch (Exception e) {
                sLog.error("Error closing connection for BLOB writer",e);
            }
        }
    }

    /**
     * API for retrieving the results of a completed export operation
     * when the operation was started with streaming results enabled
     * @param pAuthToken authentication token for security validation
     * @param pJob bean for the job to retrieve the results of
     * @throws ImportExportException
     * @throws OpenAPIException
     */
    public InputStream exportGetResultsStream(AuthTokenBean pAuthToken,
                                              JobBean pJob)
        throws ImportExportException, OpenAPIException {
        InputStream lInputStream = null;
        try {
            // security check
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            AbstractJob lJob = null; 

            // get the job and wait for the job to complete
            JobThread lJobThread = mMgr.getJobThread(pJob);
            if(lJobThread == null)
                throw new ImportExportException(10104,"ERROR",
                                                new Long(pJob.getID()));
            lJobThread.waitForJobCompletion();
            
            // reload the job record to check its final state
            JobBean lJobBean = null;
            lJobBean = JobFactory.getInstance().load(pJob.getID());
            if(!lJobBean.getState().equals("completed")) {
              throw new ImportExportException(10111,
                                              "ERROR",lJobBean.getErrorMsg());
            }

            // obtain the payload; the caller owns the returned stream
            lJob = lJobThread.getJob();
            lInputStream = lJob.getPayload();
            // Clearing the local before returning keeps the finally block from closing the stream
            // handed back. The caller owns it from here and must close it.
            InputStream lRet = lInputStream;
            lInputStream = null;
            return lRet;
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally {
            try {
                if(lInputStream!=null)
                    lInputStream.close();
            } catch (Exception e) {
                sLog.error("Error closing connection for BLOB writer",e);
            }
        }

    }

    /**
     * API for killing an export job
     * @param pAuthToken auth token for doing security evaluation
     * @param pJob bean for the job to kill
     * @throws OpenAPIException
     */
    public void exportKill(AuthTokenBean pAuthToken,
                           JobBean pJob) throws OpenAPIException {
      DBconnection lConn = null;
        try {
          // The connection is opened before the security checks and released in finally on every
          // path, including a failed check.
          lConn = new DBconnection("ImportExportSubsystem.exportKill()");          
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            // Cancellation uses the same connection that finally releases.
            mMgr.cancel(lConn, pJob, pAuthToken);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally {
          if(lConn!=null)
            lConn.cleanup();
        }
    }

    /**
     * API for listing export jobs
     * @param pAuthToken auth token for security validation
     * @return all of the export jobs
     * @throws OpenAPIException
     */
    public JobBean[] exportListJobs(AuthTokenBean pAuthToken) 
        throws OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            ISecUser user = getUser(pAuthToken);
            validateCanImportExport(user);
            // Listing requires admin, whoever owns the jobs.
            return JobFactory.getInstance().loadAllExportJobs();
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }

    /**
     * API for getting the status of an export operation
     * @param pAuthToken auth token for security validation
     * @param pJob job to query
     * @return reloaded job with latest info for the job
     * @throws OpenAPIException
     */
    public JobBean exportStatus(AuthTokenBean pAuthToken,
                                JobBean pJob) 
        throws OpenAPIException {        
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            // Returns a fresh copy from storage; the passed bean is used only for its ID.
            return JobFactory.getInstance().load(pJob.getID());
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }

    /**
     * API for cleanin up resources related to a job
     * @param pAuthToken auth token for security validation
     * @param pJobBean the bean for the job to cleanup
     * @throws OpenAPIException
     */
    public void exportCleanup(AuthTokenBean pAuthToken,
                              JobBean pJobBean) 
        throws OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean); 
            mMgr.cleanup(pJobBean);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }

    /**
     * kicks off an import job
     * @param pAuthToken authentication token for security validation
     * @param pImportFormat format string for the import operation
     * @param pImportFormatQualifiers qualifiers for the format
     * @param pDesc description of the job/operation
     * @param pPayload payload for the import.  Use this argument when you want to use
     *                 a base-64 payload transmission format.  Use null for this argument
     *                 if no base64 is in use.
     * @return job bean
     * @throws OpenAPIException
     */
    public synchronized JobBean importExecute(AuthTokenBean pAuthToken,
                                 String pImportFormat,
                                 String[] pImportFormatQualifiers,
                                 String pDesc,
                                 byte[] pPayload)
        throws OpenAPIException {
        // Import starts are serialized on the shared instance, so decoding and starting for two
        // requests never overlap.
        try {
          ISecUser user = getUser(pAuthToken);
          // For the lightweight format the tooling-submission setting is checked first. When it is
          // off the call fails with 10600 as a WARNING carrying the setting's display name, before
          // the token is even validated.
          if(pImportFormat.equals(PayloadTranslatorFactory.PAYLOADTRANSLATOR_LIGHTWEIGHT)) {
            if(!SettingsBroker.getInstance().getBooleanSetting("cmee.tooling.submission.enabled"))
              throw new ImportExportException(10600,
                                      "WARNING",
                                      SettingsBroker.getInstance().getSetting("cmee.tooling.submission.enabled").getDescriptor().getDisplayName());
          }


            validateAuthToken(pAuthToken);
            // The lightweight format skips the admin check, so once submission is enabled any
            // valid token may import with it.
            if(!pImportFormat.equals(PayloadTranslatorFactory.PAYLOADTRANSLATOR_LIGHTWEIGHT))
              validateCanImportExport(user);            
          // A non-null byte payload wins. Otherwise the first message attachment is used, and a
          // request with neither fails with 10110.
          TempStreamHolder streamHolder = decodePayload(pPayload);                                                               
          return JobManager.getInstance().startImport(pAuthToken, 
                                  pImportFormat,
                                  pImportFormatQualifiers,
                                  pDesc,
                                  streamHolder.getInputStream(),
                                    streamHolder.getTempFile());
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }

    /**
     * kills a running job.
     * @param pAuthToken authentication token for security evaluation
     * @param pJob job bean
     * @throws OpenAPIException
     */
    public void importKill(AuthTokenBean pAuthToken,
                           JobBean pJob) throws OpenAPIException {
      DBconnection lConn = null;
      
        try {
          // Same flow as exportKill, including the connection label it passes.
          lConn = new DBconnection("ImportExportSubsystem.exportKill()");          
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            mMgr.cancel(lConn, pJob, pAuthToken);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally {
          if(lConn!=null)
            lConn.cleanup();
        }
    }

    /**
     * Lists import jobs.
     * @param pAuthToken authentication token for security evaluation
     * @return All of the Import jobs
     * @throws OpenAPIException
     */
    public JobBean[] importListJobs(AuthTokenBean pAuthToken) 
        throws OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            ISecUser user = getUser(pAuthToken);
            // Listing requires admin, whoever owns the jobs.
            validateCanImportExport(user);
            return JobFactory.getInstance().loadAllImportJobs();
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }

    /**
     * Returns normally only for an admin with a valid token; any other caller gets an exception,
     * so the answer is carried by whether it throws.
     */
    public void hasPermission(AuthTokenBean pAuthToken) throws OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            ISecUser user = getUser(pAuthToken);
            validateCanImportExport(user);
        } catch (ImportExportException ie) {
            throw ie;
        } catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }

    }


    /**
     * Obtains the status of an import operation
     * @param pAuthToken authentication token for security evaluation
     * @param pJob the job bean for the job to query
     * @return the reloaded job bean
     * @throws OpenAPIException
     */
    public JobBean importStatus(AuthTokenBean pAuthToken,
                                JobBean pJob) 
        throws OpenAPIException {        
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJob);
            // Returns a fresh copy from storage; the passed bean is used only for its ID.
            return JobFactory.getInstance().load(pJob.getID());
      } catch (ImportExportException ie) {
            throw ie;
        } catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    /**
     * Cleans up resources related to a job.
     * @param pAuthToken
     * @param pJobBean
     * @throws OpenAPIException
     */
    public void importCleanup(AuthTokenBean pAuthToken,
                              JobBean pJobBean) 
        throws OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean);            
            mMgr.cleanup(pJobBean);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }


    
    /**
     * Wraps the given payload in a stream, or, when no payload is given,
     * copies the first message attachment into a temporary file
     * @param pPayload
     * @return decoded stream
     */
    private TempStreamHolder decodePayload(byte[] pPayload) throws ImportExportException {
        // A byte payload, even an empty one, is used as-is. No temp file is made, so the holder's
        // file is null.
        if(pPayload != null) {
            return new TempStreamHolder(new ByteArrayInputStream(pPayload), null);
        }
        else {
            try {
                AttachmentPart[] lParts = getMessageAttachments();
                if(lParts.length > 0) {     
                  sLog.info("attachment location: " + lParts[0].getContentLocation());                                   
                  // Only the first attachment is read; any others are ignored.
                  File lTmpFile = File.createTempFile("flr","flr");
                  // deleteOnExit removes the file only when the JVM exits. The file is also passed
                  // in the holder alongside its stream.
                  lTmpFile.deleteOnExit();
                  sLog.info("temp file location for attachment: " + lTmpFile.getAbsolutePath());
                  FileOutputStream lFOS = new FileOutputStream(lTmpFile);
                  BufferedOutputStream lBOS = new BufferedOutputStream(lFOS);
                  try {
                    lParts[0].getDataHandler().writeTo(lBOS);
                    lBOS.flush();
                  } finally {
                    // Closing the buffered writer flushes and closes the file before it is reopened
                    // for reading.
                    lBOS.close();
                  }
                  FileInputStream lFIS = new FileInputStream(lTmpFile);
                  BufferedInputStream lBIS = new BufferedInputStream(lFIS);
                  
                  return new TempStreamHolder(lBIS, lTmpFile);
                }
            } catch (Exception e) {
                // Any failure while copying the attachment becomes 10105. Reaching the end with no
                // attachment gives 10110.
                throw new ImportExportException(10105, e);            
            }
            throw new ImportExportException(10110);
        }
    }
    
    private AttachmentPart[] getMessageAttachments() throws AxisFault {
        MessageContext msgContext = MessageContext.getCurrentContext();
        Message reqMsg = msgContext.getRequestMessage();
        Attachments messageAttachments = reqMsg.getAttachmentsImpl();
        // Without attachment support the request counts as having no attachments, which
        // decodePayload turns into 10110.
        if (null == messageAttachments) {
            System.out.println("no attachment support");
            return new AttachmentPart[0];
        } else {
            int attachmentCount = messageAttachments.getAttachmentCount();
            // The array is sized from the reported count and filled in iteration order, so index 0
            // is the first attachment listed.
            AttachmentPart[] attachments = new AttachmentPart[attachmentCount];
            Iterator it = messageAttachments.getAttachments().iterator();
            int count = 0;
            while (it.hasNext()) {
                AttachmentPart part = (AttachmentPart) it.next();
                attachments[count++] = part;
            }
            return attachments;
        }
    }
    
    /**
     * Validates that the user has necessary permissions
     * for importing/exporting
     * @param user
     * @throws OpenAPIException
     */
    private void validateCanImportExport(ISecUser user)
                                         throws OpenAPIException {
        // Import/export rights here mean admin rights; anything less fails with 10000.
        if (!RBACHelper.getInstance().isAdmin(user.getID()))
            throw new OpenAPIException(OAPIMessages.ERR_IMPEXP_PERMISSION_DENIED);
    }
    
    /**
     * Validates that the user for the auth token has necessary permissions
     * for importing/exporting.  If the user is different than the user of
     * the stored job record, the admin level is validated
     * @param pAuthToken
     * @param pJob
     * @throws OpenAPIException
     */
    private void validateCanImportExport(AuthTokenBean pAuthToken,
                                         JobBean pJob)
                                         throws OpenAPIException {
        ISecUser user = getUser(pAuthToken);
        // Ownership is read from the persisted record, not from the bean passed in, so the user ID
        // carried on the caller's bean plays no part in the decision.
        JobBean lStoredJob = loadStoredJob(pJob);
        // Only a matching owner skips the admin check. A missing record or a different owner falls
        // through to it, so admins can act on any job and others only on their own.
        if (lStoredJob == null || user.getID() != lStoredJob.getUserID())
            validateCanImportExport(user);
    }

    /**
     * Loads the persisted record for the given job
     * @param pJob job whose ID identifies the record
     * @return the stored job bean
     * @throws OpenAPIException
     */
    private JobBean loadStoredJob(JobBean pJob) throws OpenAPIException {
        try {
            return JobFactory.getInstance().load(pJob.getID());
        }
        catch (Exception e) {
            // An OpenAPIException from the load is kept as-is; anything else is wrapped as 100.
            if (e instanceof OpenAPIException)
                throw (OpenAPIException) e;
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    /**
     * get the latest message from the audit record associated with an
     * import/export job
     * @return latest audit message bean
     */
    public AuditMsgBean getLatestAuditMsg(AuthTokenBean pAuthToken,
                                        JobBean pJobBean) throws ImportExportException,
    OpenAPIException {
        AuditMsgBean lRet = null;
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean);
            List lAuditMsgs = null;
            AuditBean lAudit = null;
            
            lAudit = getAudit(pJobBean);
            
            // Only the first message of the returned list is used; null is returned when the job
            // has no audit messages.
            lAuditMsgs = AuditFactory.getInstance().load(lAudit,null,null,1);
            if (lAuditMsgs != null && lAuditMsgs.size() > 0) {
                lRet= (AuditMsgBean)lAuditMsgs.get(0);
            }
            
            return lRet;
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    private AuditBean getAudit(JobBean pJobBean) throws SQLException {
        HashMapList lQuery    = new HashMapList();
        List lAudits                  = null;
        AuditBean lAudit              = null;
        
        // Audits are matched by entity type "impexpjob" and entity ID equal to the job ID. The
        // first match is taken, and null is returned when there is none.
        lQuery.put("entityid",new Long(pJobBean.getID()));
        lAudits = AuditFactory.getInstance().load(
                                                  "impexpjob",
                                                  lQuery);
        
        if (lAudits != null && lAudits.size() > 0) {
            lAudit = (AuditBean) lAudits.get(0);
        }
        return lAudit;
    }
    /**
     * get the audit results for a job as a byte array
     * @param pFormat
     * @return formatted audit results
     * @throws ImportExportException
     * @throws OpenAPIException
     */
    public byte[] getAuditB64(AuthTokenBean pAuthToken,
                            JobBean pJobBean,
                            String pFormat) throws ImportExportException,
    OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean);
            // The audit is rendered to a temp file and read fully into memory, and the file is
            // deleted before returning.
            File lTmpFile = getTmpAuditFile();
            Audit lAudit = new Audit(getAudit(pJobBean));
            lAudit.format(lTmpFile,pFormat);
            ByteArrayOutputStream lOS = new ByteArrayOutputStream();
            FileInputStream lFIS = new FileInputStream(lTmpFile);
            
            // write the payload to b64 output
            try {
                int lCount = -1;
                byte[] lBuf = new byte[32*1024];
                while((lCount = lFIS.read(lBuf))!=-1) {
                    lOS.write(lBuf, 0, lCount);
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
            finally {
                lFIS.close();
            }
            lOS.flush();
            lOS.close();
            // The temp file is removed only on the success path.
            lTmpFile.delete();
            return lOS.toByteArray();        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        
    }

    private File getTmpAuditFile() throws IOException {
        File lFile = null;
        File lRet = null;
        
        try {
            // The configured audit directory is used when it exists. If it is missing or the
            // setting cannot be read, the system temp directory is used instead.
            lFile = new File(SettingsBroker.getInstance().getStringSetting("cmee.extframework.impexp.audit.dir"));
            if(!lFile.exists()) {
                DebugLog.getInstance().log("Directory path [" +
                                           SettingsBroker.getInstance().getStringSetting("cmee.extframework.impexp.audit.dir") + 
                                           "] does not exist.  Using default system temp directory.");
                lFile = null;
            }
        }
        catch(Exception e) {
            DebugLog.getInstance().log("Directory path setting could not be read.  Using default system temp directory.");

            lFile = null;
  
        }
        if(lFile==null)
            lRet = File.createTempFile("audit-", ".txt");
        else
            lRet = File.createTempFile("audit-", ".txt", lFile);
        
        return lRet;
    }
    
    /**
     * Sends the formatted audit as an attachment, passing 0 as the DIME results do; the temp file
     * is deleted after attachPayload returns.
     */
    public void getAuditDIME(AuthTokenBean pAuthToken,
                             JobBean pJobBean,
                             String pFormat) throws ImportExportException,
    OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean);
            File lTmpFile = getTmpAuditFile();
            Audit lAudit = new Audit(getAudit(pJobBean));
            lAudit.format(lTmpFile,pFormat);
            FileInputStream lFIS = new FileInputStream(lTmpFile);
            try {
                attachPayload(lFIS, DIME);
            }
            finally {
                lFIS.close();
            }
            lTmpFile.delete();
            return;
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    /**
     * Sends the formatted audit as an attachment, passing 1 as the SwA results do; the temp file
     * is deleted after attachPayload returns.
     */
    public void getAuditSwA(AuthTokenBean pAuthToken,
                            JobBean pJobBean,
                            String pFormat) throws ImportExportException,
    OpenAPIException {
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean);            
            File lTmpFile = getTmpAuditFile();
            Audit lAudit = new Audit(getAudit(pJobBean));
            lAudit.format(lTmpFile,pFormat);
            FileInputStream lFIS = new FileInputStream(lTmpFile);
            try {
                attachPayload(lFIS, SWA);
            }
            finally {
                lFIS.close();
            }
            lTmpFile.delete();
            return;
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    /**
     * Returns the formatted audit file itself and does not delete it, so the caller owns it.
     */
    public File getAuditFile(AuthTokenBean pAuthToken,
                             JobBean pJobBean,
                             String pFormat) throws ImportExportException,
    OpenAPIException {
        File lTmpFile = null;
        try {
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,pJobBean);            
            lTmpFile = getTmpAuditFile();
            Audit lAudit = new Audit(getAudit(pJobBean));
            lAudit.format(lTmpFile,pFormat);
            return lTmpFile;
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    /**
     * Use this method to list ALL jobs.
     * @param pAuthToken
     * @return List of JobBean instances
     * @throws ImportExportException
     * @throws OpenAPIException
     */
    public JobBean[] listJobs(AuthTokenBean pAuthToken) throws ImportExportException,
    OpenAPIException {
        // Admin-only listing of every job, imports and exports alike.
        try {
            validateAuthToken(pAuthToken);
            ISecUser user = getUser(pAuthToken);
            validateCanImportExport(user);            
            return JobFactory.getInstance().loadAll();
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
    
    /**
     * The job is loaded before the token is validated. The ownership check then runs on the loaded
     * bean and loads the record a second time by ID.
     */
    public JobBean jobStatus(AuthTokenBean pAuthToken,
                           JobBean pJob) throws OpenAPIException {
        try {
            JobBean lJobBean = JobFactory.getInstance().load(pJob.getID());
            validateAuthToken(pAuthToken);
            validateCanImportExport(pAuthToken,lJobBean);            
            return lJobBean;
        }
        catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
            sLog.error("Error",e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }
}
