package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ImportExportException;

/**
 * Stands in for a job held by another server. Nothing runs locally; completion is learned by
 * polling the job's stored state.
 */
public class JobProxyThread
      extends JobThread
{
// __________________________________________________________________________
//                                                                    members
   protected JobBean mJobBean = null;


// __________________________________________________________________________
//                                                               constructors

   public JobProxyThread( JobBean pJob )
   {
      super();
      mJobBean = pJob;
      mJob = new ProxyJob( pJob );
   }


// ----------------------------------------------------------------------------

   public void cancelJob() throws ImportExportException
   {
      // Jobs running on other servers cannot be cancelled from here.
      throw new ImportExportException( 103 );
   }

   public AbstractJob getJob()
   {
      return super.getJob();
   }

   /**
    * Empty, so starting this thread does no work on this server.
    */
   public synchronized void run()
   {
   }

   /**
    * Reloads the job every proxy interval until its state is not running or pending, or the proxy
    * timeout passes. A job not yet running, such as pending, is waited on as well.
    */
   public synchronized void waitForJobCompletion()
         throws ImportExportException
   {

      long lStartTime = System.currentTimeMillis();

      try
      {
         while( System.currentTimeMillis() - lStartTime < JobManager.getInstance().getProxyTimeout() )
         {
            JobBean lBean = JobFactory.getInstance().load( mJobBean.getID() );

            if( !lBean.getState().equals( "running" ) && !lBean.getState().equals( "pending" ) )
            {
               break;
            }
            Thread.sleep( JobManager.getInstance().getProxyInterval() );
         }

         // Reaching the timeout counts as failure even if the loop stopped by break.
         if (System.currentTimeMillis() - lStartTime >=
             JobManager.getInstance().getProxyTimeout())
         {
            throw new ImportExportException( 10113 );
         }
      }
      catch( InterruptedException e )
      {
         throw new ImportExportException( 10112, e );
      }
      // Job exceptions thrown by the peer propagate here for
      // presentation to the caller.
      catch (ImportExportException e)
      {
         throw e;
      }
      // For all other exceptions, map to a generic top-level
      // exception.
      catch (Exception e)
      {
         throw new ImportExportException(
                           10112, e );
      }
   }

}
