/*
 * Form control for the lifecycle attribute when several objects are edited at once, shown as a
 * label with a locator for picking a policy. When the locator returns, onReturn stores the chosen
 * policy's id and name. It resolves the start state and alias set names, looking them up through
 * the objects control's session when only a number or id was passed. It then pushes those names
 * into the form's r_current_state and r_alias_set_id controls. getActualValuesFromControl later
 * packs the policy id, state and alias set into one encoded argument string as the value to save.
 */
package com.seldevia.webcomponent.library.actions.lifecycle;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.control.docbase.DocbaseMultiObjects;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValue;
import com.seldevia.web.util.FindDocbaseAttributesInForm;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiObjectsDocbaseAttributeLifecycleValue extends MultiObjectsDocbaseAttributeValue {

    /**
     * All five fields start as empty strings, so the getters return null only if a setter stored
     * null.
     */
    private String m_lifecycleId;
    private String m_lifecycleName;
    private String m_initialState;
    private String m_aliasSet;
    private String m_aliasSetId;
	
    /**
     * Name of the locator component; getEditComponentArgs uses the same literal.
     */
    private static final String CONTAINED_COMPONENT = "alllifecyclelocator";
    public MultiObjectsDocbaseAttributeLifecycleValue()
    {
        m_lifecycleId = "";
        m_lifecycleName = "";
        m_initialState = "";
        m_aliasSet = "";
        m_aliasSetId = "";
    }

    public String getLifecycleId()
    {
        return m_lifecycleId;
    }

    public void setLifecycleId(String id)
    {
        m_lifecycleId = id;
    }

    public String getLifecycleName()
    {
        return m_lifecycleName;
    }

    public void setLifecycleName(String name)
    {
        m_lifecycleName = name;
    }

    public String getInitialState()
    {
        return m_initialState;
    }

    public void setInitialState(String state)
    {
        m_initialState = state;
    }

    public String getAliasSet()
    {
        return m_aliasSet;
    }

    public void setAliasSet(String alias)
    {
        m_aliasSet = alias;
    }

    public String getAliasSetId()
    {
        return m_aliasSetId;
    }

    public void setAliasSetId(String id)
    {
        m_aliasSetId = id;
    }

    /**
     * Validation is switched off for this control.
     */
    public boolean getValidate()
    {
        return false;
    }

    /**
     * Acts only when the value control is a Label whose text differs. The label is updated, the
     * control is flagged as modified and a one-element list is cached. Example: label "Draft" with
     * value "Review" becomes "Review" and caches ["Review"]; passing "Review" again changes
     * nothing and sets no flag.
     */
    public void updateValue(String value)
    {
        Control control = getForm().getControl(getElementName("value"));
        if(control instanceof Label)
        {
            Label lcControl = (Label)control;
            if(!value.equals(lcControl.getLabel()))
            {
                List values = new ArrayList();
                lcControl.setLabel(value);
                setModifiedByEdit(true);
                values.add(value);
                cacheAttrValues(values);
            }
        }
    }

    /**
     * Returns a single-element list holding the three settings encoded as one ArgumentList string.
     * The lifecycle name and alias set id are not included.
     */
    public List getActualValuesFromControl()
    {
        ArgumentList arglist = new ArgumentList();
        arglist.add("policy_id", getLifecycleId());
        arglist.add("intial_state", getInitialState());
        arglist.add("alias_set", getAliasSet());
        List args = new ArrayList();
        args.add(ArgumentList.encode(arglist));
        return args;
    }

    public List getActualValuesFromDocbase()
    {
        List vals = super.getActualValuesFromDocbase();
        // Null object ids are shown as empty values
        for(int i = 0; i < vals.size(); i++)
            if("0000000000000000".equals((String)vals.get(i)))
            {
                vals.remove(i);
                vals.add(i, "");
            }

        return vals;
    }

    /**
     * Does nothing unless args is non-null and the _locator_sel result set has a first row. An
     * empty id or name leaves the earlier field value in place.
     */
    public void onReturn(Form form, Map args)
    {
        if(args != null)
        {
            String lcStateNo = null;
            String lcState = null;
            String lcAliasId = null;
            String lcAliasName = null;
            LocatorItemResultSet lcResultSet = (LocatorItemResultSet)args.get("_locator_sel");
            if(lcResultSet != null && lcResultSet.first())
            {
                String id = lcResultSet.getObject("r_object_id").toString();
                if(id != null && id.length() > 0)
                    setLifecycleId(id);
                String lcName = lcResultSet.getObject("object_name").toString();
                if(lcName != null && lcName.length() > 0)
                {
                    setLifecycleName(lcName);
                    updateValue(lcName);
                }
                if(lcName != null)
                {
                    lcStateNo = (String)args.get("_policylocatorstateno_sel");
                    lcState = (String)args.get("_policylocatorstate_sel");
                    // A missing state name falls back to a lookup by state number, which must then
                    // parse as a decimal index into the policy's state_name values.
                    if(lcState == null || lcState.length() == 0)
                        lcState = getInitialStateName(id, lcStateNo);
                    setInitialState(lcState);
                    lcAliasId = (String)args.get("_policylocatoraliasid_sel");
                    lcAliasName = (String)args.get("_policylocatoralias_sel");
                    // Likewise, the alias set name is fetched by id, and an empty or null id gives
                    // an empty name.
                    if(lcAliasName == null || lcAliasName.length() == 0)
                        lcAliasName = getAliasSetName(lcAliasId);
                    setAliasSet(lcAliasName);
                    // Runs after the fields are set, so the related controls show the same state
                    // and alias set as this control.
                    updateRelatedAttributes(lcState, lcAliasName);
                }
            }
        }
    }

    /**
     * Opens the lifecycle locator limited to the types of the edited objects; type is null when
     * the objects control has no type list.
     */
    protected ArgumentList getEditComponentArgs()
    {
        ArgumentList arglist = new ArgumentList();
        arglist.add("component", "alllifecyclelocator");
        arglist.add("type", getObjectsTypes());
        return arglist;
    }

    private String[] getObjectsTypes()
    {
        String types[] = null;
        DocbaseMultiObjects objects = (DocbaseMultiObjects)getForm().getControl(getObjects());
        List typeList = objects.getObjectTypesList();
        if(typeList != null)
            types = (String[])typeList.toArray(new String[typeList.size()]);
        return types;
    }

    /**
     * Walks the whole form depth-first for attribute value controls bound to these two attributes;
     * a control that is not found is skipped.
     */
    private void updateRelatedAttributes(String currentState, String aliasSetName)
    {
        String lcAttributes[] = {
            "r_current_state", "r_alias_set_id"
        };
        FindDocbaseAttributesInForm finder = new FindDocbaseAttributesInForm(lcAttributes, com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValue.class.getName());
        getForm().visitDepthFirst(finder);
        MultiObjectsDocbaseAttributeValue lcAttrValue1 = (MultiObjectsDocbaseAttributeValue)finder.getAttributeValue("r_current_state");
        MultiObjectsDocbaseAttributeValue lcAttrValue2 = (MultiObjectsDocbaseAttributeValue)finder.getAttributeValue("r_alias_set_id");
        if(lcAttrValue1 != null)
            updateControlValue(lcAttrValue1, currentState);
        if(lcAttrValue2 != null)
            updateControlValue(lcAttrValue2, aliasSetName);
    }

    /**
     * Sets the stored value and, when the value control is a Label, the visible text too, so
     * display and value stay in step.
     */
    private void updateControlValue(MultiObjectsDocbaseAttributeValue attrVal, String value)
    {
        if(attrVal != null)
        {
            Control control = getForm().getControl(attrVal.getElementName("value"));
            attrVal.setValue(value);
            if(control instanceof Label)
            {
                Label label = (Label)control;
                label.setLabel(value);
            }
        }
    }

    /**
     * Uses the session of the objects control named by getObjects(); a DfException is rethrown
     * unchecked as WrapperRuntimeException.
     */
    private String getAliasSetName(String aliasId)
    {
        IDfSession session = null;
        DocbaseMultiObjects objects = (DocbaseMultiObjects)getForm().getControl(getObjects());
        session = objects.getDfSession();
        if(aliasId == null || aliasId.length() == 0)
            return "";
        try
        {
            return session.getObject(new DfId(aliasId)).getString("object_name");
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Error fetching alias set name: ", e);
        }
    }

    /**
     * Reads the state_name entry at index stateNo of the policy loaded by objectId; for example,
     * "2" selects the third entry. Integer.parseInt throws NumberFormatException when stateNo is
     * null or not numeric.
     */
    private String getInitialStateName(String objectId, String stateNo)
    {
        IDfSession session = null;
        DocbaseMultiObjects objects = (DocbaseMultiObjects)getForm().getControl(getObjects());
        session = objects.getDfSession();
        try
        {
            IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
            return sysObject.getRepeatingString("state_name", Integer.parseInt(stateNo));
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Error fetching lifecycle state name: ", e);
        }
    }
}
