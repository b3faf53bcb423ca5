package com.seldevia.web.form.control;

/**
 * A control containing a password string.
 * Properties:
 * <ol>
 * <li>defaultonenter</li>
 * <li>size</li>
 * <li>forcereenter</li>
 * <li>required</li>
 * </ol>
 */
public class Password extends StringInputControl
{

	/**
	 * Creates a new <code>Password</code> control
	 */
	public Password()
	{
    	super();
	}
	
    /**
     * Override the parent implementation in order to preserve original
     * string value.
     */
	public void updateStateFromRequest()
	{     
        String strName = getNonRenderElementName();
        String strValue = getRequestParameter(strName);
        String maskedValue = getMaskedValue();
		// A posted value that equals the mask of the current value is the rendered placeholder,
		// not user input, so it leaves the stored password unchanged; a missing parameter also
		// changes nothing.
		if (strValue != null && !strValue.equals(maskedValue))
        {
            updateOldValue();
            setValue(strValue);
        }
	}

	public void setDefaultOnEnter(boolean bValue)
	{
    	m_bDefaultOnEnter = bValue;
	}

	public boolean isDefaultOnEnter()
	{
    	return m_bDefaultOnEnter;
	}

    public void setSize(String size)
    {
        m_strSize = size;
    }

    public String getSize()
    {
        return m_strSize;
    }

	public void setForceReenter(boolean bValue)
	{
    	m_bForceReenter = bValue;
	}

	public boolean isForceReenter()
	{
    	return m_bForceReenter;
	}


    public boolean canAcceptFocus() {
        return isEnabled() && isVisible();
    }

	/** 
	 * Used together with the required field validator.
	 * If the value is true then a <code>PasswordRequiredFieldValidator</code>
	 * is attached automatically when the control is rendered
	 */
	public void setRequired(boolean b) {
    	m_bRequired = b;
	}

	public boolean getRequired() {

    	return m_bRequired;
	}

	/**
	 * return a String of "*" representing the clear-text password string.
	 */
	String getMaskedValue()
	{
		String clearTextPassword = getValue();
		if (clearTextPassword == null) {

	    	return "";
		}

		int length = clearTextPassword.length();
		StringBuffer buf = new StringBuffer(length);
		
		for (int i = 0; i < length; i++) {
			buf.append(MASK);
		}
		
		return buf.toString();
	}

	//--- <private static final variables> -----------------------------------
	private static final String MASK = "*";

	//--- </private static final variables> ----------------------------------


	//--- <private instance variables> ---------------------------------------
    private boolean m_bDefaultOnEnter = false;
    private boolean m_bForceReenter = false;
	/**
	 * A password is required unless the tag turns it off.
	 */
	private boolean m_bRequired = true;
    private String  m_strSize = null;
	//--- </private instance variables> --------------------------------------
}
