/*
 * Renders an XForms image-viewer control in one of two ways. Inline, it copies the XForms
 * element's per-provider properties onto a delegated image viewer tag. In Popup display mode, it
 * renders a 32x32 image button whose client-side click opens a viewer window. The provider is
 * chosen from the document's format, and both paths then read that provider's param-mapping
 * entries from the IvfConfiguration config element. The popup path fills the attributeValues and
 * paramValues fields in renderEnd and hands them to the control; getTitle and getUrl read them
 * again, so those helpers rely on renderEnd having filled them first.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.form.control.ImageTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.imaging.ImageViewerControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.ImageViewerControl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;

/**
 * Tag class for {@link XFormsImageViewerControl}.
 * 
 *  @see com.seldevia.web.form.ControlTag
 */
public class XFormsImageViewerControlTag extends XFormsControlTag
{
    /**
     * Trace text of each setter call and parameter set by setDelegationTagProperties; it is
     * recreated at the start of each call, so it reflects only the latest delegation.
     */
    private StringBuffer m_outputDebugProperties  = null;

    /**
     * Provider parameter name to value, filled in the popup path of renderEnd, given to the
     * control through setParamValues and packed into the popup URL's params argument by getUrl.
     */
    protected HashMap paramValues = new HashMap(); // for setting control parameter value map
    
    /**
     * Popup window attribute name to value (mapped sizes, popupLocation, XPos and YPos, reuse),
     * filled in renderEnd, given to the control, turned into xforms_ query arguments by getUrl and
     * read by getTitle for "reuse".
     */
    protected HashMap attributeValues = new HashMap(); //  for setting popup window property values map
    
        /**
         * The ucfIndicator test ignores case, so "TRUE" also suppresses rendering; a missing value
         * or any other value renders through the parent as usual.
         */
        @Override
        public void renderXFormsControl() throws JspTagException, IOException {
            XForms xformControl = (XForms) (getForm().getControl(getXFormsId()));
            String ucfIndicator = (String) xformControl.getExternalContext().get("ucfIndicator");
            
            //render the image viewer inline only when UCF is not indicated
            if(ucfIndicator ==null || !ucfIndicator.equalsIgnoreCase("true"))
            {   
                super.renderXFormsControl(); 
            }
        }
    


    protected Class getControlClass()
    {
        return XFormsImageViewerControl.class;
    }

    /**
     * Copies the image viewer element's properties onto the delegated viewer tag by reflection,
     * then sets its object id, client id and provider, and finally pushes the provider's
     * configured parameters onto the delegated viewer control. Elements that are not a Chiba
     * ImageViewerControl are left untouched. This inline path converts ImgBackgroundColor from
     * "#RRGGBB" to "R, G, B", whereas the popup path in getUrl keeps the hex digits.
     */
    protected void setDelegationTagProperties(Hashtable propertyMappings, Class xformsElementClass, Object xformsElement,
                                              Class delegationControlTagClass, Object delegationControlTag)
    {
        if(!(xformsElement instanceof ImageViewerControl)) 
            return;
        
        // The element's bound value is the document id; the provider for that document's format is
        // looked up through the control, and every later property read is scoped to that provider.
        String objectId = ((AbstractFormControl)xformsElement).getValue();
        String providerId = ((XFormsImageViewerControl) getControl()).getProviderByDocFormat(objectId);        
        
        String attributeName = null;
        String setMethodName = null;

        String value;
        
        Enumeration keys = propertyMappings.keys();
        m_outputDebugProperties = new StringBuffer(256);

        // Each propertyMappings entry maps an XForms property name to a tag attribute name; the
        // value read for the chosen provider is passed to a one-String setter derived from the
        // attribute name.
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            value = ((ImageViewerControl)xformsElement).getPropertyValue(providerId,key);            
	    
            attributeName = (String) propertyMappings.get(key);
            // Capitalises the first letter to form a JavaBean setter name, for example attribute
            // "height" gives "setHeight".
            setMethodName = "set" + attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);

