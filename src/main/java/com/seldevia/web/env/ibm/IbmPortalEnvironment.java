/*
 * Resolves the current user's principal for a portal that may run in trusted authentication mode,
 * on top of the inherited JSR 168 lookup. When the resource bundle property named by
 * STR_AUTHENTICATION_MODE equals "trusted" (any case), the principal comes from the servlet
 * request, unwrapped from its "javax.servlet.request" attribute when that is set. If that
 * principal is null, a name-only principal is built from the RunData user's uid. In any other
 * mode, or when trusted mode still yields null, the superclass lookup decides.
 */
package com.seldevia.web.env.ibm;

import com.seldevia.web.env.Trace;
import com.seldevia.web.env.jsr168.Jsr168Environment;
import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.wps.engine.RunData;
import com.ibm.wps.puma.User;
import com.ibm.wps.util.DataBackendException;

import java.security.Principal;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

public class IbmPortalEnvironment
  extends Jsr168Environment
{
  
  public IbmPortalEnvironment()
  {

  }

  public Principal getUserPrincipal() 
  {
    Principal principal = null;

    // getProperty reads only the resource bundle and gives null for a missing key, so an absent
    // setting counts as not trusted.
    String s_strAuthenticationMode =  getProperty(STR_AUTHENTICATION_MODE);

    if (s_strAuthenticationMode != null && s_strAuthenticationMode.equalsIgnoreCase("trusted"))
    {
      if (Trace.ENVIRONMENT)
        log ("in Trusted Authentication mode");

      try
      {
        HttpServletRequest req = getRequest();
        if (req != null)
        {
          // When this attribute holds a request, that request is used instead of the outer one for
          // the principal and the RunData lookup.
          if (req.getAttribute("javax.servlet.request") != null)
          {
            req = (HttpServletRequest)req.getAttribute("javax.servlet.request");
          }

          principal = req.getUserPrincipal();
          
          // principal is null, fall back to the portal user's uid
          User usr = RunData.from(req).getUser();
          // The RunData user is fetched even when a principal was already found. Any of the
          // exceptions caught below resets principal to null, which hands the decision to the
          // superclass.
          if (principal==null && usr != null && usr.getUid() != null)
          {
            principal = new IbmDummyPrincipal(usr.getUid());
          }
        }
      }
      catch (MissingResourceException e)
      {
        // Each portal lookup failure is handled the same way: the null principal falls through to
        // super.getUserPrincipal() at the end.
        principal = null;
      }
      catch (MemberNotFoundException e)
      {
        principal = null;
      }
      catch (SchemaViolationException e)
      {
        principal = null;
      }
      catch (DataBackendException e)
      {
        principal = null;
      }
      catch (InvalidMemberIdException e)
      {
        principal = null;
      }

    }
    else
    {
      if (Trace.ENVIRONMENT)
        log ("not using Trusted Authentication");
    }

    if (principal == null)
      principal = super.getUserPrincipal();
    return principal;
  }
  
  
  /**
   * Principal that carries only the uid string and returns it as its name.
   */
  private class IbmDummyPrincipal
  implements Principal
{
  
  private String m_userName = null;
  
  public IbmDummyPrincipal(String userName)
  {
    m_userName = userName;
  }
  
  public String getName()
  {
    return m_userName;
  }

}}
