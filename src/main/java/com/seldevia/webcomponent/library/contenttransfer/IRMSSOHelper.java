/*
 * Checks whether a content transfer operation touches rights-protected objects, using the IRM
 * service that is created from the operation's session manager. When one is found, it writes a
 * login token file for that object's session and sends it to the client over the UCF server
 * session. It then asks the client to launch the file. containsProtectedContent and
 * getProtectedContentSession walk the operation nodes the same way, and depositToken is the entry
 * point for the token path. checkLaunchItems separately picks the outbound package items flagged
 * for client opening and clears that flag.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.services.irm.IIRMService;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.os.IOSInfoService;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.IClientProxyFactory;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IRMSSOHelper
{
  private static final String m_strServicename = "com.seldevia.services.irm.IIRMService";
  public static final String STR_APPLICATION_IRM_TICKET_TIMEOUT = "application.irm-support.ticket-timeout";

  /**
   * Returns true at the first node whose object has protected content. Null node objects are
   * skipped. A DfException stops the scan and gives false, the same result as finding nothing. The
   * IllegalStateException from getObjectFromNode for an unsupported node type is not caught here.
   */
  public static boolean containsProtectedContent(IServiceOperation operation)
  {
    try
    {
      IDfOperation dfOperation = operation.getDfOperation();
      IDfSessionManager sessionManager = dfOperation.getSession().getSessionManager();
      DfClient client = new DfClient();
      // A new service instance is created on each call and bound to the operation's session
      // manager.
      IIRMService irmService = (IIRMService)client.newService("com.seldevia.services.irm.IIRMService", sessionManager);
      IDfList nodes = dfOperation.getNodes();
      for (int i = 0; i < nodes.getCount(); i++)
      {
        IDfSysObject sysObject = getObjectFromNode((IDfOperationNode)nodes.get(i));
        if (sysObject == null)
        {
          if (Trace.IRM)
            Trace.println("IRMSSOHelper:containsProtectedContent:null node object found");
        }
        else if (irmService.hasProtectedContent(sysObject))
        {
          return true;
        }
      }
    }
    catch (DfException e)
    {
      if (Trace.IRM)
        Trace.error(e.getMessage(), e);
    }
    return false;
  }

  /**
   * Uses the same node scan as containsProtectedContent, but returns the session of the first
   * protected object. It returns null when no node is protected or when a DfException is raised.
   */
  private static IDfSession getProtectedContentSession(IDfOperation operation)
  {
    IDfSession session = null;
    try
    {
      IDfSessionManager sessionManager = operation.getSession().getSessionManager();
      DfClient client = new DfClient();
      IIRMService irmService = (IIRMService)client.newService("com.seldevia.services.irm.IIRMService", sessionManager);
      IDfList nodes = operation.getNodes();
      for (int i = 0; i < nodes.getCount(); i++)
      {
        IDfSysObject sysObject = getObjectFromNode((IDfOperationNode)nodes.get(i));
        if (sysObject == null)
        {
          if (Trace.IRM)
            Trace.println("IRMSSOHelper:getProtectedContentSession:null node object found");
        }
        else if (irmService.hasProtectedContent(sysObject))
        {
          return sysObject.getSession();
        }
      }
    }
    catch (DfException e)
    {
      if (Trace.IRM)
        Trace.error(e.getMessage(), e);
    }
    return session;
  }

  /**
   * Builds three lines, each ending in CRLF: the login ticket, the user's login name and the
   * user's OS domain. A null domain becomes empty, so that line reads "DCTMDomainName:\r\n".
   */
  private static String getTicketFileContents(IDfSession session)
    throws DfException
  {
    // The configured timeout is passed when present; otherwise 2 is used.
    Integer timeout = ConfigService.getConfigLookup().lookupInteger("application.irm-support.ticket-timeout", Context.getApplicationContext());
    String loginTicket = session.getLoginTicketEx(null, "global", timeout != null ? timeout : new Integer(2), false, null);
    String loginName = session.getUser(null).getUserLoginName();
    String domainName = session.getUser(null).getUserOSDomain();
    if (domainName == null)
      domainName = "";
    StringBuffer buffer = new StringBuffer();
    buffer.append("DCTMLoginToken:" + loginTicket + "\r\n");
    buffer.append("DCTMUserName:" + loginName + "\r\n");
    buffer.append("DCTMDomainName:" + domainName + "\r\n");
    return buffer.toString();
  }

  /**
   * Writes the ticket to a local temp file and puts it into the client's user.dir. It launches the
   * file there only if the put reports no errors. DfException and IOException are traced and
   * swallowed, while UCFException propagates to the caller.
   */
  private static void depositTokenImp(IServerSession serverSession, IDfSession dfSession, IClientProxyFactory proxyFactory)
    throws UCFException
  {
    String tokenPath = proxyFactory.getClientConfigurationService().getConfiguration("com.seldevia.ucf").getOptionValue("user.dir");
    IOSInfoService osInfoService = proxyFactory.getOSInfoService();
    boolean isMacintosh = osInfoService.isOSMacintosh();
    // The separator follows the client OS, not the server's. For example, a non-Mac user.dir of
    // C:\work gives C:\work\IRMLoginToken.irmprop.
    tokenPath = tokenPath + (isMacintosh ? "/" : "\\") + "IRMLoginToken.irmprop";
    File tempFile = null;
    try
    {
      tempFile = File.createTempFile("irm", null);
      FileOutputStream stream = null;
      try
      {
        String contents = getTicketFileContents(dfSession);
        stream = new FileOutputStream(tempFile);
        // The bytes are encoded as UTF-8.
        stream.write(contents.getBytes("UTF-8"));
      }
      finally
      {
        // Closing in an inner finally releases the stream even when building the ticket or writing
        // fails. The outer finally then still deletes the temp file.
        if (stream != null)
          stream.close();
      }
      // Copy the ticket file to the client, then have the client open it
      serverSession.addRequest(serverSession.getRequestFactory().newPutFileRequest(tempFile.getCanonicalPath(), tokenPath));
      // Each execute sends the single queued request, and only the first result's response is
      // read.
      IServerResponse response = serverSession.execute().next().getResponse();
      if (response.getErrorCount() == 0)
      {
        serverSession.addRequest(serverSession.getRequestFactory().newLaunchApplicationRequest(tokenPath, 1));
        response = serverSession.execute().next().getResponse();
      }
      // Here response holds the launch result if the put succeeded, and otherwise the failed put
      // result. Only the first error is traced.
      if ((response.getErrorCount() > 0) && 
        (Trace.IRM))
        Trace.error("IRMSSOHelper:depositTokenImp:" + response.getErrors()[0].getMessage(), null);
    }
    catch (DfException e)
    {
      if (Trace.IRM)
        Trace.error(e.getMessage(), e);
    }
    catch (IOException e)
    {
      if (Trace.IRM)
        Trace.error(e.getMessage(), e);
    }
    finally
    {
      // Only the server-side temp copy is deleted; the file put on the client is left in place.
      if (tempFile != null)
        tempFile.delete();
    }
  }

  /**
   * Acts only for Windows or Mac clients. It returns true once a protected object's session is
   * found and depositTokenImp has run, even if the put or launch failed inside it, because those
   * failures are only traced.
   */
  public static boolean depositToken(IServerSession serverSession, IServiceOperation operation)
    throws UCFException
  {
    if (Trace.IRM)
      Trace.println("IRMSSOHelper:depositToken:ImpdepositToken");
    boolean deposited = false;
    IDfOperation dfOperation = operation.getDfOperation();
    IClientProxyFactory proxyFactory = serverSession.getClientProxyFactory();
    IOSInfoService osInfoService = proxyFactory.getOSInfoService();
    if ((osInfoService.isOSWindows()) || (osInfoService.isOSMacintosh()))
    {
      IDfSession dfSession = getProtectedContentSession(dfOperation);
      if (dfSession != null)
      {
        depositTokenImp(serverSession, dfSession, proxyFactory);
        deposited = true;
      }
    }
    return deposited;
  }

  /**
   * Only export and checkout nodes are supported. Any other node class raises an unchecked
   * IllegalStateException, which the callers' DfException handlers do not catch.
   */
  private static IDfSysObject getObjectFromNode(IDfOperationNode node)
    throws DfException
  {
    if ((node instanceof IDfExportNode))
      return ((IDfExportNode)node).getObject();
    if ((node instanceof IDfCheckoutNode))
      return ((IDfCheckoutNode)node).getObject();
    Object[] args = { node.getClass().toString() };
    throw new IllegalStateException(MessageFormat.format("Unexpected IDfOperationNode class:  {0}", args));
  }

  /**
   * Keeps the root-level outbound items whose file is non-null, is not a directory and has a
   * server file. Other element types are ignored. A null package gives the shared immutable empty
   * list.
   */
  private static List getClientItemsWithServerFiles(IDfContentPackage contentPackage)
  {
    if (contentPackage != null)
    {
      ArrayList items = new ArrayList();
      IDfEnumeration rootItems = contentPackage.getRootLevelItems();
      while (rootItems.hasMoreElements())
      {
        Object element = rootItems.nextElement();
        if ((element instanceof IDfOutboundPackageItem))
        {
          IDfOutboundPackageItem item = (IDfOutboundPackageItem)element;
          IDfClientServerFile file = item.getFile();
          if ((file != null) && (!file.isDirectory()))
          {
            if (file.getServerFile() != null)
              items.add(item);
          }
        }
      }
      return items;
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Returns a new list of the items flagged to be opened by the client and clears that flag on
   * each one. A second call on the same package therefore selects none of them again.
   */
  public static ArrayList checkLaunchItems(IDfContentPackage contentPackage)
  {
    ArrayList launchItems = new ArrayList();
    List items = getClientItemsWithServerFiles(contentPackage);
    if (!items.isEmpty())
      for (int i = 0; i < items.size(); i++)
      {
        IDfOutboundPackageItem item = (IDfOutboundPackageItem)items.get(i);
        if (item.shouldBeOpenedByClient())
        {
          launchItems.add(item);
          item.setShouldBeOpenedByClient(false);
        }
      }
    return launchItems;
  }
}
