/*
 * Stores settings for an image viewer control and turns them into a request to open a popup
 * window. setAttributeValues and setParamValues merge maps into two fields. On its first call with
 * true, setInvokeImageWindow marks the form as having a popup and queues a client event with the
 * URL, title, size and position taken from those attributes. getUrl builds the popup page URL from
 * the object id, each attribute as an xforms_ parameter, and the params joined with "||".
 * invokeImageViewerWindow passes the same data as arguments to the newImageViewerWindow action.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.XForms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsImageViewerControl extends XFormsControl
{

    /**
     * Serves both as the base of popup window titles and as the external-context key that
     * isPopupWinReused reads.
     */
    public static final String REUSED_POPUP_WINDOW = "__reusedPopupWindow";

    // -1 until first set; the popup is requested only on the first call with true
    private int invokeImageWindow = -1;
    /**
     * Maps a parameter name to its value. Values are joined as name||value|| pairs, and an
     * ImgBackgroundColor value loses its first character.
     */
    protected HashMap paramValues = new HashMap();
    /**
     * Maps an attribute name to its value. height, width, popupLocation, XPos, YPos and reuse are
     * read by name, and every entry is forwarded with an xforms_ prefix.
     */
    protected HashMap attributeValues = new HashMap();

    // NLS
    private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.xforms.xformscontrol.XFormsImageViewerControlNlsProp";
    private NlsResourceBundle     m_nlsResourceBundle;

    public void setInvokeImageWindow(boolean inv)
    {
        // Only the first call ever made with true queues the event. After any call the field is 0
        // or 1, so later calls, even true after false, queue nothing.
        if(invokeImageWindow == -1 && inv)
        {
            XForms xForms = (XForms)getForm().getControl(getXFormsId());
            xForms.setImageViewerPopup(inv);


            ArgumentList argList = new ArgumentList();
            String formElementId = getDocumentId(xForms, getXFormsElementId());

            argList.add("url", getUrl());
            // Example: a height of 600 and a width of 800 give height=600,width=800. A missing
            // attribute is concatenated as the text null.
            String param = "height="+attributeValues.get("height")+",width="+attributeValues.get("width");
            argList.add("title",getTitle());
            argList.add("params",param);
            argList.add("height",(String) attributeValues.get("height"));
            argList.add("width", (String) attributeValues.get("width"));
            argList.add("popupLocation", (String) attributeValues.get("popupLocation"));
            argList.add("XPos", (String) attributeValues.get("XPos"));
            argList.add("YPos", (String) attributeValues.get("YPos"));
            argList.add("objectId", formElementId);
            getForm().setClientEvent("invokeImageViewerWindow", argList);
        }

        if (inv)
        {
            invokeImageWindow = 1;
        }
        else
        {
            invokeImageWindow = 0;
        }

    }

    private String getTitle()
    {
    String title = REUSED_POPUP_WINDOW;
     XForms xForms = (XForms)getForm().getControl(getXFormsId());
        // A missing "reuse" attribute, or any value other than "true",
        // makes the title unique to this form's object id.
        if (!"true".equals((String) attributeValues.get("reuse")))
        {
        // Example: with reuse absent and an object id of abc, the title is
        // __reusedPopupWindow_abc.
        title += "_" + getDocumentId(xForms, getXFormsElementId());
        }
        return title;
    }

    /**
     * A form of no object (a task's form) shows the document its viewer is bound to.
     */
    static String getDocumentId(XForms xForms, String xformsElementId)
    {
        // The form's object id wins. Only when it is null is the current value of the element with
        // the given id used.
        return xForms.getObjectId() != null ? xForms.getObjectId().getId()
                : xForms.getXFormsElementById(xformsElementId).getValue();
    }

    private String getUrl()
    {
        StringBuffer url = new StringBuffer(512);
        // getValue() is the fallback when the form control is missing or neither the object id nor
        // the bound element is available.
        String objectId = getValue();

        XForms xForms = (XForms)getForm().getControl(getXFormsId());
        if(xForms != null){

            AbstractFormControl afc = xForms.getXFormsElementById(getXFormsElementId());

            // The form's own object id, or else the bound control's current value, is preferred
            // over getValue(), so the URL shows the document the popup was opened for.
            if(xForms.getObjectId() != null){
                objectId = xForms.getObjectId().getId();
            }
            else if(afc != null){
                objectId = afc.getValue();
            }
        }
        // The relative page path gets the context path prefixed by makeUrl at the end.
        url.append("/wdk/imageviewer/imagepopup.jsp?");
        url.append("objectId=").append(objectId);

        Set keySet = attributeValues.keySet();
        Iterator iter = keySet.iterator();

        while (iter.hasNext())
        {
            String key = (String) iter.next();
            if (key == null)
            {
                continue;
            }
            String value = (String) attributeValues.get(key);
            if (value != null)
            {
                                // Only spaces are escaped, as %20; every other character passes
                                // through unchanged.
                                value = value.replace(" ", "%20");
                url.append("&xforms_" + key).append("=").append(value);
            }
        }
        String paramString = "";
        keySet = paramValues.keySet();
        iter = keySet.iterator();

         while (iter.hasNext())
         {
            String name = (String) iter.next();
            if (name == null)
            {
                continue;
            }
            String value = (String) paramValues.get(name);
                        // The first character of the background colour is dropped. Example:
                        // #FFFFFF becomes FFFFFF.
                        if (name.equals("ImgBackgroundColor"))
                        {
                            value = value.substring(1);
                        }
                        // Example: params a=1 and b=2 give a||1||b||2|| in HashMap iteration
                        // order, which is unspecified.
                        paramString = paramString + name + "||" + value + "||";
        }
        url.append("&params=").append(paramString);
        url.append("&reusepopupwindow=").append(String.valueOf(isPopupWinReused()));
        return makeUrl(getPageContext().getRequest(), url.toString());
    }

    /*
     * Prefixes the given path with the request's context path.
     */
    public static String makeUrl(ServletRequest req, String fileName)
    {
        // The capacity is only a size hint. A path without a leading slash gets one, so context
        // path /app with x.jsp gives /app/x.jsp, and an empty fileName throws at charAt(0).
        StringBuffer retValue = new StringBuffer(fileName.length() + 10);
                
                retValue.append(((HttpServletRequest)req).getContextPath()); 

                if (fileName.charAt(0) != '/')
                {
                        retValue.append('/');
                }
                retValue.append(fileName);
                return retValue.toString();
	}

        void setParamValues(HashMap paramValues)
    {
        // Merges into the existing map, so keys already present are overwritten and all other
        // entries are kept.
        this.paramValues.putAll(paramValues);
    }

        void setAttributeValues(HashMap attributeValues)
    {
        this.attributeValues.putAll(attributeValues);
    }

    public void invokeImageViewerWindow(Control ctrl, ArgumentList args)
    {
        // Attribute values are added as xforms_-prefixed arguments without the space escaping that
        // getUrl applies.
        Set keySet = attributeValues.keySet();
        Iterator iter = keySet.iterator();

        while (iter.hasNext())
        {
            String key = (String) iter.next();
            if (key == null)
            {
                continue;
            }
            String value = (String) attributeValues.get(key);
            args.add("xforms_" + key, value);
        }

        String paramString = "";
        keySet = paramValues.keySet();
        iter = keySet.iterator();
        while (iter.hasNext())
        {
            String name = (String) iter.next();
            if (name == null)
            {
                continue;
            }
            String value = (String) paramValues.get(name);
                        if (name.equals("ImgBackgroundColor"))
                        {
                            value = value.substring(1);
                        }
            paramString = paramString + name + "||" + value + "||";
        }
        args.add("params", paramString);

        // Runs the newImageViewerWindow action with a fresh Context, using the form as the
        // component.
        ActionService.execute("newImageViewerWindow", args, new Context(), (Component)getForm(), null);
    }

    public String getProviderByDocFormat(String docId)
    {
        // Looks up the document's format name in the form's external context. A null id, a
        // DfException or a missing mapping all return the default name.
        String defaultProvider = "Daeja";
        if (docId == null)
        {
            return defaultProvider;
        }
        String provider = null;
        XForms xForms = (XForms)getForm().getControl(getXFormsId());
        try
        {
            IDfSysObject dfObj = (IDfSysObject) ((Component)getForm()).getDfSession().getObject(new DfId(docId));
            String format = dfObj.getFormat().getName();
            if (format != null)
            {
                provider = (String) xForms.getExternalContext().get(format);
            }
        }
        catch (DfException dfe)
        {
        }
        if (provider == null)
        {
            provider = defaultProvider;
        }
        return provider;
    }

    private String getObjectName(String objectId)
    {
        // Returns an empty string when the object is null or when the lookup throws DfException.
        String name = "";
        IDfSysObject dfObj;
        try
        {
            dfObj = (IDfSysObject) ((Component)getForm()).getDfSession().getObject(new DfId(objectId));
            if (dfObj != null)
            {
                name = dfObj.getObjectName();
            }
        }
        catch (DfException e)
        {
        }

        return name;
    }

    public boolean isPopupWinReused()
    {
        // Reuse stays on unless the external context maps REUSED_POPUP_WINDOW to exactly "false";
        // a missing entry or any other value keeps it on.
        boolean reuse = true;

        XForms xForms = (XForms)getForm().getControl(getXFormsId());
        String title = (String) xForms.getExternalContext().get(REUSED_POPUP_WINDOW);
        if (title != null)
        {
            if (title.equals("false"))
            {
                reuse = false;
            }
        }
        return reuse;
    }

    protected synchronized NlsResourceBundle getNlsResourceBundle()
    {
        // Creates the bundle lazily on the first call. The method is synchronized, so concurrent
        // first calls share a single instance.
        if (m_nlsResourceBundle == null)
            m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
        return m_nlsResourceBundle;
    }


}
