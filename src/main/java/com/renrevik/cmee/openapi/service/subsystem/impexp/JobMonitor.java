/*
 * Runs a background thread that, once per configured period, reviews every import/export job
 * record against the database clock. It times out jobs that exceed the maximum runtime or go idle
 * too long, prunes orphaned jobs, and removes finished jobs after an auto-cleanup delay. When
 * either import serialization setting is on, it starts the lowest-ID pending job of the serialized
 * types, but only when none of those types is running. It starts only a thread held in the
 * JobManager's map, and marks the job failed if no enabled cluster peer owns it. Settings are
 * re-read on every cycle, and the loop ends only after setBreak(true).
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ExceptionUtil;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;
import com.renrevik.log4j.Category;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobMonitor
      extends Thread
{
//_____________________________________________________________________________
//                                                                    constants
   private static Category sLog = Category.getInstance( JobMonitor.class );

   public static final long PERIOD_DEFAULT             = 5 * 1000L;   // 5sec
   public static final long MAX_IDLE_DEFAULT           = 10L * 60L * 1000L;  // 10min in msec
   public static final long REX_MAX_IDLE_DEFAULT       = 10L * 60L * 1000L;  // 10min in msec
   public static final long MAX_RUNTIME_DEFAULT        = 0L;          // no timeout on max runtime
   public static final long AUTO_CLEANUP_DEFAULT       = 60L * 60L * 1000L;  // 1hour in msec
//_____________________________________________________________________________
//                                                                      members
   private long mPeriod = JobMonitor.PERIOD_DEFAULT;
   /**
    * Zero turns the runtime limit off in pruneJobs; otherwise an unfinished job whose start time
    * is more than this many milliseconds before the database time is timed out.
    */
   private long mMaxRuntime = JobMonitor.MAX_RUNTIME_DEFAULT;
   /**
    * Zero turns auto-cleanup off; otherwise a cancelled, timedout, completed or failed job whose
    * last update is older than this many milliseconds is handed to the manager for cleanup.
    */
   private long mAutoCleanup = JobMonitor.AUTO_CLEANUP_DEFAULT;
   /**
    * Volatile so that a setBreak call from another thread is seen by the run loop at its next
    * check.
    */
   private volatile boolean mBreak = false;
   /**
    * Stays null with the no-argument constructor, and startPendingJobs then never starts a job.
    */
   private JobManager mMgr = null;
// __________________________________________________________________________
//                                                               constructors

   public JobMonitor()
   {
      // The creation time in the thread name tells apart monitors created at different moments.
      super( "Import/Export Job Monitor - " + new Date() );
      // Overwrites the field initializers with whatever the settings broker returns, so the
      // defaults above only hold until this call.
      readConfig();
   }

   private void readConfig()
   {
      mPeriod = SettingsBroker.getInstance().getLongSetting(
            "cmee.extframework.impexp.monitor.period" );
      mMaxRuntime = SettingsBroker.getInstance().getLongSetting(
            "cmee.extframework.impexp.monitor.maxruntime" );
      mAutoCleanup = SettingsBroker.getInstance().getLongSetting(
            "cmee.extframework.impexp.monitor.autocleanup" );
   }


   public JobMonitor( JobManager pMgr )
   {
      // Chaining to this() reads the configuration before the manager is attached.
      this();
      mMgr = pMgr;
   }

