/*
 * Post-processes a UCF checkout operation. It first tries to deposit a token through IRMSSOHelper,
 * and runs the base post-processing only if no token was deposited.
 */
package com.seldevia.webcomponent.library.contenttransfer.checkout;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.contentxfer.ucf.UcfProcessorSupport;
import com.seldevia.webcomponent.library.contenttransfer.IRMSSOHelper;

public class IRMCheckoutProcessor extends UcfProcessorSupport
{
  public void postProcess(IServiceOperation operation)
    throws ContentTransferException
  {
    if (Trace.IRM)
      Trace.println("IRMCheckoutProcessor:postProcess(IServiceOperation)");
    IServerSession session = getUcfSession();
    try
    {
      // default post-processing only when no IRM token was deposited
      if (!IRMSSOHelper.depositToken(session, operation))
        super.postProcess(operation);
    }
    catch (UCFException e)
    {
      // Any UCFException, including one from the base post-processing, is swallowed. It is only
      // traced when IRM tracing is on, and postProcess then returns normally instead of raising a
      // ContentTransferException.
      if (Trace.IRM)
        Trace.error(e.getMessage(), e);
    }
  }
}
