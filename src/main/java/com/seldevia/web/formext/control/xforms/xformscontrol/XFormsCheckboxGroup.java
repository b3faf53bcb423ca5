package com.seldevia.web.formext.control.xforms.xformscontrol;

import javax.servlet.ServletRequest;

public class XFormsCheckboxGroup extends XFormsSelectControl {
	private static final long serialVersionUID = -6464608598532502955L;

	public static final String HIDDEN_SUFFIX = "__HIDDEN_SUFFIX";
    
	private int row = 1;
    private int col = 0;
    private String orientation = "ltr";
    
   
 
    /**
     * Updates the current XForms Document instance model with the 
     * current control value.
     */
    public void updateXFormsElement()
    {
        super.updateXFormsElement();
        ServletRequest req = getPageContext().getRequest();
        // Unchecked checkboxes are not submitted. The hidden field, written whenever the group
        // renders, shows that the group was on the page, and only then is the value set from the
        // empty buffer while enabled.
        String[] values = req.getParameterValues(getNonRenderElementName());
        StringBuffer result = new StringBuffer(16);
        if (values == null) {
            if (req.getParameterValues(getNonRenderElementName(HIDDEN_SUFFIX)) != null) {
                if (isEnabled()) {
                    String utf8Value = convertToUTF8(result.toString());
                    setValue(utf8Value);
                }
            }
        }  
    }

    /**
     * Returns the orientation constraint for checkbox.
     */
    public String getOrientation() {
        return orientation;
    }
    
    /**
     * Sets the orientation constraint for checkbox. 
     * @param orientation The orientation of checkboxes to be set
     * (e.g ltr (left to right) or ttb (top to bottom)) 
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
        

    /**
     * Returns the number of columns, computed from the row count if unset.
     */
    public int getColumnCount() {
        
    	// With no fixed column count, columns = ceil(slots / rows). The open-selection field adds
    	// one slot. For example, 5 items, open selection and 2 rows give ceil(6 / 2) = 3. A row
    	// count of 0 is stored back as 1.
    	if ( col == 0  ) {
    		if (row == 0) {
    			row = 1;
    		}
    		return (int) Math.ceil((double)(isOpenSelection() ? getItems().size() + 1
            : getItems().size()) / row); 
    	} else {
    		return col;
    	}
         
    }
    
    /**
     * Sets the column constraint for checkbox.
     * @param col The number of columns
     */
    public void setColumn(int col) {
    	 this.col = col;
    }
    
    /**
     * Returns the number of rows, computed from the column count if unset.
     */
    public int getRowCount() {
        // Mirrors getColumnCount. For example, 5 items, no open selection and 2 columns give 3
        // rows. A column count of 0 is stored back as 1.
        if ( row == 0 ) {
    		if (col == 0) {
    			col = 1;
    		}
    		return (int) Math.ceil((double)(isOpenSelection() ? getItems().size() + 1
    				: getItems().size()) / col); 
    	} else {
    		return row;
    	}
    }
    
    /**
     * Sets the row constraint for checkbox. 
     * @param row The number of rows
     */
    public void setRow(int row) {
        this.row = row;
    }


}
