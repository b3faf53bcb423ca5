/*
 * Stores a lifecycle choice made on a form by attaching that lifecycle to one or several
 * repository objects. The single-object path ignores the passed value. It reads the lifecycle id,
 * initial state and alias set from the r_policy_id control, found by a depth-first walk of the
 * object's form. The multi-object path decodes the same three fields from the value's encoded
 * argument string. Both paths end in applyLifeCycleToObject, which hands each object id to
 * LifecycleService and turns a DfException into an unchecked WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.actions.lifecycle;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseMultiObjects;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler;
import com.seldevia.web.formext.control.docbase.IMultiObjectsDocbaseAttributeSetValueHandler;
import com.seldevia.web.util.FindDocbaseAttributesInForm;

import java.util.List;

public class DocbaseAttributePolicyIdValueHandler
	implements IDocbaseAttributeSetValueHandler,
            	IMultiObjectsDocbaseAttributeSetValueHandler
{

	public DocbaseAttributePolicyIdValueHandler()
	{
		super();
	}

	/**
	 * The policy field is always editable here, for both single and multiple objects.
	 */
	public boolean isAttributeReadOnly(String strAttributeName, DocbaseObject object)
	{
		return false;
	}

	public void setAttributeValue(String strAttributeName,
								  IValue value,
								  DocbaseObject p_object)
    throws DfException
	{
		
        FindDocbaseAttributesInForm findAttributes = new FindDocbaseAttributesInForm(
                 new String[]{"r_policy_id"}, DocbaseAttributeValue.class.getName());
        // The visitor collects r_policy_id values of the DocbaseAttributeValue kind; the cast
        // below expects the found value to be a DocbaseAttributePolicyIdValue.
        p_object.getForm().visitDepthFirst(findAttributes);

        DocbaseAttributePolicyIdValue policyIdValue = (DocbaseAttributePolicyIdValue) findAttributes
        .getAttributeValue("r_policy_id");
        String strId = policyIdValue.getLifecycleId();
        String strInitialState = policyIdValue.getInitialState();
        String strAliasSet = policyIdValue.getAliasSet();
		applyLifeCycleToObject(p_object.getObjectId(), strId,strInitialState, strAliasSet);

	}

    public boolean isAttributeReadOnly(String strAttributeName, DocbaseMultiObjects multiObjects)
    {
    	return false;
    }

    public void setAttributeValue(String strAttributeName,
            IMultiObjectsValue value,
            List<IDfPersistentObject> p_objects)
            throws DfException
    {
    	String strId = null;
        
        // The value string holds an encoded ArgumentList. Absent keys give null fields, which are
        // passed unchanged to every object.
        ArgumentList args = ArgumentList.decode(value.getString());
        strId = args.get(DocbaseAttributePolicyIdValue.ARG_POLICY_ID);
        String strInitialState = args.get(DocbaseAttributePolicyIdValue.ARG_INITIAL_STATE);
        String strAliasSet = args.get(DocbaseAttributePolicyIdValue.ARG_ALIAS_SET);
        // A null list does nothing. Each object gets the same lifecycle, and a failure on one
        // object throws out of the loop after the earlier objects were already processed.
        if (p_objects != null)
        {
            for (int i=0; i<p_objects.size(); i++)
            {
            	IDfPersistentObject object = (IDfPersistentObject)p_objects.get(i);
            	applyLifeCycleToObject(object.getObjectId().getId(), strId, strInitialState, strAliasSet);
            }
        }
	}
	private void applyLifeCycleToObject(String strId, String strPolicyId, 
			String strInitialState, String strAliasSet)
	{
        try
        {
        	LifecycleService lifecycleService = LifecycleService.getInstance();
        	lifecycleService.applyLifecycle(strId, strPolicyId, strInitialState, strAliasSet);
        }
        catch(DfException e)
        {
            // Because errors are wrapped as unchecked, lifecycle failures reach callers as
            // WrapperRuntimeException with the cause attached, not as the declared DfException.
            throw new WrapperRuntimeException("Error while updating the lifecycle for this object", e);
        }
	}
}
