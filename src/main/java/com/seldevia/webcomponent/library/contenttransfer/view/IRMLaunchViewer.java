/*
 * Extends the launch viewer for content that may be rights-protected. preProcess records whether
 * the operation contains protected content, and that flag chooses the path of both postProcess
 * calls, so preProcess must run first. For protected content, the package-level postProcess
 * collects the items to open. The operation-level postProcess then deposits a token on the UCF
 * session and launches each collected item itself, in place of the base post-processing.
 */
package com.seldevia.webcomponent.library.contenttransfer.view;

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

public class IRMLaunchViewer extends LaunchViewer
{
  /**
   * False until preProcess sets it, so without preProcess both postProcess calls take the
   * unprotected path.
   */
  private boolean m_fProtected;
  /**
   * Filled only by the package-level postProcess when protected content was found, and read by the
   * operation-level postProcess, which therefore has to come after it.
   */
  private ArrayList m_itemsToOpen;
  
  public IRMLaunchViewer()
  {
    m_fProtected = false;
  }
  
   public void preProcess(IServiceOperation serviceop) throws ContentTransferException
   {
    if(Trace.IRM)
    {
          Trace.println("IRMLaunchViewer:preProcess(IServiceOperation)");
    }
    super.preProcess(serviceop);
    m_fProtected = IRMSSOHelper.containsProtectedContent(serviceop);
   }
   
   public void postProcess(IDfContentPackage idfcontentpackage) throws ContentTransferException
   {
    if(Trace.IRM)
    {
          Trace.println("IRMLaunchViewer:postProcess(IDfContentPackage)");
    }
    super.postProcess(idfcontentpackage);
    if(m_fProtected)
        m_itemsToOpen = IRMSSOHelper.checkLaunchItems(idfcontentpackage);
    }
   
   public void postProcess(IServiceOperation serviceop) throws ContentTransferException
   {
    if(Trace.IRM)
    {
             Trace.println("IRMLaunchViewer:postProcess(IServiceOperation)");
    }
    if(m_fProtected)
       {
        IServerSession serversession = getUcfSession();
        try 
        {
             // The token goes to the session before any launch request is sent.
             IRMSSOHelper.depositToken(serversession, serviceop);
         for(Iterator iterator = m_itemsToOpen.iterator(); iterator.hasNext();)
         {
              IDfOutboundPackageItem idfoutboundpackageitem = (IDfOutboundPackageItem)iterator.next();
           ILaunchApplicationRequest ilaunchapplicationrequest = getIRMLaunchRequest(serversession.getRequestFactory(), idfoutboundpackageitem);
             // Each item is added and executed on its own, so there is one execute per launch
             // request.
             serversession.addRequest(ilaunchapplicationrequest);
             serversession.execute();
           }
         }
          catch(UCFException ucfexception)
            {
          // A UCF failure ends the loop at that item, is only traced when IRM tracing is on, and
          // the base postProcess is not called.
          if(Trace.IRM)
              Trace.error(ucfexception.getMessage(), ucfexception);
          }
        } else
        {
             super.postProcess(serviceop);
           }
    }

  private ILaunchApplicationRequest getIRMLaunchRequest(IRequestFactory irequestfactory, IDfOutboundPackageItem idfoutboundpackageitem)
   {
    // Uses the inherited builder, so protected items get the same type- and format-based choice of
    // viewer as other items.
    return super.getLaunchRequest(irequestfactory, idfoutboundpackageitem);
   }
}