            if (attributeName.equals("width"))
            {
                
            }
            if (attributeName.equals("height"))
            {
                
            }
            m_outputDebugProperties.append(setMethodName).append("(\"").append(value).append("\"), ");

            // A setter that is missing, inaccessible or throws is only traced, so one unusable
            // mapping does not stop the remaining properties from being applied.
            try
            {
                Class[] parameterTypes = new Class[1];
                parameterTypes[0] = String.class;

                Method setMethod1 = delegationControlTagClass.getMethod(setMethodName, parameterTypes);
                Object args[] = new Object[1];
                args[0] = value;
                
                setMethod1.invoke(delegationControlTag, args);
                m_outputDebugProperties.append("done, ");
            }
            catch (NoSuchMethodException e)
            {
                Trace.println("Unable to find " + setMethodName + " of class " + delegationControlTagClass.getName());
            }
            catch (IllegalAccessException e)
            {
                com.seldevia.web.form.Trace.println("Unable to access " + setMethodName + " of class "
                        + delegationControlTagClass.getName() + "because " + e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                com.seldevia.web.form.Trace.println("Unable to access " + setMethodName + " of class "
                        + delegationControlTagClass.getName() + "because " + e.getMessage());
            }
        }
       
        ((ImageViewerControlTag)delegationControlTag).setObjectId(objectId);
        // For example object id "09ABC" gives client id "dimageviewer_09abc", since the whole id
        // is lowercased.
        String viewerPanelClientID ="dimageviewer_" + objectId; 
        ((ImageViewerControlTag)delegationControlTag).setId(viewerPanelClientID.toLowerCase() );
        ((ImageViewerControlTag)delegationControlTag).setProvider(providerId);

        m_outputDebugProperties.append("setObjectId(\"").append(objectId).append("\"), ");
        
