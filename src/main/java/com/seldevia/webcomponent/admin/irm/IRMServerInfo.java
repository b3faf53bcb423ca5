/*
 * Edit form for a rights-management server record. onInit loads the server from session state or
 * from the enclosing container, binds it to the serverobject control and fills the name, password
 * and permission-set fields. onCommitChanges runs framework validation plus a URL check and a
 * user-lookup service check, then applies the password and any chosen ACL, and then saves. If the
 * save fails because the server's certificate is untrusted, a yes/no prompt built from the
 * certificate attributes opens instead. On yes, CertListener adds the fingerprint and saves again.
 */
package com.seldevia.webcomponent.admin.irm;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.irm.IIRMServer;
import com.seldevia.services.irm.IIRMUserLookup;
import com.seldevia.services.irm.IRMServerUntrustedException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.admin.docbase.ObjectAdapter;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

public class IRMServerInfo extends Component
{

    private IIRMServer m_objServer;
    private IObjectAdapter m_objAptServer;
    /**
     * Id of the ACL picked in the locator. It is applied only at commit, and only when non-empty.
     */
    private String m_strAclId;
    public static final String SERVER_DOCBASE_OBJECT = "serverobject";
    public static final String SERVER_NAME = "servername";
    public static final String SERVICE_USER_NAME = "serviceusername";
    public static final String SERVICE_USER_PWD = "serviceuserpwd";
    public static final String WEBTOP_URL = "webtopurl";
    public static final String USERLOOKUP_SERVICE = "userlookupsvc";
    public static final String PERMISSION_SET = "permissionset";
    /**
     * Error labels for the two custom checks. clearErrorLabels empties both at the start of each
     * commit and on refresh.
     */
    public static final String MALFORMED_URL_LABEL = "malformedurl";
    public static final String INVALID_LOOKUPSBO_LABEL = "badlookupsbo";

    public IRMServerInfo()
    {
        m_strAclId = null;
        m_objServer = null;
        m_objAptServer = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String strObjectId = args.get("objectId");
        try
        {
            // Session state is checked first under the objectId argument. If nothing is there, the
            // container's typed object is used.
            m_objServer = (IIRMServer)SessionState.getAttribute(strObjectId);
            if(m_objServer == null)
            {
                ITypedObjectContainer container = (ITypedObjectContainer)getContainer();
                m_objServer = (IIRMServer)container.getDfTypedObject();
            }
            m_objAptServer = new ObjectAdapter(m_objServer);
            DocbaseObject docObject = (DocbaseObject)getControl("serverobject", DocbaseObject.class);
            docObject.setObjectAdapter(m_objAptServer);
            // The context objectId becomes the server's actual id.
            getContext().set("objectId", m_objServer.getObjectId().toString());
            if(!strObjectId.equals("newobject"))
            {
                DocbaseAttributeValue nameValue = (DocbaseAttributeValue)getControl("servername", DocbaseAttributeValue.class);
                nameValue.setValue(m_objServer.getObjectName());
                Password pwdValue = (Password)getControl("serviceuserpwd", Password.class);
                // The stored account password is loaded into the control, so a commit without
                // edits writes the same value back.
                pwdValue.setValue(m_objServer.getAccountPassword());
                initACLLabel(m_objServer.getACLName());
            }
        }
        catch(DfException e)
        {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
        }
    }

