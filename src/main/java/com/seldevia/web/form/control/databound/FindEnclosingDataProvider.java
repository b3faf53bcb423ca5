package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;

/**
 * This visitor finds the first IDatabound control that is contained in the control
 * hierarchy and returns the enclosing DataProvider.
 */
public class FindEnclosingDataProvider implements IVisitor
{
    private DataProvider m_dataProvider = null;

    /**
     * Callback when visiting a control instance in a hierarchy.
     * @param control the currently visited control instance
     * @return <code>true</code> if the visit should continue, <code>false</code> otherwise
     */
    public boolean visit(Control control)
    {
        // Stops at the first IDatabound control, even when its provider is null. getDataProvider
        // returns null until such a control is visited.
        boolean bContinue = true;
        if (control instanceof IDatabound)
        {
            IDatabound db = (IDatabound) control;
            m_dataProvider = db.getDataProvider();
            bContinue = false; // found the first one, stop here
        }
        return bContinue;
    }

    /**
     * Returns the data provider.
     */
    public DataProvider getDataProvider()
    {
        return m_dataProvider;
    }

}