        //add control params
        IConfigElement ivfConfig = ConfigService.getConfigLookup().lookupElement("IvfConfiguration", Context.getSessionContext());
        // The provider entry is picked by a name predicate, for example ViewerProvider[name=P] for
        // provider id P; when no entry matches, no parameters are set.
        IConfigElement providers = ivfConfig.getChildElement("ViewerProviders");
        IConfigElement providerEntry = providers
            .getChildElement("ViewerProvider[name=" + providerId + ']');
        if (providerEntry != null)
        {
            ImageViewerControl viewerControl = (ImageViewerControl) xformsElement;
            // Parameters are read from the Chiba ImageViewerControl element and written to the
            // imaging ImageViewerControl owned by the delegated tag; the two classes share a
            // simple name but are different types.
            com.seldevia.web.formext.control.imaging.ImageViewerControl viewerControlTag = (com.seldevia.web.formext.control.imaging.ImageViewerControl)((ControlTag)delegationControlTag).getControl();
            Iterator paramList = providerEntry.getChildElements("param-mapping");
            while (paramList.hasNext())
            {
                // get param name
                IConfigElement param = (IConfigElement) paramList.next();
                // Each param-mapping child names one property; properties with no value for this
                // provider are skipped.
                String key = param.getChildElement("name").getValue();
                
                // get param value
                String paramValue = null;
                paramValue = viewerControl.getPropertyValue(providerId,key);
                if (paramValue != null)
                {
                    //set color
                    if (key.equals("ImgBackgroundColor"))
                    {
                        // The viewer control receives the colour as decimal components, e.g.
                        // "#FF8000" becomes "255, 128, 0"; malformed values fall back to gray in
                        // getColorFromHexString.
                        paramValue = getColorFromHexString(paramValue);
                    }
                    viewerControlTag.setParamValue(key,paramValue);
                    m_outputDebugProperties.append("setParamerValue(\"").append(key).append("\", \"").append(paramValue)
                    .append("\")");
                }
            }
        }
    }
    
    /**
     * Forms with no object id whose viewer is bound to no document render nothing at all. In Popup
     * display mode a 32x32 image button that opens the viewer window is rendered in place of the
     * inline viewer, and the parent end rendering is skipped.
     */
    @Override
    protected void renderEnd(final JspWriter jspwriter) throws IOException, JspTagException
    {
        XForms form = (XForms) getForm().getControl(getXFormsId());
        AbstractFormControl xformsElement = form.getXFormsElementById(getXFormsElementId());
        // a form of no object (a task's form) shows the document its viewer is bound to
        String objectId = form.getObjectId() != null ? form.getObjectId().getId() : xformsElement.getValue();
        if (objectId == null || objectId.length() == 0)
        {
            return;
        }
        // The chosen provider is written back into the element as its "provider" property;
        // displaymode is then read for that provider, and any value other than exactly "Popup"
        // (case-sensitive) falls through to the inline parent rendering.
        String providerId = ((XFormsImageViewerControl) getControl()).getProviderByDocFormat(objectId);
        ((ImageViewerControl)xformsElement).setPropertyValue(providerId, "provider", providerId);
        
        String displayMode = ((ImageViewerControl)xformsElement).getPropertyValue(providerId, "displaymode");
        if("Popup".equals(displayMode))
        {
            // Copies every mapped property into attributeValues under its tag attribute name, the
            // same mapping the inline path applies through setters, so the popup gets values such
            // as height and width.
            Hashtable mappingHash = getXFormsElementMapping().getPropertyMappings();
                                
                String name=null;
                String value=null;
                
                Enumeration keys = mappingHash.keys();
                
               while (keys.hasMoreElements())
               {
                   String key = (String) keys.nextElement();
                    value = ((ImageViewerControl)xformsElement).getPropertyValue(providerId,key);            
                    
                   name = (String) mappingHash.get(key);
                   attributeValues.put(name, value);
               }

               value = ((ImageViewerControl) xformsElement).getPropertyValue(providerId,
                                                                             "popupLocation");
                attributeValues.put("popupLocation", value);
                // XPos and YPos are added only when popupLocation is exactly "Exact position"; for
                // other locations this call adds no coordinates.
                if (value != null
                        && value
                                .equals("Exact position"))
                {
                    attributeValues.put("XPos", ((ImageViewerControl)xformsElement).getPropertyValue(providerId,
                                                                                 "XPos"));
                    attributeValues.put("YPos", ((ImageViewerControl)xformsElement).getPropertyValue(providerId,
                                                                                 "YPos"));
                }

                // set popup window reuse property
                attributeValues.put("reuse", String
                        .valueOf(((XFormsImageViewerControl) getControl()).isPopupWinReused()));

                // add for param
                   IConfigElement ivfConfig = ConfigService.getConfigLookup().lookupElement("IvfConfiguration", Context.getSessionContext());
                   // Same IvfConfiguration lookup as in setDelegationTagProperties, but here raw
                   // parameter values are collected into paramValues for the popup URL instead of
                   // being set on a viewer control, so ImgBackgroundColor stays in hex form.
                   IConfigElement providers = ivfConfig.getChildElement("ViewerProviders");
                   IConfigElement providerEntry = providers
                       .getChildElement("ViewerProvider[name=" + providerId + ']');
                        if (providerEntry != null)
                        {
                            
                            Iterator paramList = providerEntry.getChildElements("param-mapping");
                            while (paramList.hasNext())
                            {
                                // get param name
                                IConfigElement param = (IConfigElement) paramList.next();
                                String paramName = param.getChildElement("name").getValue();
                                
                                // get param value
                                String paramValue = ((ImageViewerControl)xformsElement).getPropertyValue(providerId,paramName);
                                
                                if (paramValue != null)
                                {
                                    //collection name, value map
                                    this.paramValues.put(paramName, paramValue);
                                }
                            }
                        }
                        ((XFormsImageViewerControl) getControl()).setAttributeValues(attributeValues);
                        ((XFormsImageViewerControl) getControl()).setParamValues(paramValues);

                        ((XFormsImageViewerControl) getControl()).setInvokeImageWindow(true);

                        // A separate ImageTag renders the popup launcher button; it gets this tag
                        // as parent and the same page context so it writes into the current page.
                        ImageTag imageTag = new ImageTag();

                        imageTag.setName(this.getName() + "_invokeImageButton");

                        imageTag.setAlttext(( (XFormsImageViewerControl) getControl()).getNlsResourceBundle()
                                                                                                .getString(
                                                                                                           "MSG_CLICK_OPEN_WINDOW",
                                                                                                           LocaleService
                                                                                                                   .getLocale()));

                        imageTag.setPageContext(this.pageContext);

                        imageTag.setSrc("images/xforms/imagewindow.png");

                        imageTag.setWidth("32");

                        imageTag.setHeight("32");

                        imageTag.setLabel(((XFormsImageViewerControl) getControl()).getNlsResourceBundle()
                                                                                                             .getString(
                                                                                                                        "MSG_CLICK_OPEN_WINDOW",
                                                                                                                        LocaleService
                                                                                                                                .getLocale()));

                        imageTag.setParent(this);

                        imageTag.addEventArg("url",getUrl(objectId));
                        // The window feature string uses the mapped sizes, for example height 600
                        // and width 800 give "height=600,width=800"; a missing size appears as the
                        // text "null".
                        String windowFeature = "height=" + attributeValues.get("height") + ",width="
                                + attributeValues.get("width");

                        // getTitle reads the "reuse" entry put above, so this call must stay after
                        // it.
                        imageTag.addEventArg("title", getTitle());
                        imageTag.addEventArg("params", windowFeature);

                        imageTag.addEventArg("height",
                                             (String) attributeValues.get("height"));

                        imageTag.addEventArg("width",
                                             (String) attributeValues.get("width"));
                        
                        imageTag.addEventArg("popupLocation",
                                             (String) attributeValues.get("popupLocation"));
                        
                        imageTag.addEventArg("XPos",
                                             (String)attributeValues.get("XPos"));

                        imageTag.addEventArg("YPos",
                                             (String)attributeValues.get("YPos"));

                        imageTag.addEventArg("objectId", objectId);
                                        
                        // render controls
                        Image imageControl1;
                        // When the tag yields an Image control, it is switched to client execution
                        // with an onclick handler, invokeImageViewerWindowWithObj; the event args
                        // added to the tag above are the arguments attached to it.
                        imageControl1 = (Image) imageTag.getControl();
                        if (imageControl1 != null)
                        {
                            imageControl1.setRunAtClient(true);
                            
                            imageControl1.setEventHandler(
                                "onclick", "invokeImageViewerWindowWithObj", null);

                        }
                        
                        try
                        {
                            // Running the start and end tag writes the button immediately; a
                            // JspTagException from either is ignored and nothing else is written.
                            imageTag.doStartTag();
                            imageTag.doEndTag();
                        }
                        catch (JspTagException jspexception1)
                        {
                        }
                        return;
        }

        super.renderEnd(jspwriter);
    }
    /**
     * Builds the popup window name. When reuse is "true" it is "__reusedPopupWindow", so all
     * viewers share one window. Otherwise "_" and the document id are appended, e.g.
     * "__reusedPopupWindow_X" for document X, giving one window per document. Requires
     * attributeValues to already hold "reuse", which renderEnd sets before calling this.
     */
    private String getTitle()
    {
        String title = "__reusedPopupWindow";
        XForms form = (XForms) getForm().getControl(getXFormsId());
        if (!(attributeValues.get("reuse").equals("true")))
        {
            title += "_" + XFormsImageViewerControl.getDocumentId(form, getXFormsElementId());
        }
        return title;
    }

    private String getObjectName(String objectId)
    {
        String objectName = "";
        try
        {
            Component queryForm = (Component) getForm();

            IDfSysObject sysObject = (IDfSysObject) queryForm.getDfSession().getObject(new DfId(objectId));

            if (sysObject != null)
            {
                objectName = sysObject.getObjectName();
                //Empty otherwise
            }
        }
        catch (DfException e)
        {
        }
        return objectName;
    }

    /**
     * Builds the popup page path: imagepopup.jsp with the object id, one xforms_-prefixed argument
     * per non-null attribute value, the provider parameters packed into a single params argument,
     * and the reuse flag. XFormsImageViewerControl.makeUrl then turns that path into the final URL
     * for the current request.
     */
    private String getUrl(String objectId)
    {
        StringBuffer params = new StringBuffer(512);
        
        XForms form = (XForms) getForm().getControl(getXFormsId());
        
        if (form != null)
        {
            AbstractFormControl xformsElement = form.getXFormsElementById(getXFormsElementId());
            // The element's current value replaces the object id that was passed in, when the
            // element exists and the form has no object id of its own.
            if(xformsElement != null && form.getObjectId() == null)
                objectId = xformsElement.getValue();
        }
        
        params.append("/wdk/imageviewer/imagepopup.jsp?");
                    
        params.append("objectId=").append(objectId);
   
        Set keys = attributeValues.keySet();
        
        // Attribute order follows HashMap iteration and is not fixed; only spaces are escaped, so
        // popupLocation "Exact position" is sent as "xforms_popupLocation=Exact%20position".
        for (Iterator iter = keys.iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            if (key != null)
            {
                String value = (String) attributeValues.get(key);
                
                if(value != null)
                {
                    value = value.replace(" ","%20");
                    params.append("&xforms_").append(key).append("=").append(value);
                }
            }
        } 
        
        // control params are passed as name||value|| pairs
        String paramsValues = "";               
        
        // For example ImgBackgroundColor "#FF8000" is appended as "ImgBackgroundColor||FF8000||";
        // each pair, including the last, ends with "||".
        keys = paramValues.keySet();
        
        for (Iterator iter = keys.iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            if (key != null)
            {
                String val = (String) paramValues.get(key);
                // Drops the first character, so "#FF8000" becomes "FF8000".
                if(key.equals("ImgBackgroundColor"))
                    val = val.substring(1);
           
                paramsValues += key;
                paramsValues += "||";
                paramsValues += val;
                paramsValues += "||";
            }
        }
        params.append("&params=").append(paramsValues);
        
        // The reuse flag is read from the control again; it comes from the same isPopupWinReused
        // call that filled the "reuse" attribute.
        boolean reuse = ((XFormsImageViewerControl) getControl()).isPopupWinReused();
        params.append("&reusepopupwindow=").append(String.valueOf(reuse));
        
        String url = XFormsImageViewerControl.makeUrl(form.getPageContext().getRequest(),
                                              params.toString());
        
        return url;
    }
    /**
     * Always sets the delegation control enabled.
     * 
     * @param delegationTagControl
     *            the control associated with the ControlTag instance
     * @param isEnabled
     *            the requested enabled state, not used
     * @see com.seldevia.web.form.ControlTag
     */
    protected void setDelegationControlEnabled(Control delegationTagControl, boolean isEnabled)
    {
        delegationTagControl.setEnabled(true);
    }

  /**
   * Converts "#RRGGBB" to comma-separated decimal components, e.g. "#C08040" gives "192, 128, 64";
   * null, any length other than 7, or a missing leading '#' yields the default gray "192, 192,
   * 192".
   */
  private String getColorFromHexString(String hexString)
  {
      String color = "192, 192, 192"; // default gray color
      if (hexString == null || hexString.length() != 7 || hexString.indexOf("#") != 0)
          return color;

      int R = Integer.parseInt(hexString.substring(1, 3), 16);
      int G = Integer.parseInt(hexString.substring(3, 5), 16);
      int B = Integer.parseInt(hexString.substring(5), 16);
      color = Integer.toString(R) + ", " + Integer.toString(G) + ", " + Integer.toString(B);

      return color;
  }

}
