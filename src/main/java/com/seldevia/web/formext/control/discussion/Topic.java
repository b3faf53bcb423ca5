/*
 * A Datagrid that exposes its own DataProvider, built over this grid, and a flag that controls
 * whether its contained controls may be removed.
 */
package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;

public class Topic extends Datagrid{

    public DataProvider getDataProvider() {return m_dataProvider;}
    
	/**
	 * If m_canClearControls = false, it doesn't remove contained controls.
	 */
    public boolean canRemoveContainedControls() {return m_canClearControls;}
    /**
     * The flag defaults to true; passing false keeps the contained controls in place.
     */
    public void setCanRemoveContainedControls(boolean isEditMode) {m_canClearControls = isEditMode;}
    /**
     * dataprovider for topic component
     */
	private DataProvider m_dataProvider = new DataProvider(this);
	
	private boolean m_canClearControls = true;
}
