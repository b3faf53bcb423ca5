package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DatagridRow;
import com.seldevia.web.test.IdIdentifierFunction;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.VariableFunction;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.Iterator;

/**
 * <code>{@link UIValidationFieldHandler}</code> that is concerned
 * with the rowIndex field of controls contained in a <code>DatagridRow</code>.
 * 
 * rowIndex is not a live value. This value can only be taken from a 
 * data grid row's test identity. From that point on, it can be made live
 * within a script. Note that this field handler only provides a value
 * and does not set it.
 */
public class RowIndexFieldHandler
	extends UIValidationFieldHandler
{
    /**
     * Reads the enclosing row's test identity and returns it with object id values rewritten as
     * function declarations. Returns null outside a row or when the identity is empty.
     */
    public String getValue(Control control, String strProperty, ArgumentList argListParameters)
    {
        String strValue = null;

        if (strProperty.equals(ROW_INDEX_FIELD))
        {
            DatagridRow row = (DatagridRow) ControlHelper.getContainerWithType(control, DatagridRow.class);
            if (row != null)
            {
                String strObjectId = row.getTestIdentity();
                if (strObjectId != null && strObjectId.length() > 0)
                    strValue = RowIndexFieldHandler.getRowIndex(strObjectId);
            }
        }

        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new Editbox();
    }

    /**
     * Breaks down the data grid <code>rowIndex</code> property
     * into an encoded id string, if needed. Replaces the id value
     * with an function-based id string, if needed.
     * @param strRowIndex DatagridRow identity string, i.e. objectId=""&amp;name="".
     * @return String Function-based identity.
     */
    public static String getRowIndex(String strRowIndex)
    {
        String strRet = null;

        if (strRowIndex != null && strRowIndex.length() > 0)
        {
            // Decodes the identity as an argument list, such as objectId=...&name=..., then
            // re-encodes it after replacement.
            ArgumentList arglistRowIndex = ArgumentList.decode(strRowIndex);
            
            Iterator arguments = arglistRowIndex.nameIterator();
            while (arguments.hasNext())
            {
                String strArgument = (String) arguments.next();
    
                // check if the value is an id
                if (VariableManager.isObjectIdVariable(strArgument))
                    arglistRowIndex.replace(strArgument, IdIdentifierFunction.getFunctionDeclaration(arglistRowIndex.get(strArgument)));
            }

            strRet = ArgumentList.encode(arglistRowIndex);
        }
		
        return strRet;
    }

    /**
     * Breaks down the data grid <code>rowIndex</code> property
     * into an encoded id string, if needed. Resolves function-based
     * and variable values and replaces them with raw values.
     * @param strRowIndex DatagridRow identity string, i.e. objectId=""&amp;name="".
     * @return String Raw identity.
     */
    public static String getRawRowIndex(String strRowIndex)
    {
        String strRet = null;

        if (strRowIndex != null && strRowIndex.length() > 0)
        {
            ArgumentList arglistRowIndex = ArgumentList.decode(strRowIndex);
            
            Iterator arguments = arglistRowIndex.nameIterator();
            while (arguments.hasNext())
            {
                String strArgument = (String) arguments.next();
                String strArgumentValue = arglistRowIndex.get(strArgument);

                // Reverses getRowIndex. Id functions revert to raw object ids, and variable
                // functions resolve against the current test case.
                if (IdIdentifierFunction.isFunction(strArgumentValue))
                    arglistRowIndex.replace(strArgument, IdIdentifierFunction.getObjectId(strArgumentValue));
                else if (VariableFunction.isFunction(strArgumentValue))
                {
                	String strVariableValue = VariableFunction.getVariableValue(strArgumentValue, TestCaseDriver.getInstance().getCurrentTestCase());
                	
                	// An unresolved variable becomes "", which keeps the argument in the list
                	// instead of dropping it.
                	if (strVariableValue == null)
                		strVariableValue = "";
                	
                	arglistRowIndex.replace(strArgument, strVariableValue);
                }
            }

            strRet = ArgumentList.encode(arglistRowIndex);
        }
		
        return strRet;
    }



    private static final String ROW_INDEX_FIELD = "rowIndex";
}
