/*
 * Builds launch requests for exported items. When an item is the preferred view rendition of its
 * object, the configured authoring application is launched on the item's client file. After the
 * base package post-processing, it also processes the items the client opens itself. The
 * preference service is fetched once per instance and queried by the object's type and format for
 * each request. Cases the preference does not cover fall through to the inherited request builder,
 * while non-export items and items opened by the client get null.
 */
package com.seldevia.webcomponent.library.contenttransfer.view;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfExportPackageItem;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ucf.LaunchViewerAppProcessor;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;

public class LaunchViewer extends LaunchViewerAppProcessor
{
   private final PreferredRenditionsService m_prefService = PreferredRenditionsService.getInstance();
  
  public LaunchViewer()
   {
  }
  
   public void postProcess(IDfContentPackage idfcontentpackage) throws ContentTransferException
   {
    super.postProcess(idfcontentpackage);
    // Runs only after the base class has finished with the package.
    processOpenedByClient(idfcontentpackage);
   }
   
   protected ILaunchApplicationRequest getLaunchRequest(IRequestFactory irequestfactory, IDfOutboundPackageItem idfoutboundpackageitem)
  {
        try
        {
            // Non-export items and items the client opens itself get null rather than the base
            // request.
            if(!(idfoutboundpackageitem instanceof IDfExportPackageItem))
             return null;

            if (idfoutboundpackageitem.shouldBeOpenedByClient()) {
                return null;
             }

             IDfExportPackageItem idfexportpackageitem = (IDfExportPackageItem)idfoutboundpackageitem;
            IDfSysObject idfsysobject = (IDfSysObject)getContext().getDfSession().getObject(idfexportpackageitem.getObjectId());
              String typeName = idfsysobject.getType().getName();
            // The object's own format, not the item's, selects the view rendition setting.
            String formatName = idfsysobject.getFormat().getName();
             Object launchRequest = null;
            if(formatName != null && formatName.length() > 0)
             {
                com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService.ViewRenditionSetting viewrenditionsetting = m_prefService.getViewRenditionSetting(typeName, formatName);
                 AuthoringApplication authoringapplication = viewrenditionsetting.getAuthoringApplication();
                // Only a named application of the system-defined or user-defined kind is launched
                // directly; other kinds fall through to the base request.
                if(authoringapplication.getName() != null && (authoringapplication.getType() == AuthoringApplication.SYSTEM_DEFINED || authoringapplication.getType() == AuthoringApplication.USER_DEFINED))
                 {
                    String itemFormat = idfexportpackageitem.getFormat();
                    // An item without its own format is taken to carry the object's format.
                    // Example: for an object in doc whose preferred view rendition is pdf, the
                    // application is launched only when the item's format is pdf; an item with no
                    // format compares doc with pdf and falls through.
                    if(itemFormat == null || itemFormat.length() == 0)
                         itemFormat = formatName;
                      if(viewrenditionsetting.getRenditionFormat().equals(itemFormat))
                         {
                        IDfClientServerFile idfclientserverfile = idfexportpackageitem.getFile();
                        // A direct launch needs a client-side file path; without one the default
                        // request is used.
                        if(idfclientserverfile != null && idfclientserverfile.getClientFile() != null)
                        {
                            String clientFilePath = idfclientserverfile.getClientFile().getFullPath();
                             launchRequest = irequestfactory.newLaunchApplicationRequest(new String[] {
                                authoringapplication.getName()
                              }, new String[] {
                                clientFilePath
                            });
                          }
                    }
                }
            }
              if(launchRequest == null)
                launchRequest = super.getLaunchRequest(irequestfactory, idfoutboundpackageitem);
              return ((ILaunchApplicationRequest) (launchRequest));
        }
        catch(DfException dfe)
        {
              // Both repository and transfer exceptions are rethrown unchecked, since this method
              // declares no checked exceptions.
              throw new WrapperRuntimeException(dfe);
          }
        catch(ContentTransferException contenttransferexception)
        {
            throw new WrapperRuntimeException(contenttransferexception);
        }
    }
}