// ----------------------------------------------------------------------------

   public void setBreak( boolean pBreak )
   {
      // Takes effect at the next loop check; interrupting the thread as well cuts the current
      // sleep short, because the InterruptedException is swallowed and the loop condition is
      // re-tested at once.
      mBreak = pBreak;
   }

   public void run()
   {
      sLog.info( "JobMonitor starting at [" + new Date() + "]..." );

      // Each cycle prunes first, then starts a pending job when serialization applies, then sleeps
      // for mPeriod.
      while( !mBreak )
      {
         try
         {
            // Re-read config, just in case....
            readConfig();
            pruneJobs();
            // When import serialization is enabled, start the next pending
            // import job once no job of the same kind is running.
            boolean lLightweightSerialize = SettingsBroker.getInstance()
                  .getBooleanSetting("cmee.impexp.lightweight.import.serialize");
            boolean lRegularSerialize = SettingsBroker.getInstance()
                  .getBooleanSetting("cmee.impexp.import.serialize");

            // Each setting selects its own job type, so startPendingJobs is called only when at
            // least one of the flags is true and its WHERE clause can be built.
            if (lLightweightSerialize || lRegularSerialize)
            {
               startPendingJobs(lLightweightSerialize, lRegularSerialize);
            }

            // An interrupt during this sleep lands in the empty catch below and skips straight to
            // the mBreak check.
            sleep( mPeriod );
         }
         catch( InterruptedException ie )
         {
         }
         catch( Throwable e )
         {
            // Any other failure is logged and the loop goes on; the sleep is skipped on this path,
            // so the next cycle starts immediately.
            sLog.error( "======================\nError Occurred in " +
                  "Import/Export Job Monitor\n======================", e );
            String lTestingEnabled = SettingsBroker.getInstance().getStringSetting(
                  "cmee.extframework.test.enabled" );

            // Only when the test setting holds exactly this text is every job in the running state
            // marked failed, with the stack trace as its error message; any failure while doing so
            // is swallowed.
            if (lTestingEnabled != null
                  && lTestingEnabled.equals("enable testing methods"))
            {
               try
               {
                  JobBean[] lBeans = null;
                  lBeans = JobFactory.getInstance().loadAll( false );

                  for( int i = 0; i < lBeans.length; i++ )
                  {
                     JobBean lJobBean = lBeans[i];

                     if( lJobBean.getState().equals( "running" ) )
                     {
                        // The job is reloaded by its ID before its state and message are changed
                        // and saved.
                        lJobBean = JobFactory.getInstance().load( lJobBean.getID() );
                        lJobBean.setState( "failed" );
                        StringWriter lWriter = new StringWriter();
                        e.printStackTrace( new PrintWriter( lWriter ) );

                        lJobBean.setErrorMsg( "JOB MONITOR EXCEPTION\n" +
                              ExceptionUtil.generateStackTraceString( e,
                              "No StackTrace Available." ) );
                        lJobBean.save();
                     }
                  }
               }
               catch( Throwable t )
               {
                  ;
               }
            }
         }
      }
   }

   /**
    * Looks for the lowest pending job ID among the serialized types while none of those types is
    * running, and starts its thread if this server holds it. Otherwise it fails the job unless an
    * enabled peer owns it; the cursor and connection are always released in finally.
    */
   private void startPendingJobs( boolean pLightweightSerialize, boolean
         pRegularSerialize )
   {
      DBconnection lConn = null;
      DBcursorEx selectCursor = null;
      try
      {
         lConn = new DBconnection( "JobMonitor.startPendingJobs()" );

         // Check to see if we have a lightweight or regular import/export
         // that is pending and that is waiting to start running.
         String lWhereClause = "(";

         // The three branches cover every flag combination the caller allows: both flags give
         // "(type=2 or type=3)", lightweight only gives "(type=3)", and regular only gives
         // "(type=2)".
         if( pLightweightSerialize && pRegularSerialize)
         {
            lWhereClause = lWhereClause + "type=2 or type=3)";
         }
         else if( pLightweightSerialize && !pRegularSerialize)
         {
            lWhereClause = lWhereClause + "type=3)";
         }
         else if( !pLightweightSerialize && pRegularSerialize)
         {
            lWhereClause = lWhereClause + "type=2)";
         }

         // The same clause is used in both the outer query and the not-exists subquery, so with
         // both flags a running type 2 job keeps a pending type 3 job waiting, and the reverse
         // also holds.
         String lSql = "select min(ID) from IMPEXPJOBS where state='pending' and " +
               lWhereClause+  " and not exists (select id from IMPEXPJOBS where state='running' and "+ lWhereClause +")";
         selectCursor = lConn.getNativeConnection().prepareCursor( lSql );
         boolean lRc = selectCursor.doSelect();
         // A job is considered only if the select succeeded and returned a row.
         boolean lJobNeedsToBeStarted = lRc && selectCursor.fetch();
         // Without a manager there is no thread map to search, so nothing is started or failed.
         Map lMapOfJobs = ( mMgr == null ? null : mMgr.getJobThreads() );

         if( lMapOfJobs != null && lJobNeedsToBeStarted )
         {
            boolean lStartedJob = false;
            // Column 1 is the min(ID) of the query.
            long lNextJobID = selectCursor.getLong( 1 );

            // Look in JobManager's map of threads to see if the next
            // pending job is held on this server.
            if (lNextJobID != 0) {
               // The map is keyed by JobBean with JobThread values, and beans are matched by ID,
               // not by equality, because the ID comes from the database.
               Set lJobBeanSet = lMapOfJobs.keySet();
               Iterator lJobBeanIter = lJobBeanSet.iterator();

               while( !lStartedJob && lJobBeanIter.hasNext() )
               {
                  JobBean lJobBean = ( JobBean ) lJobBeanIter.next();

                  if (lJobBean.getID() == lNextJobID)
                  {
                     JobThread lJobThread = ( JobThread ) lMapOfJobs
                           .get( lJobBean );
                     // Mark the job as running when it's next to go.
                     lJobBean.setState( "running" );
                     // Saving the running state before the start makes the next cycle's not-exists
                     // subquery see a running job, so no second job of these types is started.
                     JobFactory.getInstance().save( lJobBean );

                     // A thread that is already alive is not started a second time.
                     if( !lJobThread.isAlive() )
                     {
                        lJobThread.start();
                     }

                     lStartedJob = true;
                  }
               }

               // With a null or empty peer list, a job not held here stays pending and is checked
               // again next cycle.
               List lPeerList = ServletCacheCommand.getPeerList();

               // If we couldn't start the next job in the queue, because it
               // doesn't exist locally on this machine, let's:
               // a)  See if it exists on another machine.
               // b)  If it doesn't exist on another machine, flag it as failed
               //     in the database.
               if( !lStartedJob && lPeerList != null && lPeerList.size() > 0 )
               {

                  boolean lFoundPeer = false;
                  // The job is loaded on the open connection to read the ID of the server that
                  // owns it.
                  JobBean lBean = JobFactory.getInstance().load( lConn, lNextJobID );
                  long lClusterInfoID = lBean.getClusterInfoID();
                  Iterator lPeerListIter = lPeerList.iterator();

                  // A cluster info ID of zero skips the search, so a job with no recorded owner is
                  // marked failed.
                  while( lClusterInfoID != 0 && !lFoundPeer && lPeerListIter
                        .hasNext() )
                  {
                     ServerInfo lServerInfo = ( ServerInfo ) lPeerListIter
                           .next();

                     // The peer must both match the owner ID and be enabled; a disabled owner
                     // counts as missing.
                     if( lServerInfo.getID() == lClusterInfoID && lServerInfo
                           .isEnabled() )
                     {
                        lFoundPeer = true;
                     }
                  }

                  if( !lFoundPeer )
                  {
                     // Once failed, the job is no longer pending, so the next cycle's min(ID)
                     // moves on to the next pending job.
                     lBean.setState( "failed" );
                     JobFactory.getInstance().save( lConn, lBean );
                  }
               }
            }
         }
      }
      catch( Throwable t )
      {
         // Errors are logged and swallowed so that the monitor loop keeps running.
         sLog.error( "Exception thrown:\n", t );
         t.printStackTrace();
      }
      finally
      {
         if( selectCursor != null )
         {
            selectCursor.cleanup();
         }
         if( lConn != null )
         {
            lConn.cleanup();
         }
      }
   }

   /**
    * Reads the setting on every call, so a change applies to the next job checked. A value of zero
    * turns idle timeouts off in pruneJobs, and the orphan check there then compares against zero.
    */
   private long getMaxIdle(JobBean pJobBean)
   {
      long lMaxIdle = 0;

      switch (pJobBean.getType())
      {
         case JobBean.TYPE_REX_TRANSACTION:
            //  REX transaction imports use their own max idle setting.
            lMaxIdle = SettingsBroker.getInstance().getLongSetting(
                                  "cmee.extframework.impexp.monitor.rex.maxidle");
            break;

         default:
            lMaxIdle = SettingsBroker.getInstance().getLongSetting(
                  "cmee.extframework.impexp.monitor.maxidle");
            break;
      }
      return lMaxIdle;
   }

   /**
    * Synchronized on the monitor, so an outside call and the monitor loop never prune at the same
    * time.
    */
   public synchronized void pruneJobs()
   {
      JobThread lJobThread = null;
      JobBean lJobBean = null;
      long lDatabaseTime = 0;
      JobBean[] lBeans = null;
      // Read once per pass and used only to decide which server may prune an orphaned job.
      boolean lIsClustered = CacheFactory.getInstance().isClustered();

      try
      {
         // Get all of the existing job beans
         lBeans = JobFactory.getInstance().loadAll( false );

         // Get the current time from the database
         lDatabaseTime = getDatabaseTime();
         sLog.debug( "database time is: " + new Date( lDatabaseTime) );

         for( int i = 0; i < lBeans.length; i++ )
         {
            // Check if the job timed out
            lJobBean = lBeans[i];

            boolean lTimedOut = false;
            long lMaxIdle = getMaxIdle(lJobBean);

            sLog.debug("job status: isNotFinished=" + lJobBean._isNotFinished()
                       + "; isTimedout=" + lJobBean._isTimedout()
                       + "; checking " + (lDatabaseTime -
                                          lJobBean.getUpdateTime().getTime())
                       + " > " + lMaxIdle);
            // Only jobs that are unfinished and not yet timed out qualify. Example: with
            // maxRuntime 0 and maxIdle 600000, a job last updated 700000 ms before database time
            // is timed out, while one at 500000 is left alone.
            lTimedOut = lJobBean._isNotFinished() && !lJobBean._isTimedout() &&
                  ((mMaxRuntime != 0 && (lDatabaseTime - lJobBean.getStartTime().getTime()
                                        > mMaxRuntime)) ||
                     ((lMaxIdle != 0 &&
                           (((lDatabaseTime - lJobBean.getUpdateTime().getTime())
                              > lMaxIdle)))));
            if (lTimedOut)
            {
               sLog.debug("we should time out the job");
               // Looks up the thread for this job, which is null when the job has none here.
               lJobThread = JobManager.getInstance().getJobThread( lJobBean,
                                                                   false);
               // If the thread is still running, send a kill signal
               if( lJobThread != null && lJobThread.isAlive() )
               {
                  sLog.debug("actually cleaning up the job, thread is alive");
                  sLog.info("  -> Pruning job with id =[" + lJobBean.getID() +
                      "] and description=[" + lJobBean.getDesc() + "]." +
                      " (" + (lDatabaseTime - lJobBean.getUpdateTime().getTime()) +
                      " last update > " + lMaxIdle + " max idle)");
                  // Interrupting first wakes a thread blocked in a wait or sleep, and then the job
                  // itself is told it timed out.
                  lJobThread.interrupt();
                  lJobThread.timeoutJob();
               }
               // Else the thread is dead or doesn't exist at all, but the job
               // was not finished yet, so we probably ran into an exception.
               // Kill the job now.
               else
               {
                  // If the REX import is on this server but its thread
                  // is dead, the job was never closed, so we need to close it
                  // out right now.
                  if (lJobBean.getType() == JobBean.TYPE_REX_TRANSACTION &&
                        (ServletCacheCommand.getLocalServer().getID()
                           == lJobBean.getClusterInfoID()))
                  {
                     // A REX transaction job owned by this server is closed at once, with no 3x
                     // idle wait, because its transaction would otherwise stay open.
                     lJobBean = pruneJob( lJobBean.getID() );
                  }
                  else
                  {

                     // Other orphaned jobs wait three times the max idle; with 600000 that is
                     // 1800000 ms since the last update.
                     boolean lPrune = false;

                     // If idle for 3x the expected max idle time, remove job!
                     if( lDatabaseTime - lJobBean.getUpdateTime().getTime()
                           > (3 * lMaxIdle) )
                     {
                        lPrune = true;

                        // In a cluster only the owning server prunes, and only when its local ID
                        // is positive; the outer true is overridden for every other server.
                        if( lIsClustered )
                        {
                           long localServerID = ServletCacheCommand
                                 .getLocalServer().getID();

                           if( localServerID > 0 && localServerID
                                 == lJobBean.getClusterInfoID() )
                           {
                              // always prune orphaned jobs if in cluster and
                              // is own server's job. may cause prune on self, but this
                              // is ok
                              lPrune = true;
                           }
                           else
                           {
                              lPrune = false;
                           }
                        }
                     }

                     if( lPrune )
                     {
                        sLog.info("  -> Pruning ORPHANED job with id =[" + lJobBean.getID() +
                            "] and description=[" + lJobBean.getDesc() + "]." +
                            " (" + (lDatabaseTime - lJobBean.getUpdateTime().getTime()) +
                            " last update > " + lMaxIdle + " max idle)");
                        // For jobs that are not local REX transactions, pruneJob only reloads the
                        // bean, so the state change below does the actual timeout.
                        lJobBean = pruneJob(lJobBean.getID());
                        // A queued import's thread is held here but not started yet: it waits
                        // for its turn, so only a job with no thread or a dead one is timed out.
                        if( !lJobBean._isTimedout() && ( lJobThread == null
                              || lJobThread.getState() != Thread.State.NEW ) )
                        {
                           // The bean comes from pruneJob, so a REX job that it already marked
                           // timedout is not saved twice.
                           lJobBean.setState( "timedout" );
                           JobFactory.getInstance().save( lJobBean );
                        }
                     }
                  }
               }
            }
            else if( mAutoCleanup != 0 &&
                (lJobBean.getState().equals("cancelled") ||
                 lJobBean.getState().equals("timedout") ||
                 lJobBean.getState().equals("completed") ||
                 lJobBean.getState().equals("failed")) &&
                ((lDatabaseTime - lJobBean.getUpdateTime().getTime()) > mAutoCleanup) )
            {
               sLog.info("  -> Auto-cleaning job with id =[" + lJobBean.getID() +
                         "] and description=[" + lJobBean.getDesc() + "]." +
                         " (" + (lDatabaseTime - lJobBean.getUpdateTime().getTime()) +
                         " last update > " + mAutoCleanup + " auto cleanup timeout)");
               // Auto-cleanup applies only to jobs that were not chosen for a timeout in this
               // pass.
               mMgr.cleanup(lJobBean);
            }
         }
      }
      catch( Exception e )
      {
         // One failure ends the rest of this pass; the log names the bean being processed when it
         // happened.
         sLog.error( "Problem monitoring job: " + lJobBean, e );
      }
   }

   /**
    * Checks to see if job with <i>pJobId</i> is a REX transaction import
    * job on this cluster, if so, prunes job.
    *
    * @throws ImportExportException
    * @param pJobId
    * @return the job loaded for <i>pJobId</i>
    */
   private JobBean pruneJob( long pJobId ) throws ImportExportException
   {

      long localServerID = ServletCacheCommand.getLocalServer().getID();
      JobBean lJobBean = JobFactory.getInstance().load( pJobId );

      if( lJobBean.getClusterInfoID() == localServerID && lJobBean.getType()
            == JobBean.TYPE_REX_TRANSACTION )
      {
         DBconnection lConn = null;

         try
         {
            // Gets the connection that holds this job's open REX transaction, keyed by the job ID.
            lConn = DBconnection
                  .getREXTransactionConnectionByID( lJobBean.getID() );
         }
         catch( SQLException sqle )
         {
            throw new ImportExportException( sqle );
         }
         finally
         {
            // Runs in finally, so the transaction entry is cleared even when getting the
            // connection throws. The job is marked timedout only if a connection was obtained.
            DBconnection.clearREXTransaction( lJobBean.getID() );

            if( lConn != null )
            {
               lConn.cleanup();

               lJobBean.setState( "timedout" );
               JobFactory.getInstance().save( lJobBean );
            }
         }
      }
      // Returns the freshly loaded bean whether or not it was pruned, so callers see its current
      // state.
      return lJobBean;
   }

   /**
    * Uses the database's clock, so idle and runtime differences are measured against the same
    * source that stamps the jobs' start and update times, not this server's clock.
    */
   private long getDatabaseTime()
   {
      DBcursorEx lCursor = null;
      StringBuffer lSql = new StringBuffer();
      DBconnection lConn = null;
      boolean lRC = false;
      Date lRet = null;

      try
      {
         lConn = new DBconnection("getDatabaseTime");
         lCursor = lConn.getNewCursor();
         // {fn now()} is the JDBC escape for the current timestamp; the single SCMTYPES row with
         // ID 100 only supplies one row to select it from.
         lSql.append( "select {fn now()} from SCMTYPES where ID=" +
                      lCursor.format( 100 ) );
         lRC = lCursor.doSelect( lSql.toString() );
         if( lRC && lCursor.fetch() )
         {
            lRet = lCursor.getDate( 1 );
         }
      }
      catch( Exception ex )
      {
         // A failure is logged here rather than thrown.
         sLog.error(ex);
      }
      finally
      {
         if (lCursor != null)
         {
            lCursor.cleanup();
         }
         if (lConn != null)
         {
            lConn.cleanup();
         }
      }

      return lRet.getTime();
   }
}
