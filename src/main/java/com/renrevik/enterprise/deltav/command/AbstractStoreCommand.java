/*
 * Base for servlet commands that handle a store request. The generic execute unpacks a servlet
 * config, request and response from a list, and the final three-argument execute runs each request
 * through a fixed sequence. It wraps the request in a StoreRequestImpl, records the request and
 * response, and picks up an IStore from a request attribute. It then calls the subclass hooks
 * parseRequest, execute() and createResponse in that order. Helpers read the request body once and
 * cache it, map the Depth header to a number, and read the user id attribute; all three read the
 * recorded request.
 */
package com.renrevik.enterprise.deltav.command;

import com.renrevik.command.servlet.AbstractServletCommand;
import com.renrevik.enterprise.deltav.model.IDAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreRequest;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreRequestImpl;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.log4j.Category;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractStoreCommand extends AbstractServletCommand
{
  public static final Category sCategory = 
    Category.getInstance(AbstractStoreCommand.class);

  public static final int REQ_TYPE_NORMAL = 1;
  public static final int REQ_TYPE_HISTORY = 2;
  public static final int REQ_TYPE_VERSION = 3;
  public static final int REQ_TYPE_WORKSPACE = 4;

  // URI path types
  public static final String PATH_TYPE_NORMAL = "/";
  public static final String PATH_TYPE_HISTORY = "/history";
  public static final String PATH_TYPE_VERSION = "/version";
  public static final String PATH_TYPE_WORKSPACE = "/workspace";
  
  // Servlet attributes
  public static final String ATTRIB_SECUSER = "secUser";
  public static final String ATTRIB_SECUSER_ID = "secUserId";

  protected IStore mStore = null;

  protected int mResourceRequestType = REQ_TYPE_NORMAL;

  /**
   * When null or empty, initProperties falls back to the resource's default properties.
   */
  protected IDAVPropertyMap mRequiredPropertyList = null;

  protected IStoreRequest mStoreRequest = null;

  /**
   * Filled by the first getRequestBody call, after which the request is not read again.
   */
  protected String mRequestBody = null;

  /**
   * Execute the command.
   *
   * @param pArgs the objects required to execute the command.
   * @return null.
   */
  public Object execute(Object pArgs)
    throws Exception
  {
    ServletConfig lServletConfig = null;
    HttpServletRequest lReq = null;
    HttpServletResponse lRsp = null;
    // This cast is outside the try, so a non-List argument throws ClassCastException unchanged,
    // while a null argument fails inside the try and becomes IllegalArgumentException.
    List lParms = (List) pArgs;
    try
    {
      lServletConfig = (ServletConfig) lParms.get(0);
      lReq = (HttpServletRequest) lParms.get(1);
      lRsp = (HttpServletResponse) lParms.get(2);
    }
    catch (Exception e)
    {
      // A list with fewer than three elements, or with objects of the wrong types, ends here, and
      // the original exception is dropped.
      throw new IllegalArgumentException("Incorrect argument list.");
    }

    // Failures from the command are printed and passed on to the caller; on success this overload
    // returns null.
    try
    {
      execute(lServletConfig, lReq, lRsp);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }

    return null;
  }

  public final Object execute(
    ServletConfig pServletContext,
    HttpServletRequest pRequest,
    HttpServletResponse pResponse)
    throws IOException, ServletException
  {
    IStoreRequest lStoreReq = null;
    IStoreResponse lStoreResp = null;
    IStore lStore = null;

    // A new store request wrapper is built on every call, so none carries over between requests.
    lStoreReq = new StoreRequestImpl();
    lStoreReq.setServletRequest(pRequest);
    setStoreRequest(lStoreReq);

    setRequest(pRequest);
    setResponse(pResponse);

    // When the attribute is absent, any store set earlier stays in place.
    lStore = (IStore) pRequest.getAttribute(Definitions.ATTRIB_STORE);
    if (lStore != null)
    {
      setStore(lStore);
    }

    // The request must be recorded before this call, because helpers such as getRequestBody and
    // getDepth read it, and getDepth throws IllegalStateException without it.
    parseRequest();

    // The subclass result goes straight to createResponse; this method always returns null.
    lStoreResp = execute();

    createResponse(lStoreResp);
    return(null);
  }

  public abstract IStoreResponse execute()
    throws IOException, ServletException;

  public abstract void parseRequest();

  public IDAVPropertyMap initProperties(IDAVResource pResource)
  {
    // For example, with an empty required list the resource is initialized with its default
    // properties, and the result of a second getDefaultProperties call is returned.
    if (mRequiredPropertyList != null && mRequiredPropertyList.size() > 0)
    {
      pResource.initProperties(mRequiredPropertyList);
      return mRequiredPropertyList;
    }
    else
    {
      pResource.initProperties(pResource.getDefaultProperties());
      return pResource.getDefaultProperties();
    }
  }

  public abstract void createResponse(IStoreResponse pStoreResp);
  
  /**
   * Reset the state of the command.
   */
  public void reset()
  {
    
  }
   
  public HttpServletRequest getRequest()
  {
    return mRequest;
  }

  public HttpServletResponse getResponse()
  {
    return mResponse;
  }

  public void setRequest(HttpServletRequest request)
  {
    mRequest = request;
  }

  public void setResponse(HttpServletResponse response)
  {
    mResponse = response;
  }

  public IStore getStore()
  {
    return mStore;
  }

  public void setStore(IStore pStore)
  {
    mStore = pStore;
  }

  public int getResourceRequestType()
  {
    return mResourceRequestType;
  }

  public void setResourceRequestType(int pType)
  {
    mResourceRequestType = pType;
  }

  public void setRequiredPropertyList(IDAVPropertyMap pList)
  {
    mRequiredPropertyList = pList;
  }

  public IDAVPropertyMap getRequiredPropertyList()
  {
    return mRequiredPropertyList;
  }

  public String getRequestBody()
  {
    if (mRequestBody != null)
    {
      return mRequestBody;
    }

    BufferedReader lReader = null;
    StringBuffer lBody = new StringBuffer();
    String lLine = null;

    try
    {
      lReader = mRequest.getReader();

      lLine = lReader.readLine();
      while (lLine != null)
      {
        // Each line gets a \n appended, so CRLF endings become LF and a final newline is added
        // even when the body had none: a body of a, CRLF, b becomes a\nb\n.
        lBody.append(lLine + "\n");
        lLine = lReader.readLine();
      }
    }
    catch (Exception e)
    {
      // Read errors are only printed; the text read so far, possibly empty, is still cached and
      // returned.
      e.printStackTrace();
    }

    mRequestBody = lBody.toString();
    return mRequestBody;
  }

  public int getDepth()
  {
    if (mRequest == null)
    {
      throw new IllegalStateException(
        "getDepth called before request was available");
    }

    String depth = mRequest.getHeader("Depth");

    if (depth != null)
    {
      // The value 1 maps to 1 and infinity maps to 2. A missing header, 0, or any other text,
      // including infinity in a different case, maps to 0.
      if (depth.equals("1"))
      {
        return 1;
      }
      else if (depth.equals("infinity"))
      {
        return 2;
      }
    }

    return 0;
  }

  public String getSecUserId()
  {
    String lSecUserId = null;

    try
    {
      // Any failure here, such as a non-String attribute or no recorded request, leaves the result
      // null.
      lSecUserId = (String) mRequest.getAttribute(ATTRIB_SECUSER_ID);
    }
    catch (Exception e)
    {
    }

    return lSecUserId;
  }

  public IStoreRequest getStoreRequest()
  {
    return mStoreRequest;
  }
  
  public void setStoreRequest(IStoreRequest pReq) {
  	
  	mStoreRequest = pReq;
  	
  }
  
}
