/*
 * Static checks that decide whether web-form and print-form features apply to a repository object.
 * isFormFeatureApplicable checks that the object's content type matches the required format and
 * that a dm_xfm_instance_form relation has the object as parent. It also requires the user to hold
 * form_user or the superuser privilege. The print-form-instance check also follows that relation
 * to the form and requires its schema storage option to be 0 or 1.
 */
package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.xforms.docbase.IDctmForm;
import com.seldevia.xforms.docbase.IXMLSchema;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class XFormsUtil
{
    /**
     * Content types the web-form and print-form checks compare against; the methods pass the same
     * literals directly.
     */
    private static final String WEB_FORM_FORMAT = "form";
    private static final String PRINT_FORM_FORMAT = "odt";
    private static Logger logger = Logger.getLogger(XFormsUtil.class);
    private static final String RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM = "dm_xfm_instance_form";
    /**
     * Bit tested in the user's privilege mask; when set, the user passes without the form_user
     * role.
     */
    private static final int PRIV_SUPERUSER = 16;

    public static boolean isWebFormFeatureApplicable(IDfSession dfSession, String objectId, ArgumentList params, Context context)
        throws DfException
    {
        return isFormFeatureApplicable(dfSession, objectId, params,
            context, "form");
    }


    public static boolean isPrintFormFeatureApplicable(IDfSession dfSession, String objectId, ArgumentList params, Context context)
        throws DfException
    {
        return isFormFeatureApplicable(dfSession, objectId, params,
            context, "odt");
    }


    /**
     * After the shared odt check, follows the first instance-form relation to its child form. A
     * form whose schema storage option is 0 or 1 makes the feature applicable; any other option, a
     * child that is not a form, or no relation leaves it false. An opened collection is always
     * closed.
     */
    public static boolean isPrintFormInstanceFeatureApplicable(IDfSession dfSession, String objectId, ArgumentList params, Context context)
        throws DfException
    {
        boolean applicable = false; IDfCollection idfCollection = null;
        if (isFormFeatureApplicable(dfSession, objectId, params, context, "odt")) {
            IDfPersistentObject object = ObjectCacheUtil.getObject(dfSession,
                objectId);
            IDfPersistentObject form = null;
            if ((object != null) && (object instanceof IDfSysObject)) {
                boolean embeddedOrStaticSchema = false;
                idfCollection = object
                    .getChildRelatives(RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM);
                try
                {
                    if (idfCollection.next()) {
                        form = ObjectCacheUtil.getObject(dfSession, idfCollection
                            .getId("child_id").getId());
                    }

                    if ((form instanceof IDctmForm)) {
                        IXMLSchema schema = (IXMLSchema)dfSession
                            .getObject(((IDctmForm)form).getSchemaId());
                        int storageOption = schema.getStorageOption();
                        if ((storageOption == 1) || (storageOption == 0)) {
                            embeddedOrStaticSchema = true;
                        }
                    }

                    if (embeddedOrStaticSchema) {
                        applicable = true;
                    }
                } finally {
                    if (idfCollection != null) {
                        idfCollection.close();
                    }
                }
            }
        }

        return applicable;
    }


    /**
     * The version test compares the first three characters of java.version as text, so 1.8 passes
     * and 11 passes too, because "11." sorts after "1.4".
     */
    private static boolean isFormFeatureApplicable(IDfSession dfSession, String objectId, ArgumentList params, Context context, String fileFormat)
        throws DfException
    {
        boolean applicable = false;
        if ((StringUtils.left(System.getProperty("java.version"), 3)
            .compareTo("1.4") >= 0)) {
            if ((objectId != null) && (objectId.length() > 0)) {
                String contentType = null;
                // A contentType parameter overrides the object's own content type. The object is
                // read only when the parameter is absent or empty; a failure there is logged and
                // leaves the type null, which makes the check false.
                if (params != null) {
                    contentType = params.get("contentType");
                }

                if ((contentType == null) || (contentType.length() == 0))
                    try
                    {
                        IDfPersistentObject object = ObjectCacheUtil.getObject(
                            dfSession, objectId);
                        if ((object != null) &&
                            ((object instanceof IDfSysObject)))
                            contentType = ((IDfSysObject)object)
                                .getContentType();
                    }
                    catch (DfException e) {
                        logger
                            .warn("Unable to get the content type of the object, "
                                + objectId, e);
                    }
                boolean isAppropriateContentType;

                if ((contentType != null) && (contentType.equals(fileFormat)))
                {
                    isAppropriateContentType = true;
                }
                else {
                    isAppropriateContentType = false;
                }
                // Looks up any dm_relation named dm_xfm_instance_form whose parent is this object,
                // with quotes in the id doubled to keep the DQL literal intact. A null or null-id
                // result means no instance form, so the check stays false.
                if (isAppropriateContentType) {
                    StringBuffer sb = new StringBuffer(
                        "dm_relation where relation_name='");
                    sb.append("dm_xfm_instance_form").append("' and parent_id='")
                        .append(objectId.replace("'", "''")).append("'");
                    String dql = sb.toString();
                    IDfId relationshipId = dfSession.getIdByQualification(dql);
                    if ((relationshipId != null) && (!relationshipId.isNull()))
                    {
                        boolean isValidUser = RoleService
                            .isUserAssignedRole(null, "form_user", params,
                                context);

                        // superusers may use the feature without the form_user role
                        if ((isValidUser) || ((dfSession.getUser(null).getUserPrivileges() & PRIV_SUPERUSER) != 0))
                            applicable = true;
                    }
                }
            }
        }
        return applicable;
    }
}
