package com.seldevia.web.test;

import com.seldevia.web.formext.config.IConfigElement;

import java.util.List;
import java.util.Map;

/**
 * A test item that carries inputs, variables and outputs in addition to
 * the data of a plain test item, so that its validation can be parametrized.
 */
public class ParameterizedTestItem extends TestItem 
{
    private List m_inputs = null; /* the inputs */
    private Map m_variables = null; /* the variables */
    private List m_outputs = null; /* the outputs */
    
    /**
     * The lists and map are stored as given, not copied, and may be null; the getters return them
     * as stored.
     */
    public ParameterizedTestItem(String preferredId, String elementAsString, IConfigElement cfg, List inputs, Map variables, List outputs) 
    {
        super(preferredId, elementAsString, cfg);
        m_inputs = inputs;
        m_variables = variables;
        m_outputs = outputs;
     
    }

    /**
     * Get all the assigned inputs to this parametrized test item.
     * @return
     *      inputs
     */
    public List getInputs()
    {
        return m_inputs;
    }
    
    /**
     * Get all the variables that need to be parametrized within this test item.
     * 
     * @return 
     *      variables
     */
    public Map getVariables()
    {
        return m_variables;
    }

    /**
     * Get all the assigned outputs to this parametrized test item.
     * @return
     *      outputs
     */
    public List getOutputs()
    {
        return m_outputs;
    }
}
