package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.List;

/**
 * Encapsulates editing the workqueue attributes.  Fully supports both
 * creation and modification of an workqueue object.
 */
public class QueuePropertiesContainer extends QueueMgmtPropertyContainer
{
    /** Used by subcomponent to access model **/
    public static final String PARAM_OBJECT_NAME = "objectname";
    public static final String PARAM_OBJECT_ID = "objectId";
    public static final String PARAM_CATEGORY_PATH = "categoryPath";
    public static final String PARAM_QUEUE_PROPERTIES_MODEL = "queuePropertiesModel";

    public static final String TYPE_WORKQUEUE = "dmc_workqueue";
    public static final String NEW_WORKQUEUE_ID = "newobject";

    private String m_objectName = null;
    private QueuePropertiesModel model = null;

    /**
     * Constructs the gadget by getting its parameters and model data.
     * Overrides base class interface.
     */
    public void onInit(ArgumentList args)
    {
        // The base init sets m_objectId, which the new-workqueue check below reads.
        super.onInit(args);

        String objectId = args.get(PARAM_OBJECT_ID);

        m_objectName  = args.get(PARAM_OBJECT_NAME);

        // Uses m_objectId from the base class rather than the local objectId, so the placeholder
        // id from QueuePolicy also counts as new.
        boolean bIsNew = m_objectId.trim().length() == 0 ||
                         m_objectId.equals(NEW_WORKQUEUE_ID);

        try
        {
            // create model from given parameters
            model = new QueuePropertiesModel(
                this,
                bIsNew,
                objectId);
        }
        catch (DfException dfe)
        {
            String errKey;
            if (bIsNew)
                errKey = "MSG_ERROR_CREATING_WORKQUEUE";
            else
                errKey = "MSG_ERROR_SHOWING_WORKQUEUE_ATTRIBUTES";

            ErrorMessageService.getService().setNonFatalError(
               this,
               errKey,
               dfe);
            // The component returns when the model cannot be built, but the null model is still
            // stored in the session below.
            setComponentReturn();           
        }

        // Overwrite the object id in the context with the passed one.
        getContext().set(PARAM_OBJECT_ID, objectId);

        // Share the model with the subcomponents through the session state.
        SessionState.setAttribute(PARAM_QUEUE_PROPERTIES_MODEL, model);

    }


    /**
     * Removes the shared model so the next queue opened in this session builds a fresh one.
     */
    private void cleanUp()
    {
        SessionState.removeAttribute(PARAM_QUEUE_PROPERTIES_MODEL);
    }


    /**
     * Override base class interface.
     * Cancels the modifications made to the associated object.
     * @return whether or not the operation was successful
     */
    public boolean onCancelChanges()
    {
        // The model is dropped before the base cancel, so a discarded edit is not picked up by the
        // subcomponents later.
        cleanUp();
        return super.onCancelChanges();
    }


    /**
     * Override base class interface.
     * Saves the modifications made to the associated object.
     * @return whether or not the operation was successful
     */
    public boolean onCommitChanges()
    {
        // The base commit runs first so the subcomponents copy their edits into the shared model
        // before it is checked and saved.
        if (!super.onCommitChanges())
            return false;

        boolean bretValue = false;
        try
        {
            List missingSkillForMember = model.validateRequiredSkillSet();
            // A null list means every member has all required skills; a non-null list is never
            // empty.
            if (missingSkillForMember != null)
            {
                String listMember = QueueManagementUtil.buildCommaSeparatedList(missingSkillForMember);
                Object[] args = {listMember};
                WebComponentErrorService.getService().setNonFatalError(
                    this,
                    "MSG_ERROR_MISSING_REQUIRED_SKILL",
                    args,
                    null);
                bretValue = false;
            }
            else
            {
                // The session model is removed only after a successful save; on a failure it stays
                // so the user can fix the input and retry.
                model.saveChanges();
                bretValue = true;
                // here we will clean up
                cleanUp();
            }
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService().setNonFatalError(
                this,
                "MSG_ERROR_UPDATING_WORKQUEUE_ATTRIBUTES",
                dfe);           
            bretValue = false;
        }
        return bretValue;
    }


    /**
     * Override base class interface.
     * Retrieves string for given ID.
     * @return String corresponding to Id
     */
    public String getString(String strId)
    {
        String strValue;
        if ("MSG_TITLE".equals(strId))
        {
        	if (model.isNew())
        	{
                // The key is used exactly as spelled in the resource bundle.
                strValue = getNlsClass().getString("MSG_CREAET_NEW_TITLE",LocaleService.getDefaultLocale());
        	}
        	else
            {
                strValue = getNlsClass().getString("MSG_TITLE",LocaleService.getDefaultLocale());
            }
        }
        else if ("MSG_HEADER".equals(strId))
        {
            strValue = m_objectName;
            try
            {
                // A name passed as a parameter takes priority; the repository name is used only
                // when that is missing or empty.
                if (strValue == null || strValue.length() == 0)
                    strValue = model.getWQName();
            }
            catch(DfException dfe)
            {
                // A failed lookup leaves the header blank and does not raise an error.
                strValue = "";
            }
        }
        else
        {
            strValue = super.getString(strId);
        }
        return strValue;
    }
    
    public IDfId getWorkQueueId() throws DfException
    {
    	return model.getWorkQueueId();
    }

}
