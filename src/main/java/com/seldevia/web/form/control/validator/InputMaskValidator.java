package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Trace;
import com.seldevia.web.util.InputMaskUtil;

public class InputMaskValidator extends BaseValueValidator
{
           
    private String m_strMask;
    private boolean m_validateChangeOnly = false;

    public void setMask(String mask) {
        if(mask == null)
            return;
        if(mask.length() == 0)
            return;
        mask = InputMaskUtil.parseMaskString(mask);
        m_strMask = mask;
    }

    public String getMask() {
        return m_strMask;
    }
    
    public void setValidateChangeOnly(boolean create)
    {
    	m_validateChangeOnly = create;
    }
    
    public boolean getValidateChangeOnly()
    {
    	return m_validateChangeOnly;
    }



	protected boolean doValidateValue(String value)
    {        
    	// When only changed input is validated, an unchanged control is treated as valid
    	boolean isValid = true;
    	
		if ( !getValidateChangeOnly() || getControlToValidate().hasChanged())
		{
        
    	    int nLength = 0;
    	    String mask = getMask();
    	    
    	    if(Trace.VALIDATOR)
    	       Trace.println("InputMaskValidator: testing '" + value + "' against input mask = '" + mask + "'");
    	
    	    if(mask == null || mask.length() == 0)
    	        isValid = true;
    	    else
    	    {
    	        //We only care to check only the part of value that the user has actually entered.
    	        //Therefore, the length of value is not its length returned by value.length().
    	        //Rather it should be the length of value without trailing "\u0000" characters.
    	        nLength = value.indexOf('\u0000');
    	        if (nLength == -1) 
    	            nLength = value.length();
    	        if(nLength >= mask.length())
    	        {
    	            isValid = true;
        	
    	            for(int i = 0; i < nLength; i++)
    	            {
    	                if(!InputMaskUtil.isCharValid(i, value.charAt(i), mask, false))
    	                {                         
    	                    isValid = false;
    	                    break;
    	                }
    	            }
    	        }
    	        else
    	            isValid = false;
    	        if(Trace.VALIDATOR)
    	            Trace.println("InputMaskValidator: isValid = " + isValid);
    	    }
		}
		else
		{
    		if(Trace.VALIDATOR)
    			Trace.println("Input mask validator is true because setValidateChangeOnly is true and control has not changed.");
		}
        return (isValid);
    }
    
	
}
