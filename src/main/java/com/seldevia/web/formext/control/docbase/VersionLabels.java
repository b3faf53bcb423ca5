/*
 * Edits the version labels of an object as a repeating-attribute control that keeps three kinds of
 * label out of the editable list. initControls reads the labels from a session attribute keyed by
 * control id. A numeric label goes into m_implicitVersionLabel, the CURRENT and _NEW_ labels set
 * flags, these are shown together as one read-only text, and the remaining labels are listed for
 * editing. validateValue rejects the same three kinds as new entries, and onClickOK puts them back
 * in front of the edited list before returning it as updateAttributeValues.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.PageContext;

public class VersionLabels extends DocbaseRepeatingAttribute
{
    /**
     * Id of the Label control that shows the labels which cannot be edited.
     */
    public static final String CONTROL_READ_ONLY_VALUES = "readOnlyValues";
	public static final String CURRENT_LABEL = "CURRENT";
	public static final String NEW_LABEL = "_NEW_";
    public String INVALID_LABEL_CURRENT_ERROR = null;
    public String INVALID_LABEL_NEW_ERROR = null;
    public String INVALID_LABEL_NUMERIC_ERROR = null;

	/**
	 * Numeric label found by initControls; when several are present, only the last one is kept.
	 */
	private String m_implicitVersionLabel = null;
	private boolean m_isCurrent = false;
	private boolean m_isNew = false;
	
	private static final char PERIOD = '.';
	
    private static final String DELIMITER = ", ";
		
	/**
	 * Constructor for VersionLabels.
	 */
	public VersionLabels()
	{
		super();
	}

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // Localized messages are fetched once at init for the current locale.
        INVALID_LABEL_CURRENT_ERROR = this.getNlsClass().getString("MSG_ERROR_INVALID_LABEL_CURRENT", LocaleService.getLocale());
        INVALID_LABEL_NEW_ERROR = this.getNlsClass().getString("MSG_ERROR_INVALID_LABEL_NEW", LocaleService.getLocale());
        INVALID_LABEL_NUMERIC_ERROR = this.getNlsClass().getString("MSG_ERROR_INVALID_LABEL_NUMERIC", LocaleService.getLocale());
    }

	public void onClickOK(Button ctl, ArgumentList args)
	{
		// updateData runs first so the list holds the user's edits before the fixed labels are
		// added.
		updateData();
		List labels = this.getListData();
		
		// Add CURRENT and, or _NEW_ depending upon selections
		if(m_isNew){
			// Each insert goes at index 0, so the final order is the implicit label, CURRENT,
			// _NEW_, then the edited labels. Example: implicit 1.2, both flags set and edited list
			// [draft] give [1.2, CURRENT, _NEW_, draft].
			labels.add(0, NEW_LABEL);
		}
		
		if(m_isCurrent)
		{
			labels.add(0, CURRENT_LABEL);
		}
		
		// add implicit labels if exist. Note that they are always first.
		labels.add(0, m_implicitVersionLabel);
		
		setReturnValue("updateAttributeValues", labels);

		cleanupPageContext();
		setComponentReturn();
	}	

	/**
	 * @see com.seldevia.web.formext.control.docbase.DocbaseRepeatingAttribute#initControls()
	 */    
	protected void initControls()
	{
		// Labels come from the session attribute named string_ followed by the control id; when it
		// is absent the editable list is simply emptied.
		Vector pageContextValues = (Vector)this.getPageContext().getAttribute("string_" + this.getControlId(), PageContext.SESSION_SCOPE);

		List listData = this.getListData();
		
		if(pageContextValues != null)
		{
			// Process labels
			// We process the labels by weeding out the following: numeric labels, CURRENT, and _NEW_.
			// The CURRENT and _NEW_ labels are shown as read-only values.
			// All remaining labels are shown in the editable list.
			listData.clear();			
			for(int i=0; i< pageContextValues.size(); i++)
			{
				String label = (String)pageContextValues.get(i);
				if(isNumericLabel(label))
				{
					m_implicitVersionLabel = label;
				}
				else if(label.equals(CURRENT_LABEL))
				{
					m_isCurrent = true;
				}
				else if(label.equals(NEW_LABEL))
				{
					m_isNew = true;
				}
				else
				{
                    listData.add(label);
				}
			}
		}
		else
		{
			listData.clear();
		}
		
		// An empty string stands in when no numeric label was read, since StringBuffer cannot take a null string.
		StringBuffer buffer = new StringBuffer(m_implicitVersionLabel == null ? "" : m_implicitVersionLabel);
		// Example: with 1.2 and both flags set, the read-only text reads "1.2, CURRENT, _NEW_".
		if(m_isCurrent)
		{
			buffer.append(DELIMITER).append(CURRENT_LABEL);
		}
		if(m_isNew)
		{
			buffer.append(DELIMITER).append(NEW_LABEL);
		}
		
		Label readOnlyValuesLabel = (Label)getControl(CONTROL_READ_ONLY_VALUES, Label.class);
		readOnlyValuesLabel.setLabel(buffer.toString());
        ((Label)getControl("attrLabel", Label.class)).setLabel(getAttributeLabel());
        ((Label)getControl("attrLabel2", Label.class)).setLabel(getAttributeLabel());

		initVA();
		initPanels();
		initButton();
		initHiddenControls();
	}		

    /**
     * Override the validation to reject the CURRENT, _NEW_ and numeric labels.
     */
    protected boolean validateValue(String strNewLabel)
    {
        // Only a label that passes all three checks reaches the base validation; each rejection
        // shows its own localized message in the attrError label.
        boolean valid = true;

        if(strNewLabel.equals(CURRENT_LABEL))
        {
            setInvalidLabelError("MSG_ERROR_INVALID_LABEL_CURRENT");
            valid = false;
        }
        else if(strNewLabel.equals(NEW_LABEL))
        {
            setInvalidLabelError("MSG_ERROR_INVALID_LABEL_NEW");
            valid = false;
        }
        else if(isNumericLabel(strNewLabel))
        {
            setInvalidLabelError("MSG_ERROR_INVALID_LABEL_NUMERIC");
            valid = false;
        }
        else
        {
            valid = super.validateValue(strNewLabel);
        }
        return valid;
    }

    private void setInvalidLabelError(String errorId)
    {
        String invalidLabelError = this.getNlsClass().getString(errorId, LocaleService.getLocale());
        Label errorLabel = (Label)this.getControl("attrError", Label.class);
        errorLabel.setLabel(invalidLabelError);
    }

	/**
	 * A label counts as numeric when it has at least one digit and nothing but digits and periods.
	 * For example, 1.0 and 2 pass, a lone period fails because no digit is seen, and 1.0a fails.
	 */
	private boolean isNumericLabel(String strNewLabel)
	{
		boolean digitFound = false;
		boolean onlyDigitAndPeriods = true;
	
		StringCharacterIterator sci = new StringCharacterIterator(strNewLabel);
	
		for(char c = sci.first(); c != CharacterIterator.DONE; c = sci.next())
		{
			if(Character.isDigit(c))
			{
				digitFound = true;
			}
			else if(c != PERIOD)
			{
				onlyDigitAndPeriods = false;
			}
		}
	
		// An empty label returns false, because first() returns DONE at once and no digit is
		// found.
		return (onlyDigitAndPeriods  && digitFound);
	}
}
