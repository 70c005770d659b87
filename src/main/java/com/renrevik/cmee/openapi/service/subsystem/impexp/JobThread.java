/*
 * Runs an AbstractJob on its own thread: run() passes the JobManager to the job's perform method,
 * and cancel and timeout requests are forwarded to the job. With the no-argument constructor no
 * job is set, so run() returns at once; a subclass such as JobProxyThread assigns mJob itself.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.exception.ImportExportException;

public class JobThread
      extends Thread
{
// __________________________________________________________________________
//                                                                    members
   protected AbstractJob mJob = null;
   protected JobManager mMgr = null;


// __________________________________________________________________________
//                                                               constructors

   public JobThread()
   {
      super();
   }

   public JobThread( AbstractJob pJob, JobManager pMgr )
   {
      super();
      mJob = pJob;
      mMgr = pMgr;
   }


// ----------------------------------------------------------------------------

   public void cancelJob() throws ImportExportException
   {
      mJob.cancel();
   }

   /**
    * Synchronized, so this thread holds its own monitor for the whole job, and other synchronized
    * calls on it wait until perform returns.
    */
   public synchronized void run()
   {
      if( mJob == null )
      {
         return;
      }
      
      mJob.perform( mMgr );
   }

   /**
    * Returns immediately here; only the proxy subclass polls for completion.
    */
   public synchronized void waitForJobCompletion()
         throws ImportExportException
   {
      // This method is only implemented in JobProxyThread class.
   }

   public AbstractJob getJob()
   {
      return mJob;
   }

   public void timeoutJob()
   {
      mJob.timeout();
   }
}
