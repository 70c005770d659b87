/*
 * Connects email templates to the generic portlet framework. Listing and saving go through the
 * SystemConfigFactory singleton, and single lookups scan that list by id. modify takes the
 * template out of the linked entity and checks every <%name%> token in the subject, sender and
 * body against the template's own substitution names. It then writes the new values onto the
 * entity and throws a ValidationException carrying that edited entity if any check failed. save
 * hands the entity to the factory.
 */
package com.renrevik.cmee.entity.systemconfig;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.GenericPortlet;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmailMessagePortlet extends GenericPortlet
{
  private SystemConfigFactory systemConfigFactory = SystemConfigFactory.getInstance();

  /**
   * Returns an empty instance of this entity.  Used internally.
   *
   * @throws EntityException if the entity cannot be returned.
   */
  public IEntity getEmptyEntity()
      throws EntityException
  {
    // Uses id 0, status 0 (shown as "Active"), empty strings and a zero-length substitution array,
    // so any token in an edit of this entity fails validation.
    return new EmailMessage(0,0,"","","","","","", new EmailMessageSubstitution[0]);
  }

  public List getEntities( DBconnection pConn )
      throws EntityException
  {
    return systemConfigFactory.getEmailMessages( pConn );
  }

  /**
   * Fetches the full list from the factory on every call and compares ids one by one. Returns null
   * when no template has the id.
   */
  public IEntity getEntity( DBconnection pConn, long id)
      throws EntityException
  {
    Iterator i = getEntities( pConn ).iterator();
    EmailMessage email;
    while ( i.hasNext() )
    {
      email = (EmailMessage) i.next();
      if ( email.getID() == id )
      {
        return email;
      }
    }
    return null;
  }

  public IEntity getEntity( DBconnection pConn, Object pId)
      throws EntityException
  {
    // pId must be a String holding a decimal id, such as a value from EmailMessage.getKey. Any
    // other type fails the cast, and non-numeric text fails parsing.
    return getEntity( pConn, Long.parseLong( (String) pId));
  }

  public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pModifications)
      throws EntityException
  {
    EmailMessage email = (EmailMessage) pLinkedEntity.getEntity();
    EmailMessageSubstitution[] lSubs = email.getSubstitutions();
    String lSubject = pModifications.getParameter("subject");
    String lMailFrom = pModifications.getParameter("mailfrom");
    String lMessage = pModifications.getParameter("message");
    List lSubNames = new ArrayList();
    ErrorsMap lErrorsMap = new ErrorsMap();
    int lIndex = 0;
    String lTemp="";
    // Collects the allowed token names. A token is valid only if its name exactly equals one of
    // these strings.
    for(int i=0;i<lSubs.length;i++)
    {
      lSubNames.add(email.getSubstitutions()[i].getSubstitution());
    }
    lTemp=lSubject;
    // Each pass checks the first "<%"…"%>" pair and then cuts the text after that "%>". For
    // example, with allowed names ["id"], "Order <%id%> sent" finds "<%" at 6 and "%>" at 10,
    // reads "id", and continues with " sent", which ends the loop. The condition is > 0, so a "%>"
    // at position 0 of the remaining text ends the scan.
    while(lTemp.indexOf("%>")>0)
    {
      // The error fires if the first "<%" starts after the first "%>", as in "a%> <%b", or if the
      // enclosed name is not in the list.
      if(lTemp.indexOf("<%")+2>lTemp.indexOf("%>") || !lSubNames.contains(lTemp.substring(lTemp.indexOf("<%")+2,lTemp.indexOf("%>"))))
      {
        // put uses the same key each time, so several bad tokens still leave a single subject
        // error, and the scan keeps going.
        lErrorsMap.put("subject_substitution",new ErrorItem("subject_substitution","Subject contains an invalid substitution.", lSubject));
      }
      lIndex = lTemp.indexOf("%>");
      lTemp = lTemp.substring(lIndex+2); 
    }
    lTemp=lMailFrom; 
    while(lTemp.indexOf("%>")>0)
    {
      if(lTemp.indexOf("<%")+2>lTemp.indexOf("%>") || !lSubNames.contains(lTemp.substring(lTemp.indexOf("<%")+2,lTemp.indexOf("%>"))))
      {
        lErrorsMap.put("mailfrom_substitution",new ErrorItem("mailfrom_substitution","Mail From contains an invalid substitution.", lMailFrom));
      }
      lIndex = lTemp.indexOf("%>");
      lTemp = lTemp.substring(lIndex+2);
    }
    // Message problems are gathered into one string, joined with <BR>, and stored under one error
    // key after the scan.
    String lMessageError = "";
    if(lMessage.length()>4000)
    {
      lMessageError=lMessageError+"Message is limited to 4000 characters.";
    }
    lTemp=lMessage;
    while(lTemp.indexOf("%>")>0)
    {
      if(lTemp.indexOf("<%")+2>lTemp.indexOf("%>") || !lSubNames.contains(lTemp.substring(lTemp.indexOf("<%")+2,lTemp.indexOf("%>"))))
      { 
        if(lMessageError.length()>0)lMessageError=lMessageError+"<BR>";
        lMessageError=lMessageError+"Message contains an invalid substitution.";
        // Stops at the first bad token, so the invalid-substitution text appears at most once.
        break;
      }
      lIndex = lTemp.indexOf("%>");
      lTemp = lTemp.substring(lIndex+2);
    }
    if(lMessageError.length()>0)lErrorsMap.put("message_substitution",new ErrorItem("message_substitution",lMessageError, lMessage));
    // The values are applied before any exception is thrown, so the ValidationException carries
    // the user's edited text back for redisplay.
    email.setSubject(lSubject);
    email.setMailFrom(lMailFrom);
    email.setMessage(lMessage);
    // activestatus must be numeric text. Otherwise parsing throws before the collected validation
    // errors are reported.
    email.setActiveStatus(Integer.parseInt(pModifications.getParameter("activestatus")));
    if(lErrorsMap.size()>0) throw new ValidationException(lErrorsMap, email);
    return email;
  }

  public IEntity save( DBconnection pConn, IEntity pEntity)
      throws EntityException
  {
    EmailMessage email = (EmailMessage) pEntity;
    // Returns the same instance it was given once the factory has stored it.
    systemConfigFactory.saveEmailMessage(pConn, email);
    return email;
  }

  public String getEntityName()
  {
    return "com.renrevik.cmee.entity.systemconfig.EmailMessage";
  }

  
}
