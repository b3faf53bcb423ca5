/*
 * Wraps the CSV import component in a dialog that asks for confirmation before committing. OK
 * validates the contained component first. If valid, it nests a "prompt" with continue and cancel
 * buttons and registers this container as the return listener; otherwise it cancels. onReturn
 * commits only when "continue" comes back.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;

import java.util.Map;

/**
 * Container for the import csv file component
 * It asks the user to confirm before the import is committed
 *
 *
 */
public class ImportCsvFileContainer extends DialogContainer implements IReturnListener {

	@Override
	public void onOk(Control control, ArgumentList args) {

		if(getIsFileValid())
        {		
	        ArgumentList confirm = new ArgumentList();
	        confirm.add("title", getString("MSG_CONFIRM_COMMIT_TITLE"));
	        confirm.add("message", getString("MSG_IMPORT_CONFIRM_COMMIT_MESSAGE"));
	        confirm.add("icon", "question");
	        confirm.add("button", new String[] {"continue", "cancel"});
	        // Passing this as the listener routes the prompt's button choice to onReturn.
	        setComponentNested("prompt", confirm, getContext(), this);
        }
        else
        {
        	onCancelChanges();
        }
		
	}

	@Override
	public void onReturn(Form form, Map args) 
    {
        String button = (String)args.get("button");
        // A missing button value, or any value other than "continue", cancels the import.
        if(button != null && button.equals("continue"))
        {
            setComponentReturn();
            onCommitChanges();
        }
        else
        {
        	onCancelChanges();
        }
	}
	
	public boolean getIsFileValid()
	{
		boolean bValid = false;
		Component cChild = (Component)getContainedComponent();
		
		// validate runs before getIsValid, so the flag reflects the current file input.
		cChild.validate();
		bValid = cChild.getIsValid();
		return bValid;
	}
	
	protected String getNewComponentName() {
		
		// Name of the component this container holds.
		return "importcsv";
	}

}
