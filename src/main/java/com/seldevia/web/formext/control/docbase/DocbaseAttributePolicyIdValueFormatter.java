/*
 * Turns r_policy_id into the lifecycle policy's object name for display, for one object or for
 * several objects shown together. For one object, it looks for the form's DocbaseAttributeValue
 * control for r_policy_id. Depending on that control's state, it reads the policy name from the
 * stored object or resolves the id held in the control. For several objects, it shows a
 * multiple-values message or resolves the single shared id. Repository errors become a localized
 * error message.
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

public class DocbaseAttributePolicyIdValueFormatter
    implements IDocbaseAttributeValueFormatter, IMultiObjectsDocbaseAttributeValueFormatter
{

    public DocbaseAttributePolicyIdValueFormatter()
    {
        // Supplies the multiple-values and error messages, localized on each call through
        // LocaleService.
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
    }

    public String getAttributeDisplayValue(String attrName, DocbaseObject docbaseObj)
    {
        String strAttrValue = null;
        DocbaseAttributeValue av = null;
        String strDocbaseAttributeValue = null;
        if(attrName.equals("r_policy_id"))
        {
            FindDocbaseAttributesInForm fdafif = new FindDocbaseAttributesInForm(new String[] {
                "r_policy_id"
            }, DocbaseAttributeValue.class.getName());
            // The depth-first visit collects the form's value control for r_policy_id; av stays
            // null when the form has none.
            docbaseObj.getForm().visitDepthFirst(fdafif);
            av = (DocbaseAttributeValue)fdafif.getAttributeValue("r_policy_id");
            if(av != null)
            {
                boolean mdl = av.getModifiedByRelatedAttribute();
                strDocbaseAttributeValue = av.getValue();
                // A null value in the control yields an empty string before any repository access.
                if(strDocbaseAttributeValue == null)
                    return "";
                // When the value was not changed by a related attribute and the object is an
                // instance, the name comes from the stored object's getPolicyName. Otherwise the
                // id held in the control is resolved, so the displayed name follows that control.
                if(!mdl && docbaseObj.isADocbaseObjectInstance())
                    try
                    {
                        IDfPersistentObject dfPerObj = docbaseObj.getDfObject();
                        // For an object that is not an IDfSysObject, the result stays null.
                        if(dfPerObj instanceof IDfSysObject)
                        {
                            IDfSysObject dfSysObj = (IDfSysObject)dfPerObj;
                            strAttrValue = dfSysObj.getPolicyName();
                            if(strAttrValue == null)
                                strAttrValue = "";
                        }
                    }
                    catch(DfException e)
                    {
                        strAttrValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
                    }
                else
                    try
                    {
                        // A null id gives an empty string; any other id is fetched and its
                        // object_name shown.
                        IDfId dfObjId = new DfId(strDocbaseAttributeValue);
                        strAttrValue = "";
                        if(!dfObjId.isNull())
                        {
                            IDfPersistentObject policy = docbaseObj.getDfSession().getObject(dfObjId);
                            strAttrValue = policy.getString("object_name");
                        }
                    }
                    catch(DfException e)
                    {
                        strAttrValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
                    }
            } else
            {
                // Without a value control, the name comes from the stored object as above.
                try
                {
                    IDfPersistentObject dfPerObj = docbaseObj.getDfObject();
                    if(dfPerObj instanceof IDfSysObject)
                    {
                        IDfSysObject dfSysObj = (IDfSysObject)dfPerObj;
                        strAttrValue = dfSysObj.getPolicyName();
                        if(strAttrValue == null)
                            strAttrValue = "";
                    }
                }
                catch(DfException e)
                {
                    strAttrValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
                }
            }
        }
        // Null for any attribute other than r_policy_id.
        return strAttrValue;
    }

    public String getAttributeDisplayValue(String attrName, DocbaseMultiObjects docbaseDisplayObjs)
    {
        String strAttrValue = null;
        if("r_policy_id".equals(attrName))
        {
            List vls = docbaseDisplayObjs.getAttrValues("r_policy_id");
            // Differing values across the objects show the multiple-values message; otherwise the
            // first entry is resolved, and a null entry gives an empty string.
            if(DocbaseAttributeValueUtility.hasMultipleValues(vls))
                strAttrValue = m_nlsResourceClass.getString("MSG_MULTIPLE_VALUES", LocaleService.getLocale());
            else
                try
                {
                    strAttrValue = "";
                    Object policyIdObj = vls.get(0);
                    if(policyIdObj != null)
                    {
                        String policyId = (String)policyIdObj;
                        IDfId id = DfcUtils.getClientX().getId(policyId);
                        if(!id.isNull())
                        {
                            IDfPersistentObject policy = docbaseDisplayObjs.getDfSession().getObject(id);
                            strAttrValue = policy.getString("object_name");
                        }
                    }
                }
                catch(DfException e)
                {
                    strAttrValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
                }
        }
        return strAttrValue;
    }

    private NlsResourceBundle m_nlsResourceClass;
}
