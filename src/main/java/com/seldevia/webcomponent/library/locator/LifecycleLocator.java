/*
 * Lists objects through a LifecycleLocatorQuery, narrowed to those whose included_type fits a set
 * of object types. onInit gathers those types from "type" arguments or, failing that, from the
 * types of the objects named by "objectId" arguments. getQueryStatement passes the types as one
 * comma-joined string to the query before delegating to the base statement.
 * updateReturnValuesFromRequest copies four hidden fields into the return values ahead of the
 * inherited ones.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.web.preset.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LifecycleLocator extends SysObjectLocator
{

    public static final String OBJECTTYPE = "objectType";
    /**
     * These values match the hidden control ids read in updateReturnValuesFromRequest.
     */
    public static final String INISTATE = "initialState";
    public static final String ALIASSET = "aliasSet";
    public static final String INISTATEIDX = "initialStateIndex";
    public static final String ALIASSETID = "aliasSetId";
    /**
     * Null means no type restriction; the query then gets a null type list and adds only its
     * definition-state clause.
     */
    private String m_strObjectTypes[] = null;

    public LifecycleLocator()
    {
    }

    public void onInit(ArgumentList argumentlist)
    {
        // "type" arguments take precedence over "objectId". Duplicates are removed through a
        // HashSet, so the original order is not kept.
        String values[] = argumentlist.getValues("type");
        if(values != null && values.length > 0)
        {
            Set set = new HashSet(Arrays.asList(values));
            m_strObjectTypes = (String[])set.toArray(new String[set.size()]);
        } else
        {
            // Each object is loaded from the session and its type name collected; any fetch
            // failure aborts initialisation. With neither argument present the field stays null.
            values = argumentlist.getValues("objectId");
            ArrayList list = new ArrayList();
            if(values != null && values.length > 0)
            {
                for(int i = 0; i < values.length; i++)
                {
                    String objectId = values[i];
                    IDfSysObject idfsysobject = null;
                    try
                    {
                        idfsysobject = (IDfSysObject)getDfSession().getObject(new DfId(objectId));
                        list.add(idfsysobject.getType().getName());
                    }
                    catch(DfException dfexception)
                    {
                        throw new WrapperRuntimeException("Error fetching object: ", dfexception);
                    }
                }

                Set typeSet = new HashSet(list);
                m_strObjectTypes = (String[])typeSet.toArray(new String[typeSet.size()]);
            }
        }
        // Types are resolved before super.onInit runs.
        super.onInit(argumentlist);
    }

    protected LocatorQuery createQuery()
    {
        // getQueryStatement casts getQuery() to LifecycleLocatorQuery, which holds only because
        // this factory creates that class.
        LifecycleLocatorQuery lifecyclelocatorquery = new LifecycleLocatorQuery();
        lifecyclelocatorquery.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        return lifecyclelocatorquery;
    }

    protected String getQueryStatement()
    {
        LifecycleLocatorQuery lifecyclelocatorquery = (LifecycleLocatorQuery)getQuery();
        lifecyclelocatorquery.setSelectForPermitSnippet(" FOR RELATE ");
        StringBuffer stringbuffer = null;
        if(m_strObjectTypes != null)
        {
            stringbuffer = new StringBuffer(30);
            // Each type is followed by a comma, e.g. {"dm_document","t1"} gives "dm_document,t1,";
            // String.split drops the trailing empty string, so the query sees two types.
            for(int i = 0; i < m_strObjectTypes.length; i++)
            {
                stringbuffer.append(m_strObjectTypes[i]);
                stringbuffer.append(",");
            }

        }
        String objectTypes = null;
        if(stringbuffer != null)
            objectTypes = stringbuffer.toString();
        lifecyclelocatorquery.setLifecycleWhereClause(objectTypes);
        boolean allVersionsVisible = lifecyclelocatorquery.setAllVersionsVisible(isShowAllVersionEnabled());
        Panel panel = (Panel)getControl("versiondropdown_panel", com.seldevia.web.form.control.Panel.class);
        if(panel.isVisible())
        {
            DropDownList dropdownlist = (DropDownList)getControl("versiondropdown", com.seldevia.web.form.control.DropDownList.class);
            // The version dropdown is enabled only when all versions are visible and the view type
            // is not dm_folder or a subtype of it.
            if(allVersionsVisible && !TypeUtil.isSubtypeOf(getQuery().getViewDocbaseType(), "dm_folder"))
                dropdownlist.setEnabled(true);
            else
                dropdownlist.setEnabled(false);
        }
        // A null or "all" content type clears the content type filter on the query.
        if(m_strContentType == null || "all".equals(m_strContentType))
            lifecyclelocatorquery.setContentType(null);
        else
            lifecyclelocatorquery.setContentType(m_strContentType);
        return super.getQueryStatement();
    }

    protected Set buildCustomAttributes()
    {
        String attributes[] = {
            "policy_states", "policy_states_idxs", "policy_alias_sets", "policy_alias_sets_ids"
        };
        return new HashSet(Arrays.asList(attributes));
    }

    public void updateReturnValuesFromRequest()
    {
        // The hidden field values are set as return values before the base class adds its own.
        Hidden hidden = (Hidden)getControl("initialState", com.seldevia.web.form.control.Hidden.class);
        setReturnValue("_policylocatorstate_sel", hidden.getValue());
        hidden = (Hidden)getControl("aliasSet", com.seldevia.web.form.control.Hidden.class);
        setReturnValue("_policylocatoralias_sel", hidden.getValue());
        hidden = (Hidden)getControl("initialStateIndex", com.seldevia.web.form.control.Hidden.class);
        setReturnValue("_policylocatorstateno_sel", hidden.getValue());
        hidden = (Hidden)getControl("aliasSetId", com.seldevia.web.form.control.Hidden.class);
        setReturnValue("_policylocatoraliasid_sel", hidden.getValue());
        super.updateReturnValuesFromRequest();
    }

    public String[] getObjectTypes()
    {
        return m_strObjectTypes;
    }

    protected String getPresetItemId()
    {
        return "lifecycle_filter";
    }

    protected Selector getPresetSelector()
    {
        // The preset selector picks by object_name among objects of the initial docbase type.
        ObjectSelector objectselector = new ObjectSelector(getConfigBasePath(), getPresetItemId(), getContext());
        objectselector.setDocbaseType(getInitialDocbaseType());
        objectselector.setSelectAttr("object_name");
        return objectselector;
    }
}
