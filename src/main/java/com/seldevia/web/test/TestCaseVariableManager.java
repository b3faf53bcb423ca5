/*
 * Keeps a test case's declared variables by name and reads or writes their values, rejecting with
 * TestCaseError any name that was not declared first. Indexed variables are stored as separate
 * entries named base_index, and getVariables and setVariables walk them as runs. The map is
 * synchronized per call, so single reads and writes can come from several threads.
 */
package com.seldevia.web.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class TestCaseVariableManager
{
    private Map<String, Variable> m_variables = Collections.synchronizedMap(new HashMap<>());

    boolean isVariableDeclared(String baseVarName)
    {
        return m_variables.containsKey(baseVarName);
    }

    /**
     * Declared values that IdIdentifierFunction recognizes are resolved to an object id before
     * they are returned; other values come back as stored.
     */
    String getVariable(String baseName)
    {
        if (m_variables.containsKey(baseName))
        {
            Variable var = m_variables.get(baseName);
            String varValue = var.getValue();
            if (IdIdentifierFunction.isFunction(varValue))
            {
                varValue = IdIdentifierFunction.getObjectId(varValue);
            }
            return varValue;
        }
        else
        {
            throw new TestCaseError("The test case does not have a declaration for the variable '" + baseName + "'!");
        }
    }

    void setVariable(String baseName, String value)
    {
        if (m_variables.containsKey(baseName))
        {
            m_variables.get(baseName).setValue(value);
        }
        else
        {
            throw new TestCaseError("The test case does not have a declaration for the variable '" + baseName + "'!");
        }
    }

    /**
     * Reads base_start, base_start+1 and onward, making at most as many probes as there are
     * declared variables in total. The first key must exist; a missing key marks a gap, and a
     * declared key after a gap throws. Example: with doc_0, doc_1 and x declared, base doc from 0
     * probes doc_0, doc_1 and doc_2 and returns two values; if doc_3 were declared too, the call
     * would throw at doc_3.
     */
    String[] getVariables(String baseName, int startIndex)
    {
        String varKey;
        if (startIndex < 0)
            throw new TestCaseError("The index for '" + baseName + "' can't be smaller than 0!");
        ArrayList<String> valueList = new ArrayList<>();
        boolean gotGap = false;
        int varSize = m_variables.size();
        int i = 0;
        while (true)
        {
            varKey = baseName + "_" + (i + startIndex);
            if (m_variables.containsKey(varKey))
            {
                if (gotGap)
                {
                    throw new TestCaseError("The is a gap index before '" + varKey + "'!");
                }
                valueList.add(getVariable(varKey));
            }
            else
            {
                if (i == 0)
                {
                    throw new TestCaseError("The test case does not have a declaration for the variable '" + varKey + "'!");
                }
                gotGap = true;
            }

            i++;
            if (i >= varSize)
            {
                break;
            }
        }

        return valueList.toArray(new String[0]);
    }

    /**
     * Writes the values in order to base_start onward; a missing key throws after the earlier ones
     * have already been set, so a failed call can leave a partial update.
     */
    void setVariables(String baseName, int startIndex, String[] varValues)
    {
        String varKey;
        if ((varValues == null) || (varValues.length <= 0))
        {
            throw new TestCaseError("The value array for '" + baseName + "' can't be null or empty!");
        }

        if (startIndex < 0)
            throw new TestCaseError("The index for '" + baseName + "' can't be smaller than 0!");
        for (int i = 0; i < varValues.length; i++)
        {
            varKey = baseName + "_" + (startIndex + i);
            if (m_variables.containsKey(varKey))
            {
                m_variables.get(varKey).setValue(varValues[i]);
            }
            else
            {
                throw new TestCaseError("The test case does not have a declaration for the variable '" + varKey + "'!");
            }
        }
    }

    Variable retrieveVariable(String baseName)
    {
        if (m_variables.containsKey(baseName))
        {
            return m_variables.get(baseName);
        }
        else
        {
            throw new TestCaseError("The test case does not have a declaration for the variable '" + baseName + "'!");
        }
    }

    /**
     * Declaring a name again replaces the earlier Variable.
     */
    void declareVariable(Variable newVariable)
    {
        m_variables.put(newVariable.getName(), newVariable);

    }
}
