/*
 * Relabels the save-search dialog's ok and cancel buttons on each render, according to the page
 * the contained component shows. The overwrite confirmation page gets Yes/No labels and the
 * same-name confirmation page gets OK/Cancel. Any other page keeps the buttons as they are.
 * Initialisation only runs the base container setup and then initCurrentComponent.
 */
package com.seldevia.webcomponent.library.savesearch;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;

public class SaveSearchContainer extends DialogContainer
{

    /**
     * Component initialisation
     */
    public void onInit(ArgumentList argsList)
    { 
        super.onInit(argsList);
        initCurrentComponent();
    }

    /**
     * Relabels the buttons while the contained component shows a confirmation page.
     */
    public void onRender()
    {
        SaveSearchEx saveSearch;
        Button okButton; 
        Button cancelButton;
        
        Component component = this.getContainedComponent();
        // Only SaveSearchEx reports its page, so any other contained component leaves both buttons
        // untouched.
        if (component instanceof SaveSearchEx)
        {
            saveSearch = (SaveSearchEx) component;
            okButton     = (Button) getControl("ok",     Button.class);
            cancelButton = (Button) getControl("cancel", Button.class);            
        
            // Both checks compare the same page name, so at most one branch applies. On the
            // "confirm" page, SaveSearchEx.onCancelChanges treats the relabelled No button as
            // "save as new search".
            if (saveSearch.isConfirmPage())
            {
                cancelButton.setLabel(getString("MSG_NO"));
                cancelButton.setToolTip(getString("MSG_NO_TIP"));
                okButton.setLabel(getString("MSG_YES"));
                okButton.setToolTip(getString("MSG_YES_TIP"));       
            }
            else if (saveSearch.isConfirmSameNamePage())
            {
                cancelButton.setLabel(getString("MSG_CANCEL"));
                cancelButton.setToolTip(getString("MSG_CANCEL_TIP"));
                okButton.setLabel(getString("MSG_OK"));  
                okButton.setToolTip(getString("MSG_OK_TIP"));
            }           
        }
    }   
}
