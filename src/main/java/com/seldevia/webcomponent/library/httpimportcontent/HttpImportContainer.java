/*
 * Runs a multi-file HTTP upload into one folder as a wizard. The file-selection page gathers
 * uploaded files keyed by filesystem name, and onNextPage turns each file into an argument list
 * for a contained "import" component. The contained components then collect type, format and
 * property settings one file at a time. On OK, importContent feeds every contained component into
 * a single import operation, executes it, and writes the collected property values onto each newly
 * created object. The folder id from onInit and the file table filled in onNextPage are the state
 * shared across these steps.
 */
package com.seldevia.webcomponent.library.httpimportcontent;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.multipart.MultipartRequest;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.importcontent.ImportContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class HttpImportContainer extends ComboContainer
{

    /**
     * Maps each uploaded file's filesystem name to the file object from the multipart request; two
     * uploads with the same name share one key, so the later one replaces the earlier.
     */
    private Hashtable m_setFiles = new Hashtable();
    private String m_strFolderId = null;

    /**
     * Prefix stripped from property keys before they are matched to attribute names, e.g.
     * "dmf_author" becomes "author".
     */
    private String CUSTOM_ATTR_PREFIX = "dmf_";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // The objectId argument is used as the destination folder for every imported file.
        m_strFolderId = args.get("objectId");

        // Disable the prev and ok button initially
        Control button = getControl("prev", (buttonClass == null) ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
        button.setEnabled(false);

        button = getControl("ok", (buttonClass == null) ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
        button.setEnabled(false);

        setComponentPage("fileselection");
    }

    public void onOk(Control button, ArgumentList args)
    {
        validate();
        // The checks short-circuit in order, so canCommitChanges and onCommitChanges run only when
        // validation passed, and the import runs only when all three return true.
        if (getIsValid() && canCommitChanges() && onCommitChanges())
        {
            try
            {
                importContent();
                setComponentReturn();
            }
            catch (Exception e)
            {
                // Any exception from the import is reported as a non-fatal error, and the
                // component stays open instead of returning.
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_IMPORT_ERROR", e);
            }
        }
    }

    public boolean onNextPage()
    {
        boolean bRet = false;

        String strCurPage = getComponentPage();

        // Both selection pages build the contained components, but only the standard page reads
        // the upload; the accessible page uses whatever m_setFiles already holds.
        if (strCurPage.equals("fileselection") || strCurPage.equals("accessibleFileselection"))
        {
            if (strCurPage.equals("fileselection"))
            {
                HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
                MultipartRequest mp = (MultipartRequest) request.getAttribute("com.seldevia.web.env.multipartRequest");

                // Walks as many browse controls as getNumberFiles allows, skipping a control with
                // no focus id or no uploaded file.
                for (int i = 0; i < getNumberFiles(); i++)
                {
                    Control c = getControl("filebrowse", i);
                    String strId = c.getFocusId();
                    if (strId != null)
                    {
                        String strFilename = mp.getFilesystemName(strId);
                        if (strFilename != null)
                            m_setFiles.put(strFilename, mp.getFile(strId));
                    }
                }

                // With no files collected the page does not advance: the error is reported as
                // non-fatal and false is returned.
                if (m_setFiles == null || m_setFiles.size() == 0)
                {
                    setReturnError("MSG_NO_FILES_SELECTED", null, null);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_FILES_SELECTED", null);
                    return bRet;
                }
            }
            int numFiles = m_setFiles.size();
            ArgumentList[] containedComponentsArgs = new ArgumentList[numFiles];
            // The order of contained components follows the Hashtable's key enumeration, not the
            // order of the browse controls. Each component gets the folder id, the default type
            // dm_document and the file name as filenameWithPath.
            Enumeration enume = m_setFiles.keys();
            for (int i = 0; i < numFiles; i++)
            {
                ArgumentList args = new ArgumentList();
                args.add("component", "import");
                args.add("objectId", m_strFolderId);
                args.add("type", "dm_document");

                String strPath = (String) enume.nextElement();
                args.add("filenameWithPath", strPath);

                containedComponentsArgs[i] = args;
            }
            setContainedComponentsArgs(containedComponentsArgs);

            setCurrentComponent(0);
            setComponentPage("containerstart");
            bRet = true;
        }
        else
        {
            String strType = "";
            // In auto-commit mode the type chosen for the current file is captured before the page
            // change and written into the next component's arguments afterwards, so later files
            // inherit it.
            if (inAutoCommit())
            {
                ArgumentList arg = getContainedComponentArgs();
                strType = arg.get("type");
            }

            bRet = super.onNextPage();

            if (bRet && inAutoCommit())
            {
                // A copy of the arguments is edited and set back rather than changed in place.
                ArgumentList arg = new ArgumentList(getContainedComponentArgs());
                arg.replace("type", strType);
                setContainedComponentArgs(arg);
            }
        }
        return bRet;
    }

    public void setObjectType(String strType)
    {
        // The type is written into the current component's arguments. That component is then
        // removed and getContainedComponent is called, so the component is obtained again after
        // the change.
        ArgumentList arg = getContainedComponentArgs();
        arg.replace("type", strType);

        Component comp = (Component) getContainedComponents().get(getCurrentComponent());
        remove(comp);
        getContainedComponent();

    }

    public void onControlInitialized(Form form, Control control)
    {
        String strControlName = control.getName();
        // Only controls named formatList and attribute_object_name bypass the container's default
        // initialization; every other control goes to super.
        if (!"formatList".equals(strControlName) && !"attribute_object_name".equals(strControlName))
            super.onControlInitialized(form, control);
    }

    public String importContent() throws Exception
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strNewIds = null;
        try
        {
            dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfImportOperation importOperation = DfcUtils.getClientX().getImportOperation();
            importOperation.setSession(dfSession);
            importOperation.setDestinationFolderId(new DfId(m_strFolderId));

            // Save custom attributes
            java.util.ArrayList arrayProperties = new java.util.ArrayList();

            HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
            MultipartRequest mp = (MultipartRequest) request.getAttribute("com.seldevia.web.env.multipartRequest");

            ArrayList components = getContainedComponents();
            // One import node and one property map are added per contained ImportContent
            // component, in the same order, so the maps line up with the nodes by position later.
            for (int i = 0; i < components.size(); i++)
            {
                ImportContent component = (ImportContent) components.get(i);
                if (component instanceof ImportContent)
                {
                    String strFilename = component.getObjectName();
                    IDfImportNode node = (IDfImportNode) importOperation.add(strFilename);
                    // The new object's name is the file name without its directory part, cut after
                    // the last / or \.
                    String strObjectName = stripFilename(strFilename);
                    node.setNewObjectName(strObjectName);

                    String strFilePath = component.getFilePath();
                    node.setFilePath(strFilePath);

                    String strFormat = component.getFormat();
                    if (strFormat != null && strFormat.length() > 0)
                        node.setFormat(strFormat);

                    String strType = component.getType();
                    if (strType != null && strType.length() > 0)
                        node.setDocbaseObjectType(strType);

                    String strPropertySettings = component.getPropertySettings();
                    // Property settings are a flat list of alternating keys and values split on
                    // "~~pfs~~". For example, "title~~pfs~~Report~~pfs~~" gives [title, Report,
                    // ""], and the loop bound size()-1 stops before the trailing empty piece.
                    Vector vecParams = splitParameters(strPropertySettings, "~~pfs~~");

                    Map mapPropertySettings = new HashMap();
                    arrayProperties.add(mapPropertySettings);
                    for (int nAttr = 0; nAttr < vecParams.size() - 1; nAttr++)
                    {
                        String strKey = (String) vecParams.elementAt(nAttr);
                        if (strKey.startsWith(CUSTOM_ATTR_PREFIX))
                        {
                            strKey = strKey.substring(CUSTOM_ATTR_PREFIX.length());
                        }
                        // The pre-increment consumes the value, so the next pass starts on the
                        // following key. Keys that start with r_ after prefix removal are dropped,
                        // and values are unicode-unescaped before they are stored.
                        String strValue = (String) vecParams.elementAt(++nAttr);
                        if (!strKey.startsWith("r_"))
                            mapPropertySettings.put(strKey, StringUtil.unicodeUnescape(strValue));
                    }
                }
            }

            boolean bExecuteSucceeded = importOperation.execute();
            // A failed execute records only the first operation error as non-fatal, and processing
            // then carries on with whatever nodes did get new ids.
            if (!bExecuteSucceeded)
            {
                String strImportExecuteError = "";
                IDfList list = importOperation.getErrors();
                int count = list.getCount();
                if (count > 0)
                {
                    IDfOperationError opErr = (IDfOperationError) list.get(0);
                    strImportExecuteError += opErr.getMessage();
                }
                Exception e = new Exception(strImportExecuteError + "\n");
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_IMPORT_ERROR", e);
            }
            StringBuffer newIdsBuffer = new StringBuffer();
            Map hashIds = new HashMap();
            IDfList nodes = importOperation.getNodes();
            for (int n = 0; n < nodes.getCount(); n++)
            {
                IDfImportNode node = (IDfImportNode) nodes.get(n);
                IDfId id = node.getNewObjectId();

                if (id.isNull() == false)
                {
                    String strNewId = id.toString();
                    // Each new object id is handled once, even if several nodes report it, and the
                    // ids are joined with commas, e.g. "id1,id2".
                    if (hashIds.containsKey(strNewId) == false)
                    {
                        hashIds.put(strNewId, strNewId);
                        if (newIdsBuffer.length() > 0)
                            newIdsBuffer.append(",");
                        newIdsBuffer.append(strNewId);

                        IDfSysObject sysObjNew = node.getNewObject();

                        if (sysObjNew != null)
                        {
                            sysObjNew.setFullText(true);

                            if (arrayProperties != null)
                            {
                                // The map is picked by node position n, which matches the right
                                // file only if getNodes returns the nodes in the order they were
                                // added.
                                Map mapPropertySettings = (Map) arrayProperties.get(n);
                                if (mapPropertySettings != null)
                                {
                                    Iterator it = mapPropertySettings.keySet().iterator();
                                    while (it.hasNext())
                                    {
                                        String strKey = (String) it.next();
                                        // Keys that are not attributes of the new object's type
                                        // are skipped without error.
                                        if (sysObjNew.hasAttr(strKey))
                                            setAttributeValue(sysObjNew, strKey, (String) mapPropertySettings.get(strKey));
                                    }
                                }
                            }

                            // The full-text flag and the attribute changes are saved together with
                            // saveLock for each new object.
                            sysObjNew.saveLock();
                        }
                    }
                }
            }
            strNewIds = newIdsBuffer.toString();
        }
        finally
        {
            // The session is released even when the import throws, and the exception still reaches
            // onOk.
            if (dfSession != null)
                sessionManager.release(dfSession);
        }

        return strNewIds;
    }

    protected void setAttributeValue(IDfSysObject sysObject, String strAttribute, String strValue) throws DfException
    {
        // Values arrive as strings and are converted by the attribute's data type: boolean, time,
        // or string for every other type.
        int dataType = sysObject.getAttrDataType(strAttribute);

        if (dataType == IDfAttr.DM_BOOLEAN)
        {
            // Repeating attributes are cleared first, then each piece split on "__prs__" is
            // trimmed and appended, so the stored values replace the old ones rather than adding
            // to them.
            if (sysObject.isAttrRepeating(strAttribute))
            {
                sysObject.removeAll(strAttribute);
                List listVal = splitRepeatingValues(strValue, "__prs__");
                for (int i = 0; i < listVal.size(); i++)
                {
                    String strTemp = ((String) listVal.get(i)).trim();
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text, including "yes" or "1", stores false.
                    sysObject.appendBoolean(strAttribute, Boolean.valueOf(strTemp));
                }
            }
            else
            {
                sysObject.setBoolean(strAttribute, Boolean.valueOf(strValue));
            }
        }
        else if (dataType == IDfAttr.DM_TIME)
        {
            if (sysObject.isAttrRepeating(strAttribute))
            {
                sysObject.removeAll(strAttribute);
                List listVal = splitRepeatingValues(strValue, "__prs__");
                for (int i = 0; i < listVal.size(); i++)
                {
                    String strTemp = ((String) listVal.get(i)).trim();
                    Date date = DateTime.toDate(strTemp);
                    IDfTime dftime = new DfTime(date);
                    sysObject.appendTime(strAttribute, dftime);
                }
            }
            else
            {
                Date date = DateTime.toDate(strValue);
                IDfTime dftime = new DfTime(date);
                sysObject.setTime(strAttribute, dftime);
            }
        }
        else
        {
            if (sysObject.isAttrRepeating(strAttribute))
            {
                sysObject.removeAll(strAttribute);
                List listVal = splitRepeatingValues(strValue, "__prs__");
                for (int i = 0; i < listVal.size(); i++)
                {
                    sysObject.appendString(strAttribute, ((String) listVal.get(i)).trim());
                }
            }
            else
            {
                // Single string values are stored untrimmed, unlike repeating pieces.
                sysObject.setString(strAttribute, strValue);
            }
        }
    }

    private List splitRepeatingValues(String strValue, String strSeparator)
    {
        // Splits on every separator occurrence. With "__prs__", "a__prs__b" gives [a, b],
        // "a__prs__" gives [a] because an empty tail is not added, and "__prs__a" gives ["", a].
        List retList = new ArrayList(11);

        int nIndex = strValue.indexOf(strSeparator);

        while (nIndex != -1)
        {
            String strTemp = strValue.substring(0, nIndex);

            retList.add(strTemp);

            if (strValue.length() <= nIndex)
                break;
            strValue = strValue.substring(nIndex + strSeparator.length(), strValue.length());
            nIndex = strValue.indexOf(strSeparator);
        }

        if ((strValue != null) && (strValue.length() > 0))
        {
            retList.add(strValue);
        }

        return retList;
    }

    private Vector splitParameters(String strParameters, String strDelimiter)
    {
        Vector vecParameters = new Vector();
        // A string without the delimiter comes back as a one-element Vector; otherwise the text
        // after the last delimiter is always added, even when it is empty.
        int nDelimPos = strParameters.indexOf(strDelimiter);
        if (nDelimPos == -1)
        {
            vecParameters.addElement(strParameters);
        }
        else
        {
            int nStartPos = 0;
            String strToken = null;
            while (nDelimPos != -1)
            {
                strToken = strParameters.substring(nStartPos, nDelimPos);
                vecParameters.addElement(strToken);
                nStartPos = nDelimPos + strDelimiter.length();
                nDelimPos = strParameters.indexOf(strDelimiter, nStartPos);
                if (nDelimPos == -1)
                {
                    strToken = strParameters.substring(nStartPos);
                    vecParameters.addElement(strToken);
                }
            }
        }
        return vecParameters;
    }

    public int getNumberFiles()
    {
        // Eight browse controls are used unless application.display.httpimportfiles is configured.
        int iItems = 8;
        IConfigLookup lookup = getConfigLookup();
        Integer nItems = lookup.lookupInteger("application.display.httpimportfiles", new Context());
        if (nItems != null)
            iItems = nItems.intValue();

        return iItems;
    }

    private String stripFilename(String strFileWithPath)
    {
        String strFilename = null;
        if (strFileWithPath != null)
        {
            int iPos = strFileWithPath.lastIndexOf("/");
            int iPos2 = strFileWithPath.lastIndexOf("\\");
            if (iPos < iPos2)
                iPos = iPos2;

            // lastIndexOf returns -1 when neither separator is present, so iPos + 1 is 0 and the
            // whole string is kept. For example, "C:\docs\a.txt" gives "a.txt", and null input
            // returns null.
            strFilename = strFileWithPath.substring(iPos + 1);
            if ((iPos = strFilename.lastIndexOf(".")) != -1)
            {
            }
        }
        return strFilename;
    }

    protected void setCurrentComponent(int iComponent)
    {
        // Only when moving forward is the type read from the component being left before
        // switching, then written into the next component's arguments.
        if (iComponent > getCurrentComponent())
        {
            ImportContent component = (ImportContent) getContainedComponent();
            String strType = "dm_document";

            strType = component.getType();

            super.setCurrentComponent(iComponent);

            ArgumentList args = getContainedComponentArgs();
            args.replace("type", strType);
        }
        else
            super.setCurrentComponent(iComponent);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class is rethrown as NoClassDefFoundError, so control lookups never have
            // to handle ClassNotFoundException.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class buttonClass;
}
