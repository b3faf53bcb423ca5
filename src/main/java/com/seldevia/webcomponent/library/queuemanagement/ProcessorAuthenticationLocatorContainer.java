/*
 * A dialog container of queue locator tabs plus a ProcessorAuthenticationSelect component. On OK
 * it checks that at least one queue is selected, and gathers the group_name of each selection in
 * every PersistentObjectLocator tab. It then returns the chosen skill label, the queue names as a
 * Vector and the document profile name, which ProcessorAttributes.onReturnFromAdd reads. Cancel
 * returns with no values.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.locator.PersistentObjectLocator;

import java.util.ArrayList;
import java.util.Vector;

public class ProcessorAuthenticationLocatorContainer extends LocatorContainer
{

    /**
     * Control name of the contained select component that supplies the skill and document profile.
     */
    public static final String AUTHENTICATION_SELECT_CONTROL_NAME = "__AUTHENTICATION_SELECT_CONTROL_NAME";
    /**
     * These return value keys must match the keys ProcessorAttributes.onReturnFromAdd reads.
     */
    public static final String PARAM_SKILL_NLS                    = "skillNls";
    public static final String PARAM_WQ_NAME                      = "wqName";
    public static final String PARAM_DOCPROFILE_NAME              = "docprofileName";



    /**
     * standard method override of superclass
     * @param arguments
     */
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);

    }

    /**
     * be invoked when the user has made work queue selections and hits the OK button
     *
     * @param e the invoking component.
     * @param ec the input arguments.
     */
    public void onOk(Control e, ArgumentList ec)
    {
        // onCommitChanges runs getIsValid first. On failure the method returns without setting a
        // component return, so the dialog stays open.
        if (canCommitChanges())
        {
            boolean result = onCommitChanges();
            if (!result)
                return;

            ProcessorAuthenticationSelect skillSelector;
            // The select component is fetched as a Component and cast to read its two dropdown
            // values.
            skillSelector = (ProcessorAuthenticationSelect)
                                getControl(AUTHENTICATION_SELECT_CONTROL_NAME, Component.class);
            String                        skillNls    = skillSelector.getSkillLevelNls();
            String                        docProfName = skillSelector.getDocProfileName();

            // go through each (of the tabs of work queue selections)
            // and get the LocatorItemsResultSet
            Vector                  wqNames = new Vector();
            // Only contained components that are PersistentObjectLocator tabs add queue names.
            // Names found on several tabs are all kept; ProcessorAttributes.updateAuthentication
            // merges repeated pairs.
            ArrayList               array   = this.getContainedComponents();
            int                     count   = array.size();
            Object                  currObject;
            LocatorItemResultSet    resultset;
            PersistentObjectLocator locator;
            for (int cntr=0; cntr<count; cntr++)
            {
               currObject = array.get(cntr);
               if (currObject instanceof PersistentObjectLocator)
               {
                   locator   = (PersistentObjectLocator)currObject;
                   resultset = locator.getSelections();
                   // first() returning false means the tab has no selections, so the do-while body
                   // is skipped.
                   if ((resultset != null) && (resultset.first()))
                   {
                       do
                       {
                           wqNames.addElement(resultset.getObject("group_name").toString());
                       } while (resultset.next());
                   }
               }
            }

            // put the skill level, doc profile name, and queue names into the return values
            setReturnValue(PARAM_SKILL_NLS, skillNls);
            // Queue names are returned as a Vector, matching the cast in onReturnFromAdd.
            setReturnValue(PARAM_WQ_NAME, wqNames);
            setReturnValue(PARAM_DOCPROFILE_NAME, docProfName);
            setComponentReturn();
        }
    }

    public void onClickCancel(Control e, ArgumentList ec)
    {
        // Clearing the values makes onReturnFromAdd return early, since it ignores null or empty
        // maps.
        clearReturnValues();
        setComponentReturn();
    }


    public boolean onCommitChanges()
    {
        // The queue selection check runs before the superclass commit.
        if (!getIsValid())
        {
           return (false);
        }

        return (super.onCommitChanges());
    }

    public boolean getIsValid()
    {
        // Superclass validity is checked first; the queue check runs only if it passes.
        if (!super.getIsValid())
        {
           return false;
        }

        // go thru each tabs to find if any work queue is selected to
        // determine whether anything should have been selected
        Vector                  wqNames = new Vector();
        // Runs the same scan as onOk, but here only whether any name was found matters.
        ArrayList               array   = this.getContainedComponents();
        int                     count   = array.size();
        LocatorItemResultSet    resultset;
        PersistentObjectLocator locator;
        Object                  currObject;
        for (int cntr=0; cntr<count; cntr++)
       {
            currObject = array.get(cntr);
            if (currObject instanceof PersistentObjectLocator)
            {
                locator   = (PersistentObjectLocator)currObject;
                resultset = locator.getSelections();
                if ((resultset != null) && (resultset.first()))
                {
                    do
                    {
                        wqNames.addElement(resultset.getObject("group_name").toString());
                    } while (resultset.next());
                }
            }
        }

        // With no queue selected, an error is shown and the component is marked invalid so OK does
        // not finish.
        if (wqNames.size() == 0)
        {
            ErrorMessageService.getService()
                .setNonFatalError(getNlsClass(), "MSG_ERR_NO_WORK_QUEUE_SELECTED", this, null,null);
            setInvalid();
           return (false);
        }

        return (true);
    }

}
