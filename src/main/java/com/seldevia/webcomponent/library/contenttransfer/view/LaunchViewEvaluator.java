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
  
  /**
   * Only the contenttransfer mechanism is checked against preferred renditions, and a null result
   * defers to the superclass.
   */
  public String evaluate(String mechanism, String id, IConfigElement configelement,
        ArgumentList arguments, Context context, Component component)
  {
        if((mechanism != null) && mechanism.equalsIgnoreCase("contenttransfer"))
        {
            String s = getViewMechanism(mechanism, id, configelement, arguments, context, component);
            if(s != null)
            {
                return s;
            }
        }
    return super.evaluate(mechanism, id, configelement, arguments, context, component);
    }

    /**
     * Fills missing "type" and "contentType" arguments from the object and writes them back into
     * the arguments. Returns null when no view setting applies.
     */
    private String getViewMechanism(String s, String s1, IConfigElement configelement, ArgumentList arguments,
                            Context context, Component component)
    {
        try
        {
              IDfSysObject idfsysobject = null;
            String s2 = arguments.get("objectId");
            String s3 = arguments.get("type");
            if(s3 == null || s3.length() == 0)
            {
                // The object is loaded at most once, and only when an argument is missing.
                if(idfsysobject == null)
                    idfsysobject = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), s2);

                s3 = idfsysobject.getType().getName();
                 arguments.add("type", s3);
            }
              String s4 = arguments.get("contentType");
            if(s4 == null || s4.length() == 0)
             {
                if(idfsysobject == null)
                        idfsysobject = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), s2);

                IDfFormat idfformat = idfsysobject.getFormat();
                // An object with no format has no rendition setting, so the default evaluation is
                // used.
                if(idfformat == null)
                    return null;

                s4 = idfformat.getName();
                 arguments.add("contentType", s4);
              }
             com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService.ViewRenditionSetting viewrenditionsetting = PreferredRenditionsService.getInstance().getViewRenditionSetting(s3, s4);
              if(viewrenditionsetting == null)
                 return null;

            AuthoringApplication authoringapplication = viewrenditionsetting.getAuthoringApplication();
            // An inline viewer is served over "http"; other types except SYSTEM_DEFINED_ACTION get
            // default evaluation.
            if(authoringapplication.getType() == AuthoringApplication.SYSTEM_INLINE)
                return "http";

            if(authoringapplication.getType() != AuthoringApplication.SYSTEM_DEFINED_ACTION)
                return null;

            String s5 = "action";
            String s6 = authoringapplication.getName();
            // The "comment" action needs a rendition: the configured format, or "pdf" when none is
            // set. If neither exists, the superclass decides.
            if(s6 != null && s6.equalsIgnoreCase("comment"))
            {
                RenditionService renditionservice = RenditionService.getInstance();
                String s7 = viewrenditionsetting.getRenditionFormat();
                if(s7 == null || s7.length() == 0)
                    s7 = "pdf";

                // Pdf is tested by itself below, so the first check only covers formats other than
                // pdf.
                boolean flag = !s7.equalsIgnoreCase("pdf") ? true : false;
                if(flag && renditionservice.isRenditionExist(s2, s7))
                    arguments.add("format", s7);
                else
                if(renditionservice.isRenditionExist(s2, "pdf"))
                    arguments.add("format", "pdf");
                else
                    s5 = super.evaluate(s, s1, configelement, arguments, context, component);
            }
              return s5;
         }
        catch(DfException dfe)
        {
             throw new WrapperRuntimeException(dfe);
          }
    }
}
