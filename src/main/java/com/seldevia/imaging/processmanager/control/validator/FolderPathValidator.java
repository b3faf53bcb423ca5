/*
 * Validator that accepts a folder path when ObjectResolver resolves it without a DfException; the
 * resolved result is discarded and other exceptions propagate.
 */
package com.seldevia.imaging.processmanager.control.validator;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.control.validator.BaseValueValidator;
import com.seldevia.webcomponent.library.imaging.uiframework.ObjectResolver;

public class FolderPathValidator extends BaseValueValidator 
{  
	@Override
	protected boolean doValidateValue(String folderPath) {

    	boolean bValid = false;
    	
    	try 
    	{
    		ObjectResolver.resolveFolderPath(folderPath);
    		bValid = true;
    	} 
    	catch (DfException dfe) 
    	{
    		bValid = false;
    	} 
    	
        return bValid;
    }
}
