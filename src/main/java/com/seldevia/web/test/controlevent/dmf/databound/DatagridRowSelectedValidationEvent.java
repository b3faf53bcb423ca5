package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.DatagridHelper;
import com.seldevia.web.util.SafeHTMLString;

/**
 * Class employs the datagrid to validate a row is selected (or not)
 * 
 *
 */
public class DatagridRowSelectedValidationEvent extends ClientEvent
{
	/**
	 * Indicate if we should test if the row is selected or not
	 */
	private boolean m_testSelected = true;
	/**
	 * The data grid.
	 */
	private Datagrid m_datagrid = null;
	/**
	 * The index of row to work on. 
	 * m_datagrid.data.getItemNodes(m_rowIndex)
	 */
	private int m_rowIndex = -1;
	/**
	 * The argument list used to identify a row item, user can create a corresponding ArgumentList using
	 * DatagridRowEvent.getArguments()
	 */
	private ArgumentList m_uniqueArgs = null;

	/*********************************************************************
	 * Constructs the DatagridRowSelectedValidationEvent. Use getJavaScript() to retrieve the
	 * actual STRING js statement. 
	 * 
	 * @param ctlComp ctlComp where the datagrid control is contained.
	 * @param datagridName The unique name of the datagrid.
	 * @param uniqueArgs Unique name-value pair of arguments which are used to 
	 * identify the row and child control.
	 * @param isSelected Whether the row is expected to be selected.
	 */
	public DatagridRowSelectedValidationEvent(Component ctlComp, String datagridName, 
	                                          ArgumentList uniqueArgs, boolean isSelected)
	{
		m_testSelected = isSelected;
		// The expected state is kept even if the lookup below fails.
		m_datagrid = (Datagrid)ControlHelper.getControl(ctlComp, datagridName);
		if (m_datagrid == null)
		{
			throw new TestCaseError("fail to retrieve datagrid " + datagridName + " from " + ComponentHelper.getTraceIdentity(ctlComp));
		}
		m_uniqueArgs = uniqueArgs;

		// A -1 index means no matching row control, so the constructor fails instead of emitting a
		// check on a missing row.
		m_rowIndex	= DatagridHelper.getRowIndex(m_datagrid, m_uniqueArgs);

		if (m_rowIndex == -1)
		{
			throw new TestCaseError("Not able to generate row selection event since cannot find matching checkbox / actionmultiselectcheckbox / datagridrowevent control " + 
										" from " + ComponentHelper.getTraceIdentity(ctlComp));
		}		
	}

	/*********************************************************************
	 * Construct a default instance that will test for selected
	 */
	public DatagridRowSelectedValidationEvent()
	{
	}

	/*********************************************************************
	 * Returns the resulting JavaScript for this event.
	 *  
	 * @return JavaScript for this event.
	 *       this.m_testSelected == true yields: "!bIsSelected"
     *  The generated javascript is as follows
	 *	var grid = wdk.control.Datagrid.getDatagrid(dg);
	 *	var elems = grid.data.getItemNodes([INDEX]);
	 *	var bIsSelected = wdk.dom.hasClass(elems[0], 'selected');
	 *	if (!bIsSelected)
	 *	{
	 *		wdkTestAutomationClientSideFailureHandler('Row identified by [' + escapedArgs + '] expected to be selected but that is not the case.', window.location, '???');
	 *	}
	 */
	public String getJavaScript()
	{
        StringBuilder buffer = new StringBuilder();
        IControlVar ctrlVar = new ControlById(m_datagrid.getElementName() + "_" + m_rowIndex);		
		// The args text is escaped because it goes inside the single-quoted failure message.
		String escapedArgs = SafeHTMLString.escapeScriptLiteral(m_uniqueArgs.toString());
		
		buffer.append(ctrlVar.getDeclareScript());
		buffer.append("var grid = wdk.control.Datagrid.getDatagrid(").append(ctrlVar.getName()).append(");");
		// The row index given here must match the row in the element id built above.
		buffer.append("var elems = grid.data.getItemNodes(").append(m_rowIndex).append(");");
		// A row counts as selected only when its first item node has the 'selected' class.
		buffer.append("var bIsSelected = wdk.dom.hasClass(elems[0], 'selected');");
		// When selection is expected the test is negated, so the failure handler runs only when
		// the state differs from the expectation.
		buffer.append("if (").append(m_testSelected ? "!" : "").append("bIsSelected)");
		buffer.append("{");
		buffer.append("   wdkTestAutomationClientSideFailureHandler('Row identified by [").append(escapedArgs).append("] expected to be ");
		if (m_testSelected) {
			buffer.append("selected");
		} else {
			buffer.append("not selected");
		}
		buffer.append(" but that is not the case.', window.location, '???');");
		buffer.append("}");
		return buffer.toString();
	}		
}
