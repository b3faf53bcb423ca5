/*
 * Chooses the launch mechanism for viewing an object when content transfer is requested, based on
 * the preferred view rendition setting for the object's type and format. A missing type or content
 * type is read from the cached object and written back into the arguments, so later consumers see
 * it. An inline system viewer maps to "http" and a system-defined action maps to "action". Any
 * other case, or a missing format or setting, yields null and falls back to the base evaluator.
 * For the "comment" application, a format argument is chosen as well.
 */
package com.seldevia.webcomponent.library.contenttransfer.view;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferLaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;
import com.seldevia.webcomponent.library.renditions.RenditionService;

public class LaunchViewEvaluator extends ContentTransferLaunchComponentEvaluator
{
  public LaunchViewEvaluator()
  {
  }
  
  public String evaluate(String mechanism, String id, IConfigElement configelement,
        ArgumentList arguments, Context context, Component component)
  {
        // Other mechanisms, and a null result from the lookup, go straight to the base evaluator.
        if((mechanism != null) && mechanism.equalsIgnoreCase("contenttransfer"))
        {
            String viewMechanism = getViewMechanism(mechanism, id, configelement, arguments, context, component);
            if(viewMechanism != null)
            {
                return viewMechanism;
            }
        }
    return super.evaluate(mechanism, id, configelement, arguments, context, component);
    }

    private String getViewMechanism(String mechanism, String id, IConfigElement configelement, ArgumentList arguments,
                            Context context, Component component)
    {
        try
        {
              // Loaded at most once, and only when the type or the content type has to be filled
              // in from the repository.
              IDfSysObject idfsysobject = null;
            String objectId = arguments.get("objectId");
            String objectType = arguments.get("type");
            if(objectType == null || objectType.length() == 0)
            {
                if(idfsysobject == null)
                    idfsysobject = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), objectId);

                objectType = idfsysobject.getType().getName();
                 arguments.add("type", objectType);
            }
              String contentType = arguments.get("contentType");
            if(contentType == null || contentType.length() == 0)
             {
                if(idfsysobject == null)
                        idfsysobject = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), objectId);

                IDfFormat idfformat = idfsysobject.getFormat();
                // An object without a format gives null, which sends evaluate to the base
                // evaluator.
                if(idfformat == null)
                    return null;

                contentType = idfformat.getName();
                 arguments.add("contentType", contentType);
              }
             com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService.ViewRenditionSetting viewrenditionsetting = PreferredRenditionsService.getInstance().getViewRenditionSetting(objectType, contentType);
              if(viewrenditionsetting == null)
                 return null;

            AuthoringApplication authoringapplication = viewrenditionsetting.getAuthoringApplication();
            // Only the inline and defined-action kinds produce a mechanism here; every other kind
            // returns null so the base evaluator decides.
            if(authoringapplication.getType() == AuthoringApplication.SYSTEM_INLINE)
                return "http";

            if(authoringapplication.getType() != AuthoringApplication.SYSTEM_DEFINED_ACTION)
                return null;

            String viewMechanism = "action";
            String applicationName = authoringapplication.getName();
            // Example: with rendition format "tif", a stored tif rendition sets format to tif;
            // without one, an existing pdf rendition sets pdf; with neither, the base evaluator's
            // answer replaces "action". An empty rendition format counts as pdf, so the first test
            // is skipped.
            if(applicationName != null && applicationName.equalsIgnoreCase("comment"))
            {
                RenditionService renditionservice = RenditionService.getInstance();
                String renditionFormat = viewrenditionsetting.getRenditionFormat();
                if(renditionFormat == null || renditionFormat.length() == 0)
                    renditionFormat = "pdf";

                boolean isNotPdf = !renditionFormat.equalsIgnoreCase("pdf") ? true : false;
                if(isNotPdf && renditionservice.isRenditionExist(objectId, renditionFormat))
                    arguments.add("format", renditionFormat);
                else
                if(renditionservice.isRenditionExist(objectId, "pdf"))
                    arguments.add("format", "pdf");
                else
                    viewMechanism = super.evaluate(mechanism, id, configelement, arguments, context, component);
            }
              // For applications other than "comment", this stays "action" and no format argument
              // is added.
              return viewMechanism;
         }
        catch(DfException dfe)
        {
             throw new WrapperRuntimeException(dfe);
          }
    }
}
