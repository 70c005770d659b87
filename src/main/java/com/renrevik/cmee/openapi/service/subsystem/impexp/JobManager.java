package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;
import com.renrevik.geneva.cache.cluster.command.ServletComm;
import com.renrevik.log4j.Category;
import com.renrevik.util.BlobChunkedOutputStream;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class JobManager.
 * This class manages an import and an export job.
 */
public class JobManager {
    public static final long PROXY_TIMEOUT_DEFAULT = 10 * 60 * 1000;
    public static final long PROXY_INTERVAL_DEFAULT = 5000;
    // Logging
    private static Category sLog = Category.getInstance(JobManager.class);
    protected static JobManager sInstance = null;

    /**
     * Method getInstance.
     * @return JobManager
     */
    public static synchronized JobManager getInstance() {
        // The constructor resets stale jobs, deletes orphaned audits and starts the monitor, so
        // this work runs once per JVM and must stay inside the synchronized method.
        if (sInstance == null) {
            sInstance = new JobManager();
        }
        return sInstance;
    }

    /**
     * Constructor JobManager.
     * Constructor - resets all the jobs in state "cancelling", "running" or "pending" to "failed".
     */
    private JobManager() {
        try {
            JobBean[] lJobs = JobFactory.getInstance().loadAll();

            // A new instance has an empty mJobThreads, so no thread here owns a job left in a
            // transient state. In a cluster only jobs recorded for this server are reset, leaving
            // jobs on live nodes alone.
            for (int i = 0; i < lJobs.length; i++) {
                // If job was cancelling, running or pending then reset its state to
                // "failed".
                if ( (lJobs[i].getState().equals("cancelling") || lJobs[i].getState().equals("running") || lJobs[i].getState().equals("pending")) &&
                    // only reset if we're not clustered or the job belongs to this server
                    (!ServletComm.isClustered() ||
                    (ServletComm.isClustered() && lJobs[i].getClusterInfoID() == ServletCacheCommand.getLocalServer().getID()))) {
                    lJobs[i].setState("failed");
                    lJobs[i].save();
                }
            }
        } catch (ImportExportException e) {
            // A load or save failure is only logged, so construction still goes on to audit
            // cleanup and the monitor.
            sLog.error("**** Error resetting transient jobs to FAILED status.", e);
        }
        // Delete all orphaned audits.
        AuditFactory.getInstance().deleteOrphanedAudits();

        // Field initializers run before this body, so mJobThreads exists and the null mMonitor
        // initializer cannot overwrite the monitor started here.
        createMonitor();
    }

    // Map - key=JobBean, value=JobThread
    protected Map mJobThreads = Collections.synchronizedMap(new HashMap());

    protected JobMonitor mMonitor = null;

    /**
     * Method startExport.
     * Starts a new export job and returns a JobBean representing it.
     * By definition, startExport() is a non-blocking call.
     * @param AuthTokenBean pAuthToken
     * @param String pExportFormat
     * @param String[] pExportFormatQualifiers
     * @param String pDesc
     * @param String pQueryFormat
     * @param String pQuery
     * @return JobBean
     * @throws OpenAPIException
     * @throws ImportExportException
     */
    public synchronized JobBean startExport(AuthTokenBean pAuthToken, String pExportFormat, String[] pExportFormatQualifiers, String pDesc, String pQueryFormat, String pQuery)
        throws OpenAPIException, ImportExportException {
            // Job type codes used here: 1 export, 4 lightweight export, 2 import, 3 lightweight
            // import. A null format throws NullPointerException.
            int lJobType = JobBean.TYPE_EXPORT;

            // Lightweight export handles exports differently.
            if( pExportFormat.equals("lightweight") ) {
                lJobType = JobBean.TYPE_LIGHTWEIGHT_EXPORT;
            }

            // Create a new export job
            JobBean lJobBean = createNewJobBean(pAuthToken._getUserID(), pDesc, lJobType);
            ExportJob lJob = createNewExportJob(pAuthToken, lJobBean, pExportFormat, pExportFormatQualifiers, pQueryFormat, pQuery);
            JobThread lThread = createJobThread(lJob);

            lJobBean.log(1100, new String[] { "" + lJobBean.getID() }, "", pAuthToken._getUserID());
            // Launch the job in a new thread, callers can use return JobBean to monitor its status
            lThread.start();
            // Dont put in the job thread map until after thread is started.
            mJobThreads.put(lJobBean, lThread);

            return lJobBean;
        }

