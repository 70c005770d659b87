/*
 * Gives a read-only view of a job known only by its JobBean, without the manager or runtime state
 * of a running job. Only three operations work: getJobBean, isCanceled and getPayload. Every other
 * operation, including doJob and cancel, throws ImportExportException with code 103. isCanceled
 * reloads the bean through JobFactory by its ID before answering, so it reflects the job's current
 * stored state rather than the state captured at construction. getPayload builds a new chunked
 * stream over the stored payload data, keyed by the job's ID.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.util.BlobChunkedInputStream;

import java.io.InputStream;

/**
 * The Class ProxyJob. Only the job bean, the cancel state and the payload are
 * available; every other operation throws.
 */
public class ProxyJob
    extends AbstractJob
{

  /**
   * Constructor
   * 
   * @param bean Job bean for this job.
   */
  public ProxyJob(JobBean bean)
  {
    // The bean passed here is replaced on every isCanceled call, so other methods see whichever
    // bean was loaded last.
    super(bean);
  }

  /*
   * @see
   * com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#doJob()
   */
  @Override
  protected void doJob() throws ImportExportException, ImportExportCanceledException
  {
    // The job cannot be run through a proxy; the proxy only observes it.
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#cancelJob()
   */
  @Override
  protected void cancelJob() throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /**
   * Not supported for a proxy job.
   * 
   * @throws ImportExportException always
   */
  @Override
  public void cancel() throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#getCancelThrowable()
   */
  @Override
  public Throwable getCancelThrowable() throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#getJobBean()
   */
  @Override
  public JobBean getJobBean() throws ImportExportException
  {
    // Returns the bean as it is, without reloading; call isCanceled first for a fresh copy from
    // JobFactory.
    return super.getJobBean();
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#getManager()
   */
  @Override
  public JobManager getManager() throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#getPerformThrowable()
   */
  @Override
  public Throwable getPerformThrowable() throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#isCanceled()
   */
  @Override
  public boolean isCanceled() throws ImportExportException
  {
    // reload the job so the cancel state is current
    mJob = JobFactory.getInstance().load(mJob.getID());
    // Reloading first means a cancel stored after this proxy was built is reported here.
    return super.isCanceled();
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#setCanceled(boolean)
   */
  @Override
  public void setCanceled(boolean canceled) throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#setJobBean(com.renrevik.framework.databeans.JobBean)
   */
  @Override
  public void setJobBean(JobBean job) throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#setManager(com.renrevik.cmee.openapi.service.subsystem.impexp.JobManager)
   */
  @Override
  public void setManager(JobManager manager) throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#setPayload(java.io.InputStream)
   */
  @Override
  public void setPayload(InputStream payload) throws ImportExportException
  {
    throw new ImportExportException(103);
  }

  /*
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#getPayload()
   */
  @Override
  public InputStream getPayload() throws ImportExportException
  {
    // Builds a new stream on each call, over the IMPEXPDATA, BINARYDATA and GROUPID names, with
    // the current bean's ID as the key; the caller owns the returned stream.
    return new BlobChunkedInputStream(
                                      "IMPEXPDATA",
                                      "BINARYDATA",
                                      "GROUPID",
                                      getJobBean().getID());
  }
}