    public boolean onCommitChanges()
    {
        boolean ret;
        ret = false;
        super.onCommitChanges();
        try
        {
            // Cleared first so that messages from an earlier failed commit do not remain once the
            // input passes.
            clearErrorLabels();
            validate();
            // Both custom checks run even after framework validation fails, so every error label
            // appears in one pass.
            boolean isValid = getIsValid();
            DocbaseAttributeValue webTopURL = (DocbaseAttributeValue)getControl("webtopurl");
            String szUrl = webTopURL.getValue();
            // An empty URL passes. Only a non-empty value that java.net.URL rejects fails.
            if(!validateURL(szUrl))
                isValid = false;
            DocbaseAttributeValue lookupService = (DocbaseAttributeValue)getControl("userlookupsvc");
            szUrl = lookupService.getValue();
            // The lookup service works the same way: empty passes, and otherwise it must resolve
            // to an IIRMUserLookup service.
            if(!validateLookupSBO(szUrl))
                isValid = false;
            if(!isValid)
                return false;
            Password pwdCtrl = (Password)getControl("serviceuserpwd", Password.class);
            String pwdVal = pwdCtrl.getValue();
            // The password is always written from the control, even when it is unchanged.
            m_objServer.setAccountPassword(pwdVal);
            if(m_strAclId != null && m_strAclId.length() > 0)
            {
                IDfACL acldocObj = (IDfACL)getDfSession().getObject(new DfId(m_strAclId));
                m_objServer.setACL(acldocObj);
            }
            DocbaseObject docObject = (DocbaseObject)getControl("serverobject");
            try
            {
                // The inner catch handles only a certificate-trust failure, whether it is thrown
                // directly or as the cause. Any other exception is rethrown to the outer catch.
                docObject.save();
            }
            catch(Exception exp)
            {
                IRMServerUntrustedException untrusted = null;
                if(exp instanceof IRMServerUntrustedException)
                    untrusted = (IRMServerUntrustedException)exp;
                else
                if((exp.getCause() instanceof IRMServerUntrustedException))
                    untrusted = (IRMServerUntrustedException)exp.getCause();
                // Any other save exception is passed on to the outer handler.
                if(untrusted != null)
                {
                    // Ask the user whether to trust the server's certificate
                    ArgumentList nargs = new ArgumentList();
                    nargs.add("button", "yes");
                    nargs.add("button", "no");
                    String msg;
                    String dialogTitle = getString("MSG_UNTRUSTED_CERT_TITLE");
                    StringBuffer msgbuf = new StringBuffer();
                    msgbuf.append(getString("MSG_UNTRUSTED_CERT_PREFIX"));
                    msgbuf.append("\n\n");
                    // Each certificate attribute becomes one line, using a resource string whose
                    // key comes from the attribute name and which takes the value as {0}.
                    for(int i = 0; i < untrusted.getNumAttribs(); i++)
                    {
                        String attrName = untrusted.getAttributeName(i);
                        String attrValue = untrusted.getAttributeValue(i);
                        // Example: attribute Valid-From gives key MSG_CERT_ATTR_VALID_FROM,
                        // because spaces and hyphens become underscores and the result is
                        // upper-cased.
                        String mangledAttrName = attrName.replace(' ', '_').replace('-', '_').toUpperCase();
                        String labelid = MessageFormat.format("MSG_CERT_ATTR_{0}", mangledAttrName);
                        String attrLabel = getString(labelid);
                        // The resource text is a MessageFormat pattern, so any single quotes or
                        // braces in it are parsed as pattern syntax.
                        attrLabel = MessageFormat.format(attrLabel, attrValue);
                        msgbuf.append(attrLabel).append("\n");
                    }

                    msgbuf.append("\n");
                    String dialogTitleSuffix = getString("MSG_UNTRUSTED_CERT_SUFFIX");
                    msgbuf.append(dialogTitleSuffix);
                    msg = msgbuf.toString();
                    nargs.add("message", msg);
                    nargs.add("title", dialogTitle);
                    // The listener receives this form, the fingerprint and the server so that it
                    // can repeat the save after the answer. The commit itself returns false here.
                    setComponentNested("prompt", nargs, getContext(), new CertListener(this, untrusted.getFingerprint(), m_objServer));
                    return false;
                }
                throw exp;
            }
            MessageService.addMessage(this, "MSG_SERVER_SAVE_SUCCESS");
            // Becomes true only after a save that threw nothing.
            ret = true;
        }
        catch(Exception e)
        {
            // Any failure reaches this point, including rethrown save errors and ACL lookups. It
            // is reported as non-fatal, and the method returns false.
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
        }
        return ret;
    }

    public void onChangeACL(Link control, ArgumentList args)
    {
        // Opens the ACL locator as a flat list. The listener stores the first selected row's id
        // for commit and shows its name at once.
        ArgumentList nestedArgs = new ArgumentList();
        nestedArgs.add("component", "aclobjectlocator");
        nestedArgs.add("flatlist", "true");
        IReturnListener listener = new IReturnListener() {

            public void onReturn(Form source, Map returnArgs)
            {
                if(returnArgs != null)
                {
                    LocatorItemResultSet results = (LocatorItemResultSet)returnArgs.get("_locator_sel");
                    if(results != null && results.first())
                    {
                        m_strAclId = (String)results.getObject("r_object_id");
                        String aclName = (String)results.getObject("object_name");
                        if(aclName != null && aclName.length() > 0)
                            initACLLabel(aclName);
                    }
                }
            }

        }
;
        setComponentNested("aclobjectlocatorcontainer", nestedArgs, getContext(), listener);
    }

    private void initACLLabel(String aclName)
    {
        Label objectACLLabel = (Label)getControl("permissionset", Label.class);
        objectACLLabel.setLabel(aclName);
    }

    private boolean validateURL(String szUrl)
    {
        boolean isValid = true;
        // Empty strings are accepted. The URL is built only to see whether the constructor throws
        // MalformedURLException.
        if(szUrl.length() > 0)
            try
            {
                new URL(szUrl);
            }
            catch(MalformedURLException malformedURLException)
            {
                Label malformed = (Label)getControl("malformedurl", Label.class);
                malformed.setLabel(getString("MSG_MALFORMED_URL"));
                isValid = false;
            }
        return isValid;
    }