    /**
     * Makes a new job given a class name
     */
    private ExportJob createNewExportJob(AuthTokenBean pAuthToken, JobBean pJobBean, String pExportFormat,
            String[] pExportFormatQualifiers, String pQueryFormat, String pQuery) {
        // The system property can name a subclass with the public six-argument constructor below.
        // The "test" format overrides it. Any failure falls back to ExportJob with only a debug
        // log.
        String lJobClassName = System.getProperty("cmee.openapi.jobmanager.ExportJobClass");
        Class lJobClass = null;
        ExportJob lRet = null;

        sLog.debug("ExportFormat=[" + pExportFormat + "]");
        // testing flag to override
        if( pExportFormat != null && pExportFormat.equals("test")) {
            // use the test job class
            lJobClassName = "com.renrevik.cmee.openapi.service.subsystem.impexp.TestExportJob";
        }

        //----------------------------------------------------------------------
        // Create new ExportJob based on class name and constructor types.
        //----------------------------------------------------------------------
        try {
            if (lJobClassName == null) {
                lJobClass = ExportJob.class;
            } else {
                lJobClass = Class.forName(lJobClassName);
            }
            sLog.debug("Attempting to create job using class [" + lJobClassName + "]");
            Constructor lConstructor = lJobClass.getConstructor(new Class[] {
                    AuthTokenBean.class, JobBean.class, String.class, String[].class,
                    String.class, String.class });
            lRet = (ExportJob) lConstructor.newInstance(new Object[] { pAuthToken,
                    pJobBean, pExportFormat, pExportFormatQualifiers, pQueryFormat,
                    pQuery });
        } catch (Exception e) {
            sLog.debug("Error instantiating job:", e);
            lRet = new ExportJob(pAuthToken, pJobBean, pExportFormat, pExportFormatQualifiers, pQueryFormat, pQuery);
        }

        return lRet;
    }

