/*
 * Edit container built on the checkout container. It puts an HTTP transport into mode 2 and
 * intercepts the prompt raised when the client asks for an application to be specified, letting
 * the user pick one in a nested component.
 */
package com.seldevia.webcomponent.library.contenttransfer.edit;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.contentxfer.IContentTransport;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.http.HttpContentTransport;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.formext.common.BackDetector;
import com.seldevia.webcomponent.library.contenttransfer.checkout.CheckoutContainer;

import java.util.Map;

public class EditContainer extends CheckoutContainer
{
  protected IContentTransport createTransport()
  {
    IContentTransport transport = super.createTransport();
    // Any other transport type is returned exactly as the base class created it.
    if ((transport instanceof HttpContentTransport))
      ((HttpContentTransport)transport).setMode(2);
    return transport;
  }

  protected void handleOnReturnFromProgressRequestInput(Form f, Map m, JobAdapter ja)
  {
    String nofCode = getNoficationCode(ja.getPromptEvent());
    // Only this notification code is handled here; every other prompt goes to the checkout
    // container's handler.
    if (nofCode.equals("UCF_E_SPECIFY_APPLICATION"))
    {
      ArgumentList argsLocateAppViewer = new ArgumentList();
      argsLocateAppViewer.add("component", "locateappviewer");

      ArgumentList extensions = new ArgumentList();
      // The extension arguments size the nested component's modal popup to the large dimension.
      extensions.add("__dmfModalPopupWindowDim", ModalPopupService.convertModalPopupSizeToDimension("large"));

      argsLocateAppViewer.add(extensions);
      // Control comes back through this container's onReturnFromLocateFile once the nested
      // locateappviewercontainer returns, so that method must exist to resume the job.
      BackDetector.setComponentNested(this, "locateappviewercontainer", null, argsLocateAppViewer, getContext(), new FormActionReturnListener(this, "onReturnFromLocateFile"));
    }
    else
    {
      super.handleOnReturnFromProgressRequestInput(f, m, ja);
    }
  }
}
