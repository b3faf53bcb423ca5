/*
 * Converts a lifecycle state number stored in r_current_state or r_resume_state into the policy's
 * state name for display, either for one object on a form or for a multi-object selection. For a
 * single object, if the form's r_current_state control was changed by a related attribute or the
 * object is not yet saved, the name is resolved against the policy whose id is in the form's
 * r_policy_id control. Otherwise the stored attribute and the object's own policy id are read from
 * the repository. Both routes end in getPolicyStateName, which finds the state number's position
 * in i_state_no and reads state_name at that position. Repository errors become a localized
 * message instead of an exception.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.FindDocbaseAttributesInForm;

import java.util.List;

public class DocbaseAttributeLifecycleStateValueFormatter implements IDocbaseAttributeValueFormatter, IMultiObjectsDocbaseAttributeValueFormatter
{
    /**
     * Bundle for the localized error and multiple-values messages, loaded once per formatter
     * instance.
     */
    private NlsResourceBundle m_nlsResourceClass;

    public DocbaseAttributeLifecycleStateValueFormatter()
    {
        m_nlsResourceClass = null;
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
    }

    /**
     * Returns "" for any attribute this formatter does not resolve, so the calling tag never gets
     * null from this overload.
     */
    public String getAttributeDisplayValue(String exename, DocbaseObject docobject)
    {
        boolean isModifiedByRelatedAttribute = false;
        String stateValue = null;
        Object obj = null;
        String displayValue = null;
        if(exename.equals("r_current_state"))
        {
            // Walks the whole form depth-first to find the r_current_state value control, whose
            // modified flag and current value choose the path below.
            FindDocbaseAttributesInForm finddocbaseattributesinform = new FindDocbaseAttributesInForm(new String[] {
                "r_current_state"
            }, com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.class.getName());
            docobject.getForm().visitDepthFirst(finddocbaseattributesinform);
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)finddocbaseattributesinform.getAttributeValue("r_current_state");
            isModifiedByRelatedAttribute = docbaseattributevalue.getModifiedByRelatedAttribute();
            stateValue = docbaseattributevalue.getValue();
        }
        // For any attribute other than r_current_state, stateValue is still null here, so this returns ""
        // except for r_resume_state on a saved object, which the later branch resolves.
        if(stateValue == null && !(exename.equals("r_resume_state") && docobject.isADocbaseObjectInstance()))
        {
            displayValue = "";
            return displayValue;
        }
        // An unsaved object has no stored policy, and a related-attribute change means the form
        // holds the values to show, so the form's r_policy_id control is used instead of the
        // repository object.
        if(isModifiedByRelatedAttribute || !docobject.isADocbaseObjectInstance())
        {
            FindDocbaseAttributesInForm policyIdFinder = new FindDocbaseAttributesInForm(new String[] {
                "r_policy_id"
            }, com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.class.getName());
            docobject.getForm().visitDepthFirst(policyIdFinder);
            DocbaseAttributeValue policyIdControl = (DocbaseAttributeValue)policyIdFinder.getAttributeValue("r_policy_id");
            String policyId = policyIdControl.getValue();
            try
            {
                IDfPersistentObject policy = docobject.getDfSession().getObject(new DfId(policyId));
                return getPolicyStateName(policy, stateValue);
            }
            catch(DfException dfexception)
            {
                // No return here, so execution falls through to the stored-value lookup below,
                // which replaces this message when that lookup succeeds.
                displayValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
            }
        }
        // Reads the value saved on the repository object, not the form's value. An object with a
        // null policy id shows "".
        if(exename.equals("r_current_state") || exename.equals("r_resume_state"))
            try
            {
                IDfPersistentObject dfObject = docobject.getDfObject();
                String storedState = dfObject.getString(exename);
                // The cast requires the loaded object to be an IDfSysObject, since only that type
                // exposes getPolicyId.
                IDfId policyId = ((IDfSysObject)dfObject).getPolicyId();
                if(policyId.isNull())
                {
                    displayValue = "";
                } else
                {
                    IDfPersistentObject policy = docobject.getDfSession().getObject(policyId);
                    displayValue = getPolicyStateName(policy, storedState);
                }
            }
            catch(DfException dfexception1)
            {
                displayValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
            }
        return displayValue;
    }

    /**
     * Returns null for any attribute other than the two state attributes, leaving the caller to
     * choose a default.
     */
    public String getAttributeDisplayValue(String exename, DocbaseMultiObjects docbasemultiobjects)
    {
        String displayValue = null;
        if("r_current_state".equals(exename) || "r_resume_state".equals(exename))
        {
            List policyIds = docbasemultiobjects.getAttrValues("r_policy_id");
            List stateValues = docbasemultiobjects.getAttrValues(exename);
            // The state can only be named when all selected objects share one policy id and one
            // state value. For example, states ["1","2"] show MSG_MULTIPLE_VALUES even if the
            // policy is the same.
            if(DocbaseAttributeValueUtility.hasMultipleValues(policyIds) || DocbaseAttributeValueUtility.hasMultipleValues(stateValues))
            {
                displayValue = m_nlsResourceClass.getString("MSG_MULTIPLE_VALUES", LocaleService.getLocale());
            } else
            {
                try
                {
                    displayValue = "";
                    // The first entry stands for the whole selection, because the check above
                    // found no differing values.
                    Object firstPolicyId = policyIds.get(0);
                    Object firstState = stateValues.get(0);
                    if(firstPolicyId != null && firstState != null)
                    {
                        String policyId = (String)firstPolicyId;
                        String state = (String)firstState;
                        // The id string is converted through the client object so that a null id
                        // can be detected and left as "".
                        IDfId dfPolicyId = DfcUtils.getClientX().getId(policyId);
                        if(!dfPolicyId.isNull())
                        {
                            IDfPersistentObject policy = docbasemultiobjects.getDfSession().getObject(dfPolicyId);
                            displayValue = getPolicyStateName(policy, state);
                        }
                    }
                   
                }
                catch(DfException dfexception1)
                {
                    displayValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
                }
            }
        }
       
        return displayValue;
    }

    /**
     * Maps a state number to its position in the policy's repeating i_state_no attribute. For
     * example, i_state_no of [0, 1, 3] and stateNumber "3" gives 2. When no entry matches, 0 is returned, so
     * the first state's name is shown. A non-numeric stateNumber throws NumberFormatException.
     */
    private int getLifecycleStateIndex(IDfPersistentObject policy, String stateNumber)
        throws DfException
    {
        int stateIndex = 0;
        int stateNo = Integer.parseInt(stateNumber);
        int stateCount = policy.getValueCount("i_state_no");
        for(int i = 0; i < stateCount; i++)
            if(stateNo == policy.getRepeatingInt("i_state_no", i))
            {
                stateIndex = i;
                break;
            }

        return stateIndex;
    }

    /**
     * i_state_no and state_name are parallel repeating attributes. For example, with i_state_no
     * [0, 1, 3], state_name [A, B, C] and stateNumber "3", the index is 2 and the result is C.
     */
    private String getPolicyStateName(IDfPersistentObject policy, String stateNumber)
        throws DfException
    {
        int stateIndex = getLifecycleStateIndex(policy, stateNumber);
        return policy.getRepeatingString("state_name", stateIndex);
    }
}
