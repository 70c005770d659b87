/*
 * Admin-only diagnostic servlet for import/export jobs: service checks the login and admin role,
 * then dispatches on the "action" parameter to clean up, kill, download the payload of, or
 * download the audit of the job named by "id", or else just shows the job list. The list is shown
 * by forwarding to /diag/impexp.jsp with the session and job list as request attributes. Private
 * helpers have no request parameter, so they reach the current request through a per-thread field
 * that service sets and clears. They record a failure as the "exception" attribute instead of
 * throwing it, and the page is rendered afterwards. The payload and audit actions stream bytes
 * straight to the response and do not render the list on success.
 */
package com.renrevik.cmee.openapi.servlet.diag;

import com.quanevik.util.CMException;
import com.quanevik.util.ServletGenerator;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.impexp.ImportExportSubsystem;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImpExp extends HttpServlet 
{
	/**
	 * Built in the instance initializer, so getServletVersion runs during construction; it is used
	 * only to format the login prompt and exception output in service.
	 */
	ServletGenerator gen = new ServletGenerator(getClass().getName(), getServletVersion());

    /**
     * The servlet instance is shared by concurrent requests, so the request is kept per thread
     * rather than in a plain field; service removes it in finally so a pooled thread does not keep
     * a stale request.
     */
    private final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();
    
    public HttpServletRequest getRequest()
    {
        return currentRequest.get();
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        CMEESession cmeeSession = new CMEESession();
        try
        {
            cmeeSession.init(request, response);
            // Must be set before any helper runs, because killJob, createJobBean and getImpExpJobs
            // record their caught exceptions through getRequest().
            currentRequest.set(request);

            // A failed login check throws CMException, which the first catch turns into a login
            // prompt instead of an exception dump.
            if (!cmeeSession.checkLogin(false)) throw CMException.REGISTRY_NOT_LOGGED_IN;

            // A user who is not an admin reaches the ServletException below, which the generic
            // catch prints through gen.printException.
            if (   cmeeSession.getLogin() != null 
                && cmeeSession.getLogin().getUser() != null 
                && CMEEChecker.isAdmin(cmeeSession.getLogin().getUser()))
            {
                String lAction = request.getParameter("action");
                String lId = request.getParameter("id");

                // One token bean is built per request and passed to every subsystem call.
                AuthTokenBean lAuthTokenBean = new AuthTokenBean(cmeeSession.getLogin().getAuthToken().getToken());
                
                // A missing or unrecognised action falls through to plain list rendering; a
                // missing or non-numeric id makes Long.parseLong throw NumberFormatException,
                // which is stored as "exception" before the list is rendered.
                if (lAction != null && lAction.equals("cleanup"))
                {
                    try
                    {
                        cleanupJob(lAuthTokenBean, Long.parseLong(lId));
                        renderJobList(request, response, cmeeSession, lAuthTokenBean);
                        return;
                    }
                    catch(Exception e)
                    {
                        request.setAttribute("exception", e);
                        e.printStackTrace();
                        renderJobList(request, response, cmeeSession, lAuthTokenBean);
                        return;
                    }
                }
                else if (lAction != null && lAction.equals("kill"))
                {
                    try
                    {
                        // killJob catches its own exceptions and records them on the request, so
                        // this catch mainly sees id parse errors; either way the list is shown
                        // afterwards.
                        killJob(lAuthTokenBean, Long.parseLong(lId));
                        renderJobList(request, response, cmeeSession, lAuthTokenBean);
                        return;
                    }
                    catch(Exception e)
                    {
                        request.setAttribute("exception", e);
                        e.printStackTrace();
                        renderJobList(request, response, cmeeSession, lAuthTokenBean);
                        return;
                    }
                }
                else if (lAction != null && lAction.equals("payload"))
                {
                    try
                    {
                        // On success the response body is the zip stream itself, so service
                        // returns without forwarding to the page.
                        getPayload(request, response, lAuthTokenBean, Long.parseLong(lId));
                        return;
                    }
                    catch(Exception e)
                    {
                        request.setAttribute("exception", e);
                        e.printStackTrace();
                        renderJobList(request, response, cmeeSession, lAuthTokenBean);
                        return;
                    }
                }
                else if (lAction != null && lAction.equals("audit"))
                {
                    try
                    {
                        getAudit(request, response, lAuthTokenBean, Long.parseLong(lId));
                        return;
                    }
                    catch(Exception e)
                    {
                        request.setAttribute("exception", e);
                        e.printStackTrace();
                        renderJobList(request, response, cmeeSession, lAuthTokenBean);
                        return;
                    }
                }
                else
                {
                    renderJobList(request, response, cmeeSession, lAuthTokenBean);
                    return;
                }
            }
            else
            {
                throw new ServletException("Unable to load diag - Permission denied");
            }
        }
        catch(CMException ex)
        {
            response.getOutputStream().println(gen.printLoginMessage(request.getContextPath()));
        }
        catch(Exception ex)
        {
            response.getOutputStream().println(gen.printException(ex));
        }
        finally
        {
            currentRequest.remove();
        }
    }

    /**
     * A null bean means createJobBean has already stored the lookup failure as the "exception"
     * attribute; rethrowing it sends control to the caller's catch, which shows the job list.
     */
    private void getAudit(HttpServletRequest pRequest, HttpServletResponse pResponse, AuthTokenBean pAuthTokenBean, long pId)
    throws Exception
    {
        JobBean lBean = createJobBean(pAuthTokenBean, pId);
        if (lBean == null) throw (Exception) pRequest.getAttribute("exception");
        File lAudit = null;
        
        // The subsystem produces the audit as a plaintext file, which is copied to the response in
        // 32 KB chunks and then deleted.
        lAudit = ImportExportSubsystem.getInstance().getAuditFile(pAuthTokenBean, lBean, "plaintext");
        pResponse.setContentType("text/plain; charset=UTF-8");

        FileInputStream lFIS = new FileInputStream(lAudit);
        byte[] lBuf = new byte[32768];
        int lCount = -1;
        try
        {
            while ((lCount = lFIS.read(lBuf)) != -1) pResponse.getOutputStream().write(lBuf, 0, lCount);
        }
        catch (Throwable e)
        {
            // Read or write errors during the copy are printed and not rethrown, so the method
            // goes on to flush and delete the file.
            e.printStackTrace();
        }
        finally
        {
            lFIS.close();
        }
        pResponse.getOutputStream().flush();        

        lAudit.delete();
    }
    
    /**
     * Same lookup and error path as getAudit, but the bytes come from the subsystem's export
     * result stream and are sent as application/zip.
     */
    private void getPayload(HttpServletRequest pRequest, HttpServletResponse pResponse, AuthTokenBean pAuthTokenBean, long pId)
    throws Exception
    {
        JobBean lBean = createJobBean(pAuthTokenBean, pId);
        if (lBean == null) throw (Exception) pRequest.getAttribute("exception");
        InputStream lStream = null;
        lStream = ImportExportSubsystem.getInstance().exportGetResultsStream(pAuthTokenBean, lBean);
        pResponse.setContentType("application/zip");
        byte[] lBuf = new byte[32768];
        int lCount = -1;
        try
        {
            while ((lCount = lStream.read(lBuf)) != -1) pResponse.getOutputStream().write(lBuf, 0, lCount);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (lStream != null) lStream.close();
        }
        pResponse.getOutputStream().flush();
    }

    /**
     * Picks the cancellation path by job type; a type outside the REX, export and import groups is
     * loaded and left unchanged with no error. Every failure, including a failed load, is stored
     * as the "exception" attribute rather than thrown.
     */
    private void killJob(AuthTokenBean pAuthTokenBean, long pId)
    {
        JobBean lJobBean = null;
        try
        {
            lJobBean = JobFactory.getInstance().load(pId);
            
            // type 5: REX transaction
            if (lJobBean.getType() == JobBean.TYPE_REX_TRANSACTION) 
            {
                // A REX transaction can only be rolled back on the cluster node that started it,
                // because its database connection is looked up on this node by job ID.
                if (lJobBean.getClusterInfoID() != ServletCacheCommand.getLocalServer().getID())
                {
                    throw new Exception("Unable to roll back a REX transaction that was not started on your node in the cluster.");
                }

    	        DBconnection lConn = DBconnection.getREXTransactionConnectionByID(lJobBean.getID());
    	        // The connection may already be gone; the job is still marked cancelled and saved
    	        // either way.
    	        if (lConn != null) 
    	        {
    	        	lConn.cleanup();
    	        	DBconnection.clearREXTransaction(lJobBean.getID());
    	        }       
    	        
    	        lJobBean.setState("cancelled");
    	        JobFactory.getInstance().save(lJobBean);
            }
            // types 1 and 4: export jobs
            else if (   lJobBean.getType() == JobBean.TYPE_EXPORT 
                     || lJobBean.getType() == JobBean.TYPE_LIGHTWEIGHT_EXPORT)
            {
                ImportExportSubsystem.getInstance().exportKill(pAuthTokenBean, lJobBean);
            }
            // types 2 and 3: import jobs
            else if (   lJobBean.getType() == JobBean.TYPE_IMPORT
                     || lJobBean.getType() == JobBean.TYPE_LIGHTWEIGHT_IMPORT)
            {
                ImportExportSubsystem.getInstance().importKill(pAuthTokenBean, lJobBean);
            }
        }
        catch(Exception e)
        {
            getRequest().setAttribute("exception", e);
            e.printStackTrace();
        }
    }
    
    /**
     * The page receives the session and a fresh job list as request attributes; any "exception"
     * set earlier in this request is still on the request when it is forwarded.
     */
    private void renderJobList(HttpServletRequest pRequest, HttpServletResponse pResponse, CMEESession pCmeeSession, AuthTokenBean lAuthTokenBean)
    throws ServletException, IOException
    {
        String resultpage = "/diag/impexp.jsp";

        pRequest.setAttribute("cmeeSession", pCmeeSession);

        pRequest.setAttribute("impexpjobList", getImpExpJobs(lAuthTokenBean));
        
        RequestDispatcher rd = getServletContext().getRequestDispatcher(resultpage);
        rd.forward(pRequest, pResponse);
    }

    /**
     * A null bean means the status lookup failed and the error is already recorded, so this
     * returns quietly; errors from exportCleanup propagate to service.
     */
    private void cleanupJob(AuthTokenBean pAuthTokenBean, long pId)
    throws ImportExportException, OpenAPIException
    {
        JobBean lJobBean = createJobBean(pAuthTokenBean, pId);
        if (lJobBean == null) return;
        ImportExportSubsystem.getInstance().exportCleanup(pAuthTokenBean, lJobBean);
    }

    /**
     * Starts from a stub holding only the id and an empty string, and asks the subsystem to fill
     * in its current status; returns null after recording the exception if that fails.
     */
    private JobBean createJobBean(AuthTokenBean pAuthTokenBean, long pId)
    {
        JobBean lJobBean = new JobBean(pId, "");
        
        try
        {
            lJobBean = ImportExportSubsystem.getInstance().jobStatus(pAuthTokenBean, lJobBean);
        }
        catch (Exception e)
        {
            getRequest().setAttribute("exception", e);
            e.printStackTrace();
            lJobBean = null;
        }
        
        return lJobBean;
    }
    
    private List getImpExpJobs(AuthTokenBean pAuthTokenBean)
    {
        Object[] lRet = null;
        try
        {
        	lRet = ImportExportSubsystem.getInstance().listJobs(pAuthTokenBean);
        }
        catch(Exception e)
        {
            getRequest().setAttribute("exception", e);
            e.printStackTrace();
            // An empty array makes the page get an empty list instead of failing, while the
            // recorded exception still reaches it.
            lRet = new JobBean[]{};
        }
        return Arrays.asList(lRet);
    }


    /**
     * Called by the gen field initializer when the servlet is constructed.
     */
    public String getServletVersion() 
    {
        return "1.0";
    }
}
