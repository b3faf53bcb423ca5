/*
 * Lets the user pick a lifecycle policy from a grid and attach it to the single object whose id
 * arrives as the "objectId" argument. onRender binds the grid's data provider to the session on
 * every render, and on the first render only it sets a query over dm_policy. That query keeps
 * policies whose included types match the object's own type or, with subtypes included, any of its
 * supertypes. onClickFilter rebuilds the same query with a name-prefix filter. onCommitChanges
 * reads the chosen policy id from a hidden control, checks both ids, applies the policy and
 * reports the resulting policy and state names.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.actions.lifecycle.LifecycleService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 为对象应用生命周期策略
 * 
 */
public class ApplyLifecycle extends Component
{

    /**
     * Set once in onInit; both the where clause and the commit read the target object through this
     * id.
     */
    private String m_strObjectId = null;
    protected static final String FOLDER_GRID = "lifecyclelist";
    public static final String OBJNAMESELECTED = "objectnamechoosen";
    public static final String OBJIDSELECTED = "objectidchoosen";
    // 数据表格是否已初始化
    private boolean m_fIntialised = false;
    private boolean m_fConfigRead = false;
    /**
     * Always appended after the configured columns. object_name appears twice, so the select list
     * repeats it even when no columns are configured.
     */
    private static final String s_strInternalAttributes[] = { "object_name",
            "owner_name", "r_modify_date", "r_object_id", "object_name" };
    /**
     * Filled by readConfig from the column configuration. Because it is a set, duplicate
     * configured attributes collapse and their iteration order is unspecified.
     */
    private HashSet m_visibleAttributes = new HashSet(11, 1.0F);
    public static final String FILTERSTRING = "_web_fiterstring";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_strObjectId = args.get("objectId");
    }

    public boolean onCommitChanges()
    {
        boolean fResult = true;
        MessageService msgSvc = new MessageService();
        try
        {
            // The hidden control named by OBJIDSELECTED carries the id of the policy picked in the
            // grid.
            String strHidden = ((Hidden) getControl("objectidchoosen", Hidden.class))
                    .getValue();
            LifecycleService service = LifecycleService.getInstance();
            // Runs before applyLifecycle so that a missing object or policy id fails with a
            // localized message and never reaches the service.
            checkLifecycleArgs(m_strObjectId, strHidden);
            service.applyLifecycle(m_strObjectId, strHidden, null, null);
            String strStateName = null;
            // The object is fetched again after the policy is applied, so the message shows the
            // policy name and current state as they are after attachment.
            IDfSysObject sysObj = (IDfSysObject) getDfSession().getObject(
                    new DfId(m_strObjectId));

            String args[] = { sysObj.getPolicyName(),
                    sysObj.getCurrentStateName() };
            MessageService.addMessage(this, "MSG_APPLYLIFECYCLE_SUCCESS", args);
        }
        catch (Exception e)
        {
            setReturnError("MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
        }
        // fResult is never changed, so this returns true even when applying fails; the failure
        // reaches the user only through the return error and the non-fatal error set above.
        return fResult;
    }

    private void checkLifecycleArgs(String strObjectId, String strPolicyId)
            throws Exception
    {
        if ((strObjectId == null) || strObjectId.equals(""))
        {
            throw new Exception(getString("MSG_NULL_OBJECT_ID"));
        }
        if ((strPolicyId == null) || strPolicyId.equals(""))
        {
            throw new Exception(getString("MSG_NULL_LIFECYCLEPOLICY_ID"));
        }
    }

    public void onRender()
    {
        super.onRender();
        Datagrid gridCtl = (Datagrid) getControl(FOLDER_GRID,
                Datagrid.class);
        gridCtl.getDataProvider().setDfSession(getDfSession());
        // The query is set only on the first render, so later renders keep whatever filter
        // onClickFilter installed last.
        if (!m_fIntialised)
        {
            updateDatagridControl(null);
            m_fIntialised = true;
        }
    }

    public void onClickFilter(Button b, ArgumentList args)
    {
        updateDatagridControl(getFilterStringFromRequest());
    }

    protected String getFilterStringFromRequest()
    {
        PromptedText control = (PromptedText) getControl("_web_fiterstring",
                Text.class);
        String strFilter = control.getValue();
        // A blank or whitespace-only entry becomes null, which means no filter. Other input is
        // upper-cased to match the upper(object_name) comparison, so " ab " becomes "AB".
        if (strFilter != null)
        {
            strFilter = strFilter.trim();
            if (strFilter.length() < 1)
            {
                strFilter = null;
            }
            else
            {
                strFilter = strFilter.toUpperCase();
            }
        }
        return strFilter;
    }

    protected void clearFilterString()
    {
        PromptedText control = (PromptedText) getControl("_web_fiterstring",
                Text.class);
        control.setValue("");
    }

    protected String[] getQueryAttributes()
    {
        String strArrAttributes[];
        readConfig();
        // Sized as the configured columns plus the five internal names; for example, two visible
        // columns give a seven-entry array.
        strArrAttributes = new String[m_visibleAttributes.size()
                + s_strInternalAttributes.length];
        int i = 0;
        for (Iterator iter = m_visibleAttributes.iterator(); iter.hasNext();)
        {
            strArrAttributes[i++] = (String) iter.next();
        }

        for (int j = 0; j < s_strInternalAttributes.length; j++)
        {
            strArrAttributes[i++] = s_strInternalAttributes[j];
        }
        return strArrAttributes;
    }

    protected void buildSelectedAttributes(StringBuffer oSelClause)
    {
        String strArrAttributes[];
        strArrAttributes = getQueryAttributes();
        // Indexing entry 0 without a check relies on the internal attribute list, which keeps the
        // array non-empty.
        oSelClause.append(strArrAttributes[0]);
        for (int i = 1; i < strArrAttributes.length; i++)
        {
            oSelClause.append(',');
            oSelClause.append(strArrAttributes[i]);
        }

    }

    private String getWhereClause() throws DfException
    {
        StringBuffer buffer = new StringBuffer();
        IDfSysObject sysObj = null;
        sysObj = (IDfSysObject) getDfSession().getObject(
                new DfId(m_strObjectId));
        IDfType objType = sysObj.getType();
        String strObjTypeName = objType.getName();
        // The type clause has the form "included_type='T' or included_type in (supertypes) and
        // include_subtypes=TRUE". The exact type matches on its own, while the supertypes match
        // only when the policy includes subtypes.
        buffer.append(" r_definition_state=2 and any (included_type='"
                + strObjTypeName + "'");
        String strSuperTypes = getSuperTypes(strObjTypeName);
        if (strSuperTypes != null && strSuperTypes.length() > 0)
        {
            buffer.append(" or included_type in (");
            // Runs until getSuperType returns an empty string. For a chain my_doc to dm_document
            // to dm_sysobject, i=1 gives dm_document, i=2 gives dm_sysobject and i=3 gives "" and
            // stops. A comma is added only from i=2 on.
            for (int i = 1; i > 0; i++)
            {
                String strSuperType = getSuperType(strObjTypeName, i);
                if (strSuperType != null && strSuperType.length() != 0)
                {
                    if (i > 1)
                    {
                        buffer.append(",");
                    }
                    buffer.append("'" + strSuperType + "'");
                }
                else
                {
                    break;
                }
            }

            buffer.append(") and include_subtypes=TRUE");
        }
        buffer.append(")");
        return buffer.toString();
    }

    private String getSuperTypes(String strObjType) throws DfException
    {
        String strSuperType = "";
        String strSuperTypes = "";
        String strType = strObjType;
        // Walks up the type hierarchy and returns a comma list of ancestors, nearest first, once a
        // type reports an empty super name. If a type lookup returns null, the list built so far
        // is dropped and "" is returned.
        do
        {
            IDfType iObjType = getDfSession().getType(strType);
            if (iObjType == null)
            {
                break;
            }
            strSuperType = iObjType.getSuperName();
            if (strSuperType.equals(""))
            {
                return strSuperTypes;
            }
            if (strSuperTypes.equals(""))
            {
                strSuperTypes = strSuperType;
            }
            else
            {
                strSuperTypes = strSuperTypes + "," + strSuperType;
            }
            strType = strSuperType;
        }
        while (true);
        return "";
    }

    private String getSuperType(String strObjType, int pos) throws DfException
    {
        String strSuperTypes = "";
        if (pos == 0)
        {
            return strObjType;
        }
        // The whole ancestor chain is recomputed on each call, and pos counts from 1 for the
        // nearest supertype.
        strSuperTypes = getSuperTypes(strObjType);
        int iSupers = strSuperTypes.length();
        if (iSupers == 0)
        {
            return "";
        }
        else
        {
            return Item(strSuperTypes, pos - 1, pos - 1, ",");
        }
    }

    /**
     * Returns items i through j of a list split by the separator str, joined again by str, or ""
     * when no item in that range exists.
     */
    private String Item(String string, int i, int j, String str)
    {
        if (string.equals(""))
        {
            return "";
        }
        int itemIndex = 0;
        int allItems = 0;
        int iSepLgth = str.length();
        String strItems = "";
        StringBuffer buffer = new StringBuffer();
        // A trailing separator is appended so the last item ends at a separator like the others.
        // For "dm_document,dm_sysobject" with i=j=1, the first comma at 11 skips item 0, the next
        // at 24 captures ",dm_sysobject", and the leading comma is stripped.
        string = string + str;
        for (int nextItemsNewFirst = string.indexOf(str); nextItemsNewFirst >= 0
                && itemIndex <= j; nextItemsNewFirst = string
                .indexOf(str, allItems), itemIndex++)
        {
            if (itemIndex >= i && itemIndex <= j)
            {
                buffer.append(str
                        + string.substring(allItems, nextItemsNewFirst));
            }
            allItems = nextItemsNewFirst + iSepLgth;
        }

        strItems = buffer.toString();
        if (strItems.equals(""))
        {
            return "";
        }
        else
        {
            return buffer.substring(iSepLgth);
        }
    }

    protected void updateDatagridControl(String strObjTypeToSearch)
    {
        StringBuffer sbSelect = new StringBuffer(512);
        sbSelect.append("select upper(object_name),");
        try
        {
            buildSelectedAttributes(sbSelect);
            sbSelect.append(" from dm_policy where ");
            sbSelect.append(getWhereClause());
            // The filter is a prefix match on the upper-cased policy name. It is quote-escaped
            // before it is embedded in the query.
            if (strObjTypeToSearch != null)
            {
                sbSelect.append(
                        " and upper(object_name) like '").append(
                                DfUtil.escapeQuotedString(strObjTypeToSearch))
                        .append("%' ");
            }
            // Column 1 is upper(object_name), so names sort without regard to case, and
            // r_object_id breaks ties between equal names.
            sbSelect.append(" order by 1, r_object_id ");

            Datagrid grid = (Datagrid) getControl(FOLDER_GRID,
                    Datagrid.class);
            grid.getDataProvider().setQuery(sbSelect.toString());
        }
        catch (DfException e)
        {
            setReturnError("MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
        }
    }

    private void readConfig()
    {
        // The flag is set even when no columns element exists, so the lookup runs only once per
        // component instance.
        if (!m_fConfigRead)
        {
            IConfigElement configElem = lookupElement("columns");
            if (configElem != null)
            {
                Iterator iColConfigs = configElem.getChildElements("column");
                Boolean fVal = null;
                IConfigElement colConfigElem = null;
                while (iColConfigs.hasNext())
                {
                    colConfigElem = (IConfigElement) iColConfigs.next();
                    fVal = colConfigElem.getValueAsBoolean();
                    // Only a value that is explicitly false hides a column. A column with no
                    // boolean value counts as visible.
                    if (fVal != null && !fVal.booleanValue())
                    {
                        continue;
                    }
                    m_visibleAttributes.add(colConfigElem.getAttributeValue("attribute"));
                }

                Datagrid grid = (Datagrid) getControl(FOLDER_GRID, Datagrid.class);
                grid.setVisibleColumns(m_visibleAttributes);
            }
            m_fConfigRead = true;
        }
    }

    public Control getControl(String strName, int iConstraint, Class controlClass)
    {
        // The filter methods request this control as Text but cast it to PromptedText. This
        // override swaps in the PromptedText class for that exact name with constraint 0.
        if (strName != null && iConstraint == 0
                && strName.equals("_web_fiterstring")
                && controlClass.equals(Text.class))
        {
            controlClass = PromptedText.class;
        }
        return super.getControl(strName, iConstraint, controlClass);
    }
}