    private void clearErrorLabels()
    {
        Label malformed = (Label)getControl("malformedurl", Label.class);
        malformed.setLabel("");
        Label badsbo = (Label)getControl("badlookupsbo", Label.class);
        badsbo.setLabel("");
    }

    private boolean validateLookupSBO(String sbo)
    {
        boolean isValid = true;
        // Default key, used when no service can be created. It is replaced by MSG_INVALID_SBO when
        // a service is created but is not a user-lookup service.
        String msgKey = "MSG_NO_SBO";
        if(sbo.length() > 0)
        {
            IDfService serviceInstance = null;
            try
            {
                // The name is resolved through the session's client and session manager. A null
                // result takes the same catch path as a failed lookup.
                serviceInstance = getDfSession().getClient().newService(sbo, getDfSession().getSessionManager());
                if(serviceInstance == null)
                    throw new DfServiceException();
                if(!(serviceInstance instanceof IIRMUserLookup))
                {
                    msgKey = "MSG_INVALID_SBO";
                    throw new DfServiceException();
                }
            }
            catch(DfServiceException exp)
            {
                Label badsbo = (Label)getControl("badlookupsbo", Label.class);
                badsbo.setLabel(getString(msgKey));
                isValid = false;
            }
        }
        return isValid;
    }

    public void onRefreshData()
    {
        super.onRefreshData();
        // A refresh also clears the custom error labels.
        clearErrorLabels();
    }

    // MSG_OBJECT resolves to the edited server's name when one is available
    public String getString(String strName)
    {
        // Same MSG_OBJECT lookup as the profile form, reading the server by the top container's
        // objectId. It falls back to the resource string for missing, empty or newobject ids.
        String text = null;
        if(strName.equals("MSG_OBJECT"))
        {
            String strObjectName = null;
            Form form = getTopForm();
            if(form instanceof Container)
            {
                Container myContainer = (Container)form;
                ArgumentList containedArgs = myContainer.getContainedComponentArgs();
                String strObjId = containedArgs.get("objectId");
                if(strObjId != null && !strObjId.equals("") && !strObjId.equals("newobject"))
                    try
                    {
                        IIRMServer serverObject = (IIRMServer)SessionState.getAttribute(strObjId);
                        if(serverObject == null)
                        {
                            ITypedObjectContainer container = (ITypedObjectContainer)form;
                            serverObject = (IIRMServer)container.getDfTypedObject();
                        }
                        if(serverObject != null)
                            strObjectName = serverObject.getObjectName();
                    }
                    catch(DfException e)
                    {
                        throw new RuntimeException(e);
                    }
            }
            if(strObjectName != null && strObjectName.length() > 0)
                text = strObjectName;
        }
        if(text == null || text.length() == 0)
            text = super.getString(strName);
        return text;
    }

    public boolean stringExists(String strName)
    {
        if(strName.equals("MSG_OBJECT"))
            return true;
        else
            return super.stringExists(strName);
    }


    /**
     * Return listener for the trust prompt. It holds the form, fingerprint and server passed from
     * onCommitChanges.
     */
    private static class CertListener
        implements IReturnListener
    {

        public void onReturn(Form form, Map returnargs)
        {
            // Only a yes answer acts. Any other button leaves the server unsaved.
            Object ret = form.getReturnValue("button");
            if(ret.equals("yes"))
                try
                {
                    // The fingerprint is added to the server object before the repeated save of
                    // the bound control.
                    m_server.addTrustedFingerprint(m_fingerprint);
                    DocbaseObject docObject = (DocbaseObject)m_parent.getControl("serverobject");
                    docObject.save();
                    // After a successful save the top-level form returns, through
                    // setComponentReturn for a component and setFormReturn otherwise.
                    Form f = m_parent.getTopForm();
                    if(f instanceof Component)
                        ((Component)f).setComponentReturn();
                    else
                        f.setFormReturn();
                }
                catch(Exception e)
                {
                    // A failure here is reported on the parent form as non-fatal.
                    m_parent.setReturnError("MSG_ERROR", null, e);
                    WebComponentErrorService.getService().setNonFatalError(m_parent, "MSG_ERROR", e);
                }
        }

        CertListener(IRMServerInfo parent, String fingerprint, IIRMServer server)
        {
            m_parent = null;
            m_fingerprint = null;
            m_server = null;
            m_parent = parent;
            m_fingerprint = fingerprint;
            m_server = server;
        }

        private IRMServerInfo m_parent;
        private String m_fingerprint;
        private IIRMServer m_server;
    }

}
