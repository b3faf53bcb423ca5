package com.seldevia.webcomponent.xforms.action;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.xforms.XFormsUtil;

/**
 * ILaunchComponentEvaluator implementation. This class is used to determine
 * if the document type of an object is xfm XForms document.If it is xfm
 * XForms document then this class check for 'form_user' or super priviledge 
 * and dm_relation to determine if the document feature is applicable.
 */

public class XFormsLaunchComponentEvaluator
        implements ILaunchComponentEvaluator
{
    /**
     * Relationship type having XForms instance (xform_doc) as parent
     * and HTML output document as child.
     */
    private static final String RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM = "dm_xfm_instance_form";

    /**
     * Superuser mask
     */
    private static final int PRIV_SUPERUSER = 0x00000010;

    /**
     * Full qualified class name to read NLS properties
     */
    private static final String CLASS_NAME = "com.seldevia.webcomponent.xforms.action.XFormsLaunchComponentEvaluatorNlsProp";

    /**
     * Interface implementation for ILaunchComponentEvaluator
     *
     * @param strName NONE
     * @param strAction NONE
     * @param config config argument list
     * @param arg argument list
     * @param context NONE
     * @param component Component processing the action
     * @return String value true if the object is xfm XForms document
     *         else return false.
     */
    public String evaluate(String strName, String strAction,
                           IConfigElement config, ArgumentList arg, Context context,
                           Component component)
    {
        // The result is the text "true" or "false", not a boolean, as the evaluator interface
        // requires.
        String strValue = "false";

        // get the object id
        String strObjectId = arg.get("objectId");

        boolean isFormFeatureApplicable =  false;
        try
        {
            // A failed content-type lookup inside this call counts as "not applicable". Only
            // errors from the relation query or the user lookup reach the catch below.
            isFormFeatureApplicable = XFormsUtil.isWebFormFeatureApplicable(component.getDfSession(), strObjectId, 
                    arg, context);
        } catch (DfException dfe)
        {
            // The checked exception is wrapped because evaluate declares none.
            throw new WrapperRuntimeException("Unable to get document information: ", dfe);
        }

        if (isFormFeatureApplicable)
        {
            strValue = "true";
        }

        return strValue;
    }

    /**
     * Checks if the current user has superuser privilege.
     *
     * @param dfSession DFC session object
     * @return boolean flag indicating if the user has superuser privilege.
     * @throws RuntimeException is thrown if an error occurred.
     */
    private boolean hasSuperUserPrivilege(IDfSession dfSession)
    {
        boolean fIsSuperUser = false;
        try
        {
            int userPrivileges = dfSession.getUser(null).getUserPrivileges();
            if ((userPrivileges & PRIV_SUPERUSER) != 0)
            {
                fIsSuperUser = true;
            }
        } catch(DfException dfex)
        {
            throw new WrapperRuntimeException("Failed to get user privileges", dfex);
        }

        return fIsSuperUser;
    }

}
