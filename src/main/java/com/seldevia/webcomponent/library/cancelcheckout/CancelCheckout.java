/*
 * Backs a dialog that cancels the checkout of one repository object. onInit reads the objectId
 * argument and loads the object to set its icon. It also checks whether the object is a virtual
 * document in an XML format, then shows, hides or presets the descendant options and the
 * change-loss warning panel. Commit is refused when an enclosing CancelCheckoutContainer reports
 * the object as checked out as an inline descendant; otherwise it follows form validity. Callers
 * read the user's choices through getCancelCheckoutDescendants and getDoNotWarnAgain, and the
 * warning flag lives in the preference store.
 */
package com.seldevia.webcomponent.library.cancelcheckout;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class CancelCheckout extends Component
{
    public CancelCheckout()
    {
        m_strObjectId = null;
        m_bIsVirtualXmlDoc = false;
    }

    public void onInit(ArgumentList arg)
    {
        super.onInit(arg);
        m_strObjectId = arg.get("objectId");
        // The control class is resolved by name on first use and cached in a static field, so
        // later lookups reuse the same Class.
        DocbaseObject docbaseObj = (DocbaseObject)getControl("object", docbaseObjectClass != null ? docbaseObjectClass : (docbaseObjectClass = loadClass("com.seldevia.web.formext.control.docbase.DocbaseObject")));
        docbaseObj.setObjectId(m_strObjectId);
        IDfSysObject sysObj = null;
        boolean bIsVirtualDoc = false;
        try
        {
            IDfSession dfSession = getDfSession();
            // A DfException from this lookup or the type and format reads is swallowed. That
            // leaves bIsVirtualDoc false, so the descendant options are hidden and
            // m_bIsVirtualXmlDoc stays false.
            sysObj = (IDfSysObject)dfSession.getObject(new DfId(m_strObjectId));
            IDfType dfType = sysObj.getType();
            String strTypeName = dfType.getName();
            String strFormat = sysObj.getContentType();
            DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", docbaseIconClass != null ? docbaseIconClass : (docbaseIconClass = loadClass("com.seldevia.web.formext.control.docbase.DocbaseIcon")));
            icon.setFormat(strFormat);
            icon.setType(strTypeName);
            bIsVirtualDoc = sysObj.isVirtualDocument();
            if(bIsVirtualDoc)
            {
                IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
                xmlUtils.setSession(getDfSession());
                IDfFormat format = sysObj.getFormat();
                // Only a virtual document whose format counts as XML sets the flag, which serves
                // as the fallback answer when no container is present.
                if(format != null && xmlUtils.isXML(format))
                    m_bIsVirtualXmlDoc = true;
            }
        }
        catch(DfException e) { }
        // There are three outcomes: a plain document hides the options panel; an XML virtual
        // document checked out with descendants forces the cancel-descendants radio and disables
        // the leave option; any other virtual document defaults to leaving descendants.
        if(!bIsVirtualDoc)
        {
            Panel panelVdm = (Panel)getControl("vdmoptions", panelClass != null ? panelClass : (panelClass = loadClass("com.seldevia.web.form.control.Panel")));
            panelVdm.setVisible(false);
        } else
        if(isXmlVdmCheckedoutWithDescendents())
        {
            Radio radio = (Radio)getControl("cancelcheckoutdescendents", radioClass != null ? radioClass : (radioClass = loadClass("com.seldevia.web.form.control.Radio")));
            radio.setValue(true);
            getControl("leavedescendents", radioClass != null ? radioClass : (radioClass = loadClass("com.seldevia.web.form.control.Radio"))).setEnabled(false);
        } else
        {
            Radio radio = (Radio)getControl("leavedescendents", radioClass != null ? radioClass : (radioClass = loadClass("com.seldevia.web.form.control.Radio")));
            radio.setValue(true);
        }
        // Once the inhibit preference has been written, the warning panel is hidden.
        if(!showChangeLossWarning())
        {
            Panel panelWarning = (Panel)getControl("warningoption", panelClass != null ? panelClass : (panelClass = loadClass("com.seldevia.web.form.control.Panel")));
            panelWarning.setVisible(false);
        }
    }

    /**
     * The container's per-object answer is used when the top form is a CancelCheckoutContainer;
     * standalone, it falls back to the XML check from onInit.
     */
    private boolean isXmlVdmCheckedoutWithDescendents()
    {
        Form form = getTopForm();
        if(form != null && (form instanceof CancelCheckoutContainer))
        {
            CancelCheckoutContainer cont = (CancelCheckoutContainer)form;
            String id = getObjectId();
            return cont.isXmlVdmCheckedoutWithDesc(id);
        } else
        {
            return m_bIsVirtualXmlDoc;
        }
    }

    /**
     * Without a container this returns false, so a standalone dialog never blocks commit on this
     * ground.
     */
    private boolean isXmlDocCheckedoutAsInlineDesc()
    {
        Form form = getTopForm();
        if(form != null && (form instanceof CancelCheckoutContainer))
        {
            CancelCheckoutContainer cont = (CancelCheckoutContainer)form;
            String id = getObjectId();
            return cont.isXmlCheckedoutAsInlineDesc(id);
        } else
        {
            return false;
        }
    }

    /**
     * For an inline-descendant object, a non-fatal error naming the object is posted and false is
     * returned. A failed name lookup is rethrown unchecked.
     */
    public boolean onCommitChanges()
    {
        if(isXmlDocCheckedoutAsInlineDesc())
        {
            try
            {
                String strObjectName = ((IDfSysObject)getDfSession().getObject(new DfId(getObjectId()))).getObjectName();
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_WRONG_CANCEL_CHECKOUT_CONTEXT", new Object[] {
                    strObjectName
                }, null);
                return false;
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        // Otherwise the result is exactly getIsValid().
        if(getIsValid())
            return true;
        else
            return false;
    }

    /**
     * This repeats the inline-descendant test of onCommitChanges, so the dialog reports it cannot
     * commit before a commit is tried.
     */
    public boolean canCommitChanges()
    {
        if(isXmlDocCheckedoutAsInlineDesc())
            return false;
        else
            return super.canCommitChanges();
    }

    public String getObjectId()
    {
        return m_strObjectId;
    }

    public boolean getCancelCheckoutDescendants()
    {
        boolean bCancelCheckoutDescendants = false;
        Radio radioDescs = (Radio)getControl("cancelcheckoutdescendents", radioClass != null ? radioClass : (radioClass = loadClass("com.seldevia.web.form.control.Radio")));
        // The result is true only when the radio is visible and selected; a hidden radio counts as
        // false.
        if(radioDescs.isVisible() && radioDescs.getValue())
            bCancelCheckoutDescendants = true;
        return bCancelCheckoutDescendants;
    }

    public boolean getDoNotWarnAgain()
    {
        Checkbox checkboxDoNotWarnAgain = (Checkbox)getControl("doNotWarnAgain", checkboxClass != null ? checkboxClass : (checkboxClass = loadClass("com.seldevia.web.form.control.Checkbox")));
        return checkboxDoNotWarnAgain.getValue();
    }

    public static boolean showChangeLossWarning()
    {
        IPreferenceStore preferences = PreferenceService.getPreferenceStore();
        // Only presence is tested: any stored value, even false, makes this return false and
        // suppresses the warning.
        if(preferences.readBoolean("component[id=cancelcheckoutcontainer].inhibitchangelosswarning") == null)
            return true;
        else
            return false;
    }

    public static void inhibitChangeLossWarning()
    {
        IPreferenceStore preferences = PreferenceService.getPreferenceStore();
        // Writes under the same key that showChangeLossWarning reads, so the warning stays hidden
        // from then on.
        preferences.writeBoolean("component[id=cancelcheckoutcontainer].inhibitchangelosswarning", Boolean.TRUE);
    }

    // Resolves a control class by name for the cached class fields.
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class surfaces as NoClassDefFoundError, an Error rather than a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The same key appears as literals in showChangeLossWarning and inhibitChangeLossWarning,
     * which do not read this constant, so a key change must touch all three.
     */
    private static final String INHIBIT_CHANGE_LOSS_WARNING = "component[id=cancelcheckoutcontainer].inhibitchangelosswarning";
    /**
     * Null until onInit stores the objectId argument.
     */
    private String m_strObjectId;
    private boolean m_bIsVirtualXmlDoc;
    /**
     * These static caches are shared by every instance and filled lazily on the first control
     * lookup of each type.
     */
    static Class docbaseObjectClass;
    static Class docbaseIconClass;
    static Class panelClass;
    static Class radioClass;
    static Class checkboxClass;

}
