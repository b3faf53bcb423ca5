package com.seldevia.web.test.controlevent;

import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.util.SequentialNumberGenerator;

public class ControlByName implements IControlVar
{
    private static final String CONTROL_VAR_NAME = "controlByName";
    
    /**
     * Constructor sets member variables.
     * @param htmlControlName is the internal HTML name.
     */
    public ControlByName(String htmlControlName)
    {
        this(null, htmlControlName);
    }

    /**
     * Constructor sets member variables.
     * @param srtFrame is the internal HTML frame name.
     * @param strControlName is the internal HTML name.
     */
    public ControlByName(String srtFrame, String strControlName)
    {
        m_htmlControlName = strControlName;
        m_frame = srtFrame;
    }

    /**
     * @see IControlVar#getName()
     * Each returned name is different from each other, so the script won't be conflicted with each other.
     */
    public String getName()
    {
        // Cached like ControlById; an empty or null name throws only on the first call.
        if (m_varName == null)
        {
            if (m_htmlControlName != null && m_htmlControlName.length() > 0)
                m_varName = CONTROL_VAR_NAME + "_" + g_numberGenerator.generate();
            else
                throw new TestCaseError("ControlByName's name can't be null or empty");
        }
            
        return m_varName;
    }
    
    /**
     * @see IControlVar#getDeclareScript()
     */
    public String getDeclareScript()
    {        
        StringBuffer sb  = new StringBuffer();
        // The name is embedded unescaped in a single-quoted string. The htmlName variable is
        // shared and redeclared by each declaration.
        sb.append("var htmlName = " + "'" + m_htmlControlName +"';\n");
        sb.append("var " + getName() + " = null;\n");
        if (m_frame == null)
        {
            sb.append("var attrControls = document.getElementsByName(htmlName);\n");
            // When several elements share the name, only the first one is used.
            sb.append("if (attrControls && attrControls.length >= 1) " + getName() + " = attrControls[0];\n");
        }
        else
        {
            sb.append("var frameName = " + "'" + m_frame + "';\n");
            sb.append("var strFramePath = getAbsoluteFramePath(frameName);\n");
            sb.append("if (strFramePath == null)\n");
            sb.append("{\n");
            sb.append("   wdkTestAutomationJavascriptErrorHandler('fail to retrieve path for frame ' + frameName, window.location, '???');\n");
            sb.append("}\n");
            sb.append("else\n");
            sb.append("{\n");
            sb.append("   strFramePath = walkDownFrameSet(strFramePath);\n");
            sb.append("   var targetFrame = eval(strFramePath);\n");
            sb.append("   if (targetFrame)\n");
            sb.append("   {\n");            
            sb.append("      var attrControls = targetFrame.document.getElementsByName(htmlName);\n");
            sb.append("      if (attrControls && attrControls.length >= 1) " + getName() + " = attrControls[0];\n");
            sb.append("   }\n");
            sb.append("   else\n");
            sb.append("   {\n");
            sb.append("       wdkTestAutomationJavascriptErrorHandler('fail to retrieve frame from path ' + strFramePath, window.location, '???');\n");
            sb.append("   }\n");
            sb.append("}\n");            
        }   
        
        // A lookup that found no control, or a frame that could not be resolved, both end in this
        // one failure report.
        sb.append("if (!" + getName() + ") wdkTestAutomationJavascriptErrorHandler('Failed to retrieve control ' + htmlName, window.location, '???');\n");                    
        return sb.toString();
    }  
    
    /** HTML frame name where the control will be located. */
    private String m_frame = null;
    /** HTML name of the control this element will represent. */
    private String m_htmlControlName = null;
    /** variable name to be used for this element. */
    private String m_varName = null;
    /** number generator for var names. */
    private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();
    
}
