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

/**
 * Formats lifecycle state attributes as the state's name from the attached policy, for one object
 * or for a multi-object selection.
 */
public class DocbaseAttributeLifecycleStateValueFormatter implements IDocbaseAttributeValueFormatter, IMultiObjectsDocbaseAttributeValueFormatter
{
    private NlsResourceBundle m_nlsResourceClass;

    public DocbaseAttributeLifecycleStateValueFormatter()
    {
        m_nlsResourceClass = null;
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
    }

    public String getAttributeDisplayValue(String exename, DocbaseObject docobject)
    {
        boolean flag = false;
        String s = null;
        Object obj = null;
        String s1 = null;
        // Only r_current_state is read from the form's value control, so an edited state can be
        // shown before it is saved.
        if(exename.equals("r_current_state"))
        {
            FindDocbaseAttributesInForm finddocbaseattributesinform = new FindDocbaseAttributesInForm(new String[] {
                "r_current_state"
            }, com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.class.getName());
            docobject.getForm().visitDepthFirst(finddocbaseattributesinform);
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)finddocbaseattributesinform.getAttributeValue("r_current_state");
            flag = docbaseattributevalue.getModifiedByRelatedAttribute();
            s = docbaseattributevalue.getValue();
        }
        // For any attribute other than r_current_state, s is still null here, so this returns ""
        // except for r_resume_state on a saved object, which the later branch resolves.
        if(s == null && !(exename.equals("r_resume_state") && docobject.isADocbaseObjectInstance()))
        {
            s1 = "";
            return s1;
        }
        // An unsaved object or a state changed by a related attribute must be resolved against the
        // policy id currently in the form, not the stored one.
        if(flag || !docobject.isADocbaseObjectInstance())
        {
            FindDocbaseAttributesInForm finddocbaseattributesinform1 = new FindDocbaseAttributesInForm(new String[] {
                "r_policy_id"
            }, com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.class.getName());
            docobject.getForm().visitDepthFirst(finddocbaseattributesinform1);
            DocbaseAttributeValue docbaseattributevalue1 = (DocbaseAttributeValue)finddocbaseattributesinform1.getAttributeValue("r_policy_id");
            String s2 = docbaseattributevalue1.getValue();
            try
            {
                IDfPersistentObject idfpersistentobject = docobject.getDfSession().getObject(new DfId(s2));
                return getPolicyStateName(idfpersistentobject, s);
            }
            catch(DfException dfexception)
            {
                // Falls through to the stored-value branch below, which overwrites this message
                // unless that branch also fails.
                s1 = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
            }
        }
        // Resolves against the saved object's own policy; a null policy id means no lifecycle is
        // attached, shown as "".
        if(exename.equals("r_current_state") || exename.equals("r_resume_state"))
            try
            {
                IDfPersistentObject idfpersistentobject1 = docobject.getDfObject();
                String s3 = idfpersistentobject1.getString(exename);
                IDfId idfid = ((IDfSysObject)idfpersistentobject1).getPolicyId();
                if(idfid.isNull())
                {
                    s1 = "";
                } else
                {
                    IDfPersistentObject idfpersistentobject2 = docobject.getDfSession().getObject(idfid);
                    s1 = getPolicyStateName(idfpersistentobject2, s3);
                }
            }
            catch(DfException dfexception1)
            {
                s1 = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
            }
        return s1;
    }

    /**
     * Values differing across the selected objects, in either the policy id or the state, give the
     * multiple-values message instead of a name.
     */
    public String getAttributeDisplayValue(String exename, DocbaseMultiObjects docbasemultiobjects)
    {
        String s = null;
        if("r_current_state".equals(exename) || "r_resume_state".equals(exename))
        {
            List list = docbasemultiobjects.getAttrValues("r_policy_id");
            List list1 = docbasemultiobjects.getAttrValues(exename);
            if(DocbaseAttributeValueUtility.hasMultipleValues(list) || DocbaseAttributeValueUtility.hasMultipleValues(list1))
            {
                s = m_nlsResourceClass.getString("MSG_MULTIPLE_VALUES", LocaleService.getLocale());
            } else
            {
                try
                {
                    s = "";
                    // Assumes both lists hold at least one entry; a null entry in either yields
                    // "".
                    Object obj = list.get(0);
                    Object obj1 = list1.get(0);
                    if(obj != null && obj1 != null)
                    {
                        String s1 = (String)obj;
                        String s2 = (String)obj1;
                        IDfId idfid = DfcUtils.getClientX().getId(s1);
                        if(!idfid.isNull())
                        {
                            IDfPersistentObject idfpersistentobject1 = docbasemultiobjects.getDfSession().getObject(idfid);
                            s = getPolicyStateName(idfpersistentobject1, s2);
                        }
                    }
                   
                }
                catch(DfException dfexception1)
                {
                    s = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
                }
            }
        }
       
        return s;
    }

    /**
     * Maps a state number to its position in the policy's repeating i_state_no attribute. For
     * example, i_state_no of [0, 1, 3] and s "3" gives 2. When no entry matches, 0 is returned, so
     * the first state's name is shown. A non-numeric s throws NumberFormatException.
     */
    private int getLifecycleStateIndex(IDfPersistentObject idfpersistentobject, String s)
        throws DfException
    {
        int i = 0;
        int j = Integer.parseInt(s);
        int k = idfpersistentobject.getValueCount("i_state_no");
        for(int l = 0; l < k; l++)
            if(j == idfpersistentobject.getRepeatingInt("i_state_no", l))
            {
                i = l;
                break;
            }

        return i;
    }

    /**
     * state_name is read at the same index as i_state_no, so both repeating attributes must stay
     * aligned.
     */
    private String getPolicyStateName(IDfPersistentObject idfpersistentobject, String s)
        throws DfException
    {
        int i = getLifecycleStateIndex(idfpersistentobject, s);
        return idfpersistentobject.getRepeatingString("state_name", i);
    }
}
