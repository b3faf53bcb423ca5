/*
 * Launch editor that takes a separate path for content flagged as protected by IRMSSOHelper.
 * preProcess records the flag, and postProcess(IDfContentPackage) collects the items to open when
 * it is set. postProcess(IServiceOperation) then deposits a token and launches those items itself
 * instead of running the base post-processing. The calls depend on this order, because the flag
 * and the item list are instance state set by the earlier steps.
 */
package com.seldevia.webcomponent.library.contenttransfer.edit;

import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.webcomponent.library.contenttransfer.IRMSSOHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class IRMLaunchEditor extends LaunchEditor
{
  /**
   * Decides in both postProcess methods whether the protected path is taken; it is reset on every
   * preProcess.
   */
  private boolean m_fProtected = false;
  /**
   * Stays null unless the content is protected; it is filled by postProcess(IDfContentPackage) and
   * read by postProcess(IServiceOperation).
   */
  private ArrayList m_itemsToOpen;
  
  public void preProcess(IServiceOperation op) throws ContentTransferException
  {
    if (Trace.IRM)
      Trace.println("IRMLaunchViewer:preProcess(IServiceOperation)");
    super.preProcess(op);
    m_fProtected = IRMSSOHelper.containsProtectedContent(op);
  }
  
  public void postProcess(IDfContentPackage pkg) throws ContentTransferException
  {
    if (Trace.IRM)
      Trace.println("IRMLaunchViewer:postProcess(IDfContentPackage)");
    super.postProcess(pkg);
    if (m_fProtected)
      m_itemsToOpen = IRMSSOHelper.checkLaunchItems(pkg);
  }
  
  public void postProcess(IServiceOperation op) throws ContentTransferException
  {
    if (Trace.IRM)
      Trace.println("IRMLaunchViewer:postProcess(IServiceOperation)");
    if (m_fProtected)
    {
      IServerSession session = getUcfSession();
      try
      {
        // The deposit result is ignored here, so the items are launched whether or not a token was
        // deposited.
        IRMSSOHelper.depositToken(session,op);
        
        // launch each protected item, executing the request right after adding it
        for (Iterator it = m_itemsToOpen.iterator(); it.hasNext(); session.execute())
        {
          IDfOutboundPackageItem item = (IDfOutboundPackageItem)it.next();
          session.addRequest(getIRMLaunchRequest(session.getRequestFactory(),item));
        }
        
      }
      catch (UCFException e)
      {
        // A UCF failure stops the remaining launches and is only traced when IRM tracing is on;
        // the method still returns normally.
        if (Trace.IRM)
          Trace.error(e.getMessage(), e);
      }
    }
    else
      super.postProcess(op);
  }
  
  /**
   * Calls the base class's getLaunchRequest directly through super.
   */
  private ILaunchApplicationRequest getIRMLaunchRequest(IRequestFactory reqFactory,IDfOutboundPackageItem item)
  {
    return super.getLaunchRequest(reqFactory, item);
  }
}
