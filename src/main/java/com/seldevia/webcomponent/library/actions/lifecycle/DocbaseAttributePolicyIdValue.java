/*
 * Form control for a document's lifecycle (policy) id. The user picks a lifecycle through a
 * locator component, and the choice is copied into related attribute controls.
 * getEditComponentArgs names the locator to launch. When the locator returns, onReturn reads the
 * selected row and the extra return values, stores the id, name, initial state and alias set in
 * fields, then calls updateRelatedAttributes to push the state and alias set id into the form's
 * r_current_state and r_alias_set_id controls. getDisplayValue then shows the stored name in place
 * of the id, and isReadonly locks the control once a real id is held.
 */
package com.seldevia.webcomponent.library.actions.lifecycle;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.FindDocbaseAttributesInForm;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

public class DocbaseAttributePolicyIdValue
		extends DocbaseAttributeValue
{
	
    public static final String ARG_POLICY_ID = "policy_id";    // policy id
    public static final String ARG_POLICY_NAME = "policy_name";    // policy name
    public static final String ARG_INITIAL_STATE = "intial_state";    // initial state
    public static final String ARG_ALIAS_SET = "alias_set";    // alias set
    public static final String ARG_ALIAS_SET_ID = "alias_set_id";     //alias set object id
    /**
     * Local copy of the value, kept in step by setValue; getValue returns this field, so it stays
     * null until setValue is first called.
     */
    private String m_strValue = null;
    private String m_lifecycleId = "";
    private String m_lifecycleName = "";
    private String m_initialState = "";
    private String m_aliasSet = "";
    private String m_aliasSetId = "";
    private final static String CONTAINED_COMPONENT = "alllifecyclelocator";

    /**
     * Create an instance of DocbaseAttributePolicyIdValue.
     */
    public DocbaseAttributePolicyIdValue()
    {
        super();

        // Fixed defaults are a single value, shown and editable, not required, with no input mask;
        // isReadonly below overrides the editable setting whenever it is asked.
        setRepeating(false);
        setIsHidden(false);
        setVisible(true);
        setReadonly(false);
        setRequired(false);
        setMask(null);
    }

    public int getDataType()
    {
        return 2;
    }

    /**
     * Read only once a lifecycle has been set.
     */
    public boolean isReadonly()
    {
        String strPolicyId = getValue();

        // A null or empty value, or the sixteen-zero id, counts as no lifecycle, so the control
        // stays editable; any other value, such as an id returned by the locator, makes it read
        // only.
        if ((strPolicyId == null) || (strPolicyId.length()<=0)|| (strPolicyId.equals("0000000000000000")))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void setValue(String strValue)
    {
        m_strValue = strValue;

        // must set it back to the underlying parent container. Otherwise, we won't be able to
        // retrieve it back in the getValue()
        super.setValue(strValue);
    }

    public String getValue()
    {
        // The parent's result is discarded; the answer always comes from m_strValue.
        super.getValue();
        return m_strValue;
    }

    public void onReturn(Form form, Map returnValues)
    {
        String id;
        String name;
        String state;
        String aliasSetId;
        String aliasSet;
        // A null map leaves the control and its related attributes as they were.
        if (returnValues != null)
        {
			// only take the selection if the object is new or still exists in the docbase
			DocbaseObject object = (DocbaseObject) getForm().getControl(
				getObject());
			// For a form bound to an existing docbase object, the selection is applied only if
			// that object still exists in the repository; an object that is not yet a docbase
			// instance always takes it.
			boolean bCreateHandler = object.isADocbaseObjectInstance();
			if( !bCreateHandler || ( bCreateHandler && DocbaseUtils.doesDocbaseObjectExist(object.getObjectId())))
			{
		        LocatorItemResultSet itemsResultSet = (LocatorItemResultSet) returnValues.get("_locator_sel");
		        Object item = null;
		        Object p_item = null;
		
		        // A missing or empty result set leaves every field and related attribute
		        // untouched.
		        if (itemsResultSet == null || !itemsResultSet.first())
		        {
		            return;
		        }
		
		        // extract policy id from the returned LocatorItemResultSet
		        id = itemsResultSet.getObject("r_object_id").toString();
		        if (id != null && id.length()>0)
		        {
		        	setValue(id);
		            setLifecycleId(id);
		            cacheChangedValue(id);
		            setModifiedByRelatedAttribute(true);
		        }
		
		        // extract policy name from the LocatorItemResultSet
		        name = itemsResultSet.getObject("object_name").toString();
		        if (name != null && name.length() > 0)
		        {
					setLifecycleName(name);
		        }
		        // The initial state and alias set come from separate return keys, not from the
		        // selected row, and each is stored only when non-empty.
		        state = (String)returnValues.get("_policylocatorstateno_sel");
		        if (state != null && state.length() > 0)
		        {
					setInitialState(state);
		        }
		        aliasSetId = (String)returnValues.get("_policylocatoraliasid_sel");
		        if (aliasSetId != null && aliasSetId.length() > 0)
		        {
					setAliasSetId(aliasSetId);
		        }
		        aliasSet = (String)returnValues.get("_policylocatoralias_sel");
		        if (aliasSet != null && aliasSet.length() > 0)
		        {
					setAliasSet(aliasSet);
		        }
		
		        // This runs even when the state or alias set id was missing or empty, so the
		        // related controls are overwritten with whatever arrived, including null.
		        updateRelatedAttributes(state, aliasSetId);
			}
        }
    }

    public String getLifecycleName()
    {
      return m_lifecycleName;
    }
    public void setLifecycleId (String id)
    {
      m_lifecycleId = id;
    }
    public String getLifecycleId()
    {
      return m_lifecycleId;
    }
    public void setLifecycleName (String name)
    {
      m_lifecycleName = name;
    }
    public String getInitialState ()
    {
      return m_initialState;
    }
    public void setInitialState (String name)
    {
      m_initialState = name;
    }
    public String getAliasSet()
    {
      return m_aliasSet;
    }
    public void setAliasSet (String name)
    {
      m_aliasSet = name;
    }
    public String getAliasSetId()
    {
      return m_aliasSetId;
    }
    public void setAliasSetId (String name)
    {
      m_aliasSetId = name;
    }

    /* (non-Javadoc)
	 * @see com.seldevia.web.formext.control.docbase.DocbaseAttributeValue#getEditComponentArgs()
	 */
	protected ArgumentList getEditComponentArgs()
	{
		ArgumentList arguments = new ArgumentList();
		DocbaseObject object = (DocbaseObject) getForm().getControl(
				getObject());
		// The launched component is the contained lifecycle locator, which gets the bound docbase
		// object's type as its type argument.
		arguments.add("component", CONTAINED_COMPONENT);
		arguments.add("type",object.getType() );
		return arguments;
	}
    /**
    *  Returns the lifecycle name if the value is the selected lifecycle id,
    *  otherwise the value itself.
    */
    public String getDisplayValue(String strValue)
    {
        // Suppose lifecycle id X with name Approval is stored: getDisplayValue("X") gives
        // Approval, while null or any other id is returned unchanged.
        if (strValue == null ||
               !strValue.equals(getLifecycleId()))

            return strValue;
        return getLifecycleName();
    }

    /**
     * This method updates the current state and the alias_set_id attributes.
     */
	private void updateRelatedAttributes(String strCurrentState,
										 String aliasSetId)
	{
		final String[] attributes =
			{
				"r_current_state", "r_alias_set_id"
			};
		FindDocbaseAttributesInForm findAttributes = new FindDocbaseAttributesInForm(
				attributes, DocbaseAttributeValue.class.getName());
		// The form is searched depth first for attribute controls bound to these two names; either
		// may be absent, and an absent one is skipped.
		getForm().visitDepthFirst(findAttributes);
		DocbaseAttributeValue currentState = (DocbaseAttributeValue) findAttributes
				.getAttributeValue("r_current_state");
		DocbaseAttributeValue aliasSet = (DocbaseAttributeValue) findAttributes
				.getAttributeValue("r_alias_set_id");
		if(currentState!=null)
		{
			currentState.setValue(strCurrentState);
			currentState.setModifiedByRelatedAttribute(true);
		}
		if(aliasSet!=null)
		{
			// An empty alias set id becomes the sixteen-zero id, the same value isReadonly treats
			// as unset; a null id is written as null.
			if( (aliasSetId != null) && (aliasSetId.length() == 0) )
				aliasSetId = "0000000000000000";
			aliasSet.setValue(aliasSetId);
			aliasSet.setModifiedByRelatedAttribute(true);
		}
    }
}