    /**
     * Method startImport.
     * Starts a new import job and return a JobBean representing it.
     * @param AuthTokenBean pAuthToken (userId is stored in this object)
     * @param String pImportFormat the format of the payload
     * @param String[] pImportFormatQualifiers command-line parameters to format qualifying the import, specific to format
     * @param String pDesc a short description of the package that the user enters (or CLI can auto-generate)
     * @param InputStream pImportPayload the XML data to be imported.
     * @param File temp file holding the input stream
     * @return JobBean, or null if the payload could not be serialized
     * @throws OpenAPIException
     * @throws ImportExportException
     */
    public synchronized JobBean startImport(AuthTokenBean pAuthToken, String pImportFormat, String[] pImportFormatQualifiers, String pDesc, InputStream pImportPayload, File tempFile)
        throws OpenAPIException, ImportExportException {

            //------------------------------------------------------------------
            // Stash import parameters into JobBean.
            int lJobType = JobBean.TYPE_IMPORT;
            // Lightweight import handles imports differently.
            if (pImportFormat.equals("lightweight")) {
                lJobType = JobBean.TYPE_LIGHTWEIGHT_IMPORT;
            }
            // Create a new import job
            JobBean lJobBean = createNewJobBean(pAuthToken._getUserID(), pDesc, lJobType);

            //-------------------------------------------------------------------
            // Write the payload to the database if serialization is enabled
            // for this import format.
            //-------------------------------------------------------------------
            if ((SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.import.serialize") && !pImportFormat.equals("lightweight"))
                    || (SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.lightweight.import.serialize") && pImportFormat.equals("lightweight"))) {
                BlobChunkedOutputStream lOut = null;
                try {
                    Map lFields = new HashMap();
                    lFields.put("CREATEDBYID", new Long(lJobBean.getUserID()));
                    lFields .put("CREATEDDATE", lJobBean.getStartTime());

                    // Chunks are keyed by the job ID. ImportJob reads the same table, column and
                    // key back when its payload is null.
                    lOut = new BlobChunkedOutputStream("IMPEXPDATA", "BINARYDATA", "GROUPID", lJobBean.getID(), lFields);
                    byte[] lBuff = new byte[32768];
                    int lRead = 0;
                    while ((lRead = pImportPayload.read(lBuff)) != -1) {
                        lOut.write(lBuff, 0, lRead);
                    }
                    lOut.flush();
                    lOut.close();
                    lOut = null;
                    pImportPayload.close();
                    // Nulling the stream makes the job built below read its payload from the
                    // database.
                    pImportPayload = null;
                } catch (Exception ex) {
                    // the payload couldn't be saved to the db, so no job is returned
                    ex.printStackTrace();
                    try {
                        if (lOut != null) {
                            lOut.close();
                        }
                    } catch (Exception e) {
                        sLog.error("Error closing import payload output stream.", e);
                    }
                    try {
                        if (pImportPayload != null) {
                            pImportPayload.close();
                        }
                    } catch (Exception e) {
                        sLog.error("Error closing import payload input stream.", e);
                    }
                    // The job bean created above already exists; callers must handle a null
                    // return.
                    return null;
                }
            }

            ImportJob lJob = createNewImportJob(pAuthToken, lJobBean, pImportFormat, pImportFormatQualifiers, pImportPayload, tempFile);

            JobThread lThread = createJobThread(lJob);

            //---------------------------------------------------------------------
            // If we aren't serializing the import, then launch the job in a new
            // thread.  Callers can optionally use return JobBean (for GUI).
            // Don't put in the job thread map until after thread is started.
            //---------------------------------------------------------------------
            boolean lStartJob = false;
            // Reads the same setting as the serialize decision above, so a serialized import is
            // registered in mJobThreads here but not started.
            if (pImportFormat.equals("lightweight")) {
                lStartJob = !SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.lightweight.import.serialize");
            } else {
                lStartJob = !SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.import.serialize");
            }
            if (lStartJob) {
                lJobBean.log(1101, new String[] { Long.toString(lJobBean.getID()) }, "", pAuthToken._getUserID());
                lThread.start();
            } else {
                lJobBean.log(1114, new String[] { Long.toString(lJobBean.getID()) }, "", pAuthToken._getUserID());
            }
            mJobThreads.put(lJobBean, lThread);

            if ((SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.import.serialize")) || (SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.lightweight.import.serialize"))) {
                // Fires when either serialize setting is on, even if this import's own format is
                // not serialized.
                mMonitor.interrupt();
            }
            return lJobBean;
        }

    /**
     * Makes a new job given a class name
     */
    private ImportJob createNewImportJob(AuthTokenBean pAuthToken, JobBean pJobBean, String pImportFormat,
            String[] pImportFormatQualifiers, InputStream pImportPayload, File pTempFile) {
        // Same override rules as for exports, with the five-argument constructor. The temp file is
        // set afterwards, whichever class was built.
        String lJobClassName = System.getProperty("cmee.openapi.jobmanager.ImportJobClass");
        Class lJobClass = null;
        ImportJob lRet = null;

        // testing flag to override
        if( pImportFormat != null && pImportFormat.equals("test")) {
            // use the test job class
            lJobClassName = "com.renrevik.cmee.openapi.service.subsystem.impexp.TestImportJob";
        }

        //----------------------------------------------------------------------
        // Create new ImportJob based on class name and constructor types.
        //----------------------------------------------------------------------
        try {
            if (lJobClassName == null) {
                lJobClass = ImportJob.class;
            } else {
                lJobClass = Class.forName(lJobClassName);
            }
            Constructor lConstructor = lJobClass.getConstructor(new Class[] {
                    AuthTokenBean.class, JobBean.class, String.class,
                    String[].class, InputStream.class });
            lRet = (ImportJob) lConstructor.newInstance(new Object[] {
                    pAuthToken, pJobBean, pImportFormat, pImportFormatQualifiers,
                    pImportPayload });
        } catch (Exception e) {
            lRet = new ImportJob(pAuthToken, pJobBean, pImportFormat,
                    pImportFormatQualifiers, pImportPayload);
        }

        // set the file for the job
        lRet.setTempFile(pTempFile);

        return lRet;
    }

    /**
     * Method cancel.
     * Cancels an import or an export package that is currently running.
     * Fails silently if the given JobBean is in a state that is not stopable (not running or pending)
     * @param pConn database connection
     * @param JobBean pJob              
     * @param AuthTokenBean pAuthToken
     * @throws ImportExportException     
     * @throws OpenAPIException
     */
    public void cancel(DBconnection pConn, JobBean pJob, AuthTokenBean pAuthToken) throws ImportExportException,
            OpenAPIException {
            // Restarts the monitor if it has died. Only createMonitor is synchronized here, not
            // the whole cancel.
            createMonitor();
            

            // Get fully loaded job bean
            JobBean lJob = JobFactory.getInstance().load(pJob.getID());

            // If this is an admin, or the user created the job, then let it through
            // Get an ISecUser for the authtoken
            ISecUser lUser = SecUserFactory.getInstance().load(pConn, pAuthToken._getUserID());

            // Only the job's creator or an admin may cancel; anyone else gets code 10000.
            if (lUser.getID() != lJob.getUserID() && !CMEEChecker.isAdmin(lUser)) {
                throw new OpenAPIException(OAPIMessages.ERR_IMPEXP_PERMISSION_DENIED);
            }

            // If the job matches this one and is running or pending ...
            if (lJob.getState().equals("running") || lJob.getState().equals("pending")) {
            	// Note for serializing job mgr, if the job is pending, we don't have to let it run now
            	if ((SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.import.serialize")
            			|| SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.lightweight.import.serialize"))
            			&& lJob.getState().equals("pending")){
            		
            		// Under serialization a pending job was never started, so it goes straight to
            		// cancelled. Otherwise it is marked cancelling, and the running job is left to
            		// act on it.
            		lJob.setState("cancelled");
            		lJob.save();
            	} else {

            		// Change the job state to cancelling.
            		lJob.setState("cancelling");
            		lJob.save();
            	}
            }
        }

    /**
     * Removes a given JobBean and all attached Audit objects
     * @param JobBean pJobBean
     * @throws ImportExportException
     */
    public void cleanup(JobBean pJobBean) throws ImportExportException {
        JobFactory.getInstance().cleanup(pJobBean);
    }

    /**
     * Create the job monitor if it has not been created before
     * or restart the original if it has died for some reason
     */
    private synchronized void createMonitor() {
        // Synchronized so two callers cannot start two monitors. A live monitor is reused; a
        // missing or dead one is replaced.
        if (mMonitor != null) {
            if (mMonitor.isAlive()) {
                return;
            }
        }
        mMonitor = new JobMonitor(this);
        mMonitor.start();
    }

    /**
     * Method createNewJobBean.
     * @param long pUserID
     * @param String pDesc
     * @param int pType
     * @return JobBean
     * @throws OpenAPIException
     * @throws ImportExportException
     */
    public JobBean createNewJobBean(long pUserID, String pDesc, int pType)
        throws OpenAPIException, ImportExportException {
        JobBean lJob = null;
        // In a cluster the job is tagged with this server's ID. The constructor uses that ID to
        // decide which jobs to reset at startup.
        boolean lIsClustered = CacheFactory.getInstance().isClustered();
        try {
            if (lIsClustered) {
                long localServerID = ServletCacheCommand.getLocalServer().getID();
                lJob = JobFactory.getInstance().create(pUserID, pDesc, pType, localServerID);
            } else {
                lJob = JobFactory.getInstance().create(pUserID, pDesc, pType);
            }
            return lJob;
        } catch (OpenAPIException oae) {
            // OpenAPIException passes through unchanged; anything else is wrapped as 10101 SEVERE
            // with the description.
            throw oae;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new ImportExportException(10101, "SEVERE",
                    new Object[] { pDesc }, e);
        }
    }

    /**
     * Factory method for the job thread
     * @param AbstractJob pJob
     */
    private JobThread createJobThread(AbstractJob pJob) {
        // The property can name a JobThread subclass with an (AbstractJob, JobManager)
        // constructor. On any failure the fallback thread keeps its default name, because setName
        // runs only in the try.
        String lThreadClassName = System.getProperty("cmee.openapi.jobmanager.ThreadClass");
        Class lThreadClass = null;
        JobThread lRet = null;

        if (lThreadClassName == null) {
            lThreadClass = JobThread.class;
        }
        //----------------------------------------------------------------------
        // Create new JobThread using constructor and parameter types.
        //----------------------------------------------------------------------
        try {
            if (lThreadClass == null) {
                lThreadClass = Class.forName(lThreadClassName);
            }
            Constructor lConstructor = lThreadClass.getConstructor(
                    new Class[] { AbstractJob.class, JobManager.class });

            lRet = (JobThread) lConstructor.newInstance(new Object[] { pJob,
                    this });
            lRet.setName("JobThread - JobID = " + pJob.getJobBean().getID());
        } catch (Exception e) {
            lRet = new JobThread(pJob, this);
        }
        return lRet;
    }

    /**
     * Method getJob.
     * Loads (if needed) and returns an AbstractJob.
     * @param JobBean pJob
     * @return AbstractJob (either an ExportJob or an ImportJob)
     * @throws ImportExportException
     */
    public AbstractJob getJob(JobBean pJob) throws ImportExportException {
        JobThread lThread = getJobThread(pJob);
        AbstractJob lJob = null;

        // With proxy creation on, getJobThread in this class never returns null, so this fires
        // only if it is overridden.
        if (lThread == null) {
            throw new ImportExportException(10104, "ERROR", "" + pJob.getID());
        }
        lJob = lThread.getJob();

        return lJob;
    }

    protected JobThread getJobThread(JobBean pJob) {
        return getJobThread(pJob, true);
    }

    /**
     * If the job is not found in the hashmap and the argument is true
     * then a JobProxyThread will be created to read this job
     * @param JobBean pJob
     * @param boolean pCreateProxy
     */
    protected JobThread getJobThread(JobBean pJob, boolean pCreateProxy) {
        JobThread lThread = (JobThread) mJobThreads.get(pJob);
        if ((lThread == null) && pCreateProxy) {
            // A job missing from this JVM's map gets a new proxy on every call. The proxy is never
            // stored in mJobThreads.
            lThread = new JobProxyThread(pJob);
        }
        return lThread;
    }

    /**
     * Reads the setting; PROXY_TIMEOUT_DEFAULT (10 * 60 * 1000 = 600000 ms) is not consulted here.
     */
    public long getProxyTimeout() {
        return SettingsBroker.getInstance().getLongSetting("cmee.extframework.impexp.proxy.timeout");
    }

    public long getProxyInterval() {
        return SettingsBroker.getInstance().getLongSetting("cmee.extframework.impexp.proxy.period");
    }

    /**
     * This returns the live synchronized map. Iterating it needs a lock on the map itself.
     */
    public Map getJobThreads() {
        return mJobThreads;
    }

    public synchronized void refreshJobMonitor() {
        mMonitor.setBreak(true);
        mMonitor.interrupt();
        try {
            // Waits for the old monitor to end. Otherwise isAlive would still be true and
            // createMonitor would start no new one.
            mMonitor.join();
        } catch (Exception e) {
            DebugLog.getInstance().log("===> Error waiting for job monitor to exit...");
            DebugLog.getInstance().printStackTrace(e);
        }
        createMonitor();
    }
}
