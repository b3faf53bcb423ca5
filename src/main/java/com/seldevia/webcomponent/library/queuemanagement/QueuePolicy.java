package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.util.DfcUtils;

/**
 * Displays the policy selection as part of the workqueue details.
 */
public class QueuePolicy extends PolicyAttributes
{
    /**
     * Shared with QueuePropertiesContainer through the session attribute, so policy edits land in
     * the same model the container later saves.
     */
    private QueuePropertiesModel model = null;
    /**
     * Construct the container by getting its model data
     */
    public void onInit(ArgumentList args)
    {
        String strObjectId = args.get(QueuePropertiesContainer.PARAM_OBJECT_ID);

        // Reuses the container's model when it is already in the session; a new model is built
        // only when the policy page is opened on its own.
        model = (QueuePropertiesModel)SessionState.getAttribute(QueuePropertiesContainer.PARAM_QUEUE_PROPERTIES_MODEL);

        try
        {
            // An empty or missing object id is treated as a new workqueue.
            if (model == null)
            {
                // create model from given parameters
                model = new QueuePropertiesModel(
                        this,
                        strObjectId == null || strObjectId.length() == 0,
                        strObjectId);
            }
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService().setNonFatalError(
                this,
                "MSG_ERROR_SHOWING_QUEUE_ATTRIBUTES",            
                dfe);         
        }

        ArgumentList list = new ArgumentList();

        // If the model could not be built above, model is still null here and the placeholder id is used.
        IDfId id = (model == null) ? null : model.getPolicyId();
        // A new workqueue has no policy yet, so the base class is given the placeholder id instead
        // of a real object id.
        if (id == null)
            list.add(QueuePropertiesContainer.PARAM_OBJECT_ID,QueuePropertiesContainer.NEW_WORKQUEUE_ID);
        else
            list.add(QueuePropertiesContainer.PARAM_OBJECT_ID,id.getId());

        // Asks PolicyAttributes to show the policy selection list.
        list.add("selectPolicy",Boolean.TRUE.toString());

        super.onInit(list);
    }


    //----------------------------------------------------------------------------------------
    //            P O L I C Y   E V E N T   H A N D L I N G
    //----------------------------------------------------------------------------------------

    public void onChangePolicySelection(DropDownList list,ArgumentList args) throws DfException
    {
        // The base class updates its own selected id first; only after that does reading it back
        // give the new choice.
        super.onChangePolicySelection(list, args);
        // PolicyAttributes would have changed the selected policy id. Now copy it over to our model.
        String selectedPolicyId = getSelectedPolicyId();
        model.setPolicyId(DfcUtils.getClientX().getId(selectedPolicyId));
    }


    /**
     * Overrides base class interface.
     * Validates the policy selection and copies it to the model.
     * @return whether or not the data is valid
     */
    public boolean onCommitChanges()
    {
        // PolicyAttributes does the validation and showing error message. Make use of it
        validate();
        // Validation errors are already reported by PolicyAttributes; returning false keeps the
        // invalid id out of the model.
        if (!getIsValid())
            return false;
        // PolicyAttributes would have changed the id. Now copy it over to our model.
        String selectedPolicyId = getSelectedPolicyId();
        model.setPolicyId(DfcUtils.getClientX().getId(selectedPolicyId));
        return true;
    }


}
