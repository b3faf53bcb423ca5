package com.seldevia.web.test.controlevent;

import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.util.SequentialNumberGenerator;

/**
 * Get control by id.
 * This is helper class that defines methods to get a reference to a control.
 */
public class ControlById implements IControlVar
{
    private static final String CONTROL_VAR_NAME = "controlById";
   /**
     * Constructor sets member variables.
     * @param strId is the internal HTML id.
     */
    public ControlById(String strId)
    {
        this(null, strId);
    }

    /**
     * Constructor sets member variables.
     * @param strFrame is the internal HTML frame name.
     * @param strId is the internal HTML id.
     */
    public ControlById(String strFrame, String strId)
    {
        m_id = strId;
        m_frame = strFrame;
    }

    /**
     * @see IControlVar#getName()
     * Each returned name is different from each other, so the script won't be conflicted with each other.
     */
    public final String getName()
    {        
        // The name is assigned once and cached, so the declare script and later references all use
        // the same variable.
        if (m_varName == null)
        {
            if (m_id != null && m_id.length() > 0)
            {
            	// A static sequential counter gives each instance a distinct variable, so several
            	// declarations in one script do not collide.
            	m_varName = CONTROL_VAR_NAME + "_" + g_numberGenerator.generate();
            }
            else
            {
            	throw new TestCaseError("ControlById's id can't be null or empty");
            }
        }
        
        return m_varName;
    }
    
    /**
     * @see IControlVar#getDeclareScript()
     */
    public final String getDeclareScript()
    {
    	StringBuffer sb  = new StringBuffer();
    	// m_id goes into a single-quoted string without escaping, so an id containing a quote
    	// breaks the script. The controlId variable is redeclared by each declaration, so it holds
    	// the latest id.
    	sb.append("var controlId = '" + m_id +"';\n");
    	if (m_frame == null)
    	{
    	    sb.append("var " + getName() + " = document.getElementById(controlId);\n");
    	}
    	else
    	{
        	sb.append("var " + getName() + " = null;\n");
        	sb.append("var frameName = " + "'" + m_frame + "';\n");
        	// getAbsoluteFramePath and walkDownFrameSet are client-side helpers that must already
        	// be present on the page.
        	sb.append("var strFramePath = getAbsoluteFramePath(frameName);\n");
        	sb.append("if (strFramePath == null)\n");
        	sb.append("{\n");
        	sb.append("   wdkTestAutomationJavascriptErrorHandler('fail to retrieve path for frame ' + frameName, window.location, '???');\n");
        	sb.append("}\n");
        	sb.append("else\n");
        	sb.append("{\n");
    	    sb.append("   strFramePath = walkDownFrameSet(strFramePath);\n");
    	    sb.append("   var targetFrame = eval(strFramePath);\n");
    	    sb.append("   if (targetFrame) " + getName() + " = targetFrame.document.getElementById(controlId);\n");
    	    sb.append("   else\n");
    	    sb.append("   {\n");
        	sb.append("       wdkTestAutomationJavascriptErrorHandler('fail to retrieve frame from path ' + strFramePath, window.location, '???');\n");
        	sb.append("   }\n");
    	    sb.append("}\n");
    	}
    	// A missing control is reported through the error handler, but the variable is still
    	// declared as null.
    	sb.append("if (!" + getName() + ") wdkTestAutomationJavascriptErrorHandler('Failed to retrieve control ' + controlId, window.location, '???');\n");

        
    	return sb.toString();
    }
    
    /** HTML frame name where the control will be located. */
    private String m_frame = null;
    /** HTML id of the control this element will represent. */
    private String m_id = null;
    /** variable name to be used for this element. */
    private String m_varName = null;
    /** number generator for var names. */
    private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();
}
