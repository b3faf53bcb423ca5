/*
 * Builds teststep validation content shared by the validation producers. saveArgumentInformation
 * collects the object IDs passed as object-ID arguments during an action, and getVariableName maps
 * each ID back to a recorded variable name. The produceTestStepElement methods then turn
 * per-object ObjectConfig and AttributeConfig data into nested object and attribute elements.
 * Operand text is XML-escaped, except for the two placeholder elements, which are written verbatim
 * so that validation can later substitute the initial or end attribute value.
 */
package com.seldevia.web.test.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.test.VariableFunction;
import com.seldevia.web.test.recorder.IndentedPrintWriter;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.util.StringUtil;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used by classes implementing the ITestStepActionValidationProducer interface which
 * create the validation configuration content of a teststep element.  The primary purpose of
 * this class is to factor out implementation that needs to be common to those classes.
 */
public class ValidationProducerHelper
    implements Serializable
{
  /**
   * This placeholder and END_VALUE_ELEMENT are written unescaped as operands. At validation time
   * they stand for the attribute value taken before or after the action.
   */
  public static final String INITIAL_VALUE_ELEMENT = "<initialvalue/>";
  public static final String END_VALUE_ELEMENT = "<endvalue/>";

  /**
   * Keeps the order of first appearance with no duplicates. The producers clear it through
   * clearObjectIdsToRecord once an action completes.
   */
  private List<String> m_objectIdsToRecord = new ArrayList<>();
  /**
   * Records the first argument name seen for each ID, which getVariableName tries first.
   */
  private Map<String, String> m_objectIdToArgumentName = new Hashtable<>();
  private String m_stepName = null;

  public ValidationProducerHelper()
  {
  }

  public void setStepName(String stepName)
  {
    m_stepName = stepName;
  }

  public String getStepName()
  {
    return m_stepName;
  }

  /**
   * Stores the information necessary for the objects associated with Arguments that represent
   * objectIds.
   */
  public void saveArgumentInformation(ArgumentList args)
  {
    Iterator iter = args.nameIterator();
    String argName = null;
    String objId = null;
    while( iter.hasNext() )
    {
      argName = (String)iter.next();

      // Only arguments that VariableManager classifies as object-ID variables are recorded. Every
      // other argument is ignored.
      if( VariableManager.isObjectIdVariable(argName) )
      {
        objId = args.get(argName);

        // If the same ID arrives under two argument names, only the first one is kept, both in the
        // list and in the name map.
        if( !m_objectIdsToRecord.contains(objId) )
        {
          m_objectIdsToRecord.add(objId);
          m_objectIdToArgumentName.put(objId, argName);
        }
      }
    }
  }

  public Iterator getObjectIdsToRecord()
  {
    return m_objectIdsToRecord.iterator();
  }

  public void clearObjectIdsToRecord()
  {
    m_objectIdsToRecord.clear();
  }

  public String getVariableName(String objectId)
  {
    String variableName = null;
    String argumentName = m_objectIdToArgumentName.get(objectId);

    VariableManager varManager = TestStepRecorder.getInstance().getVariableManager();

    // The argument that carried the ID is tried first. The variable manager turns that argument
    // and ID into a variable name, or returns null if none matches.
    if( (argumentName != null) && (argumentName.length() > 0) )
    {
      // The argument name is available, so look up the variable name from the variable manager.
      variableName = varManager.getVariableNameFromRepresentation(argumentName, objectId);
    }

    // As a fallback, each known object-ID argument name is tried in turn until one yields a name.
    // If none does, null is returned and the raw ID is written.
    if( variableName == null )
    {
      // Use any available objectID variable name.
      Iterator keyNamesIter = VariableManager.getObjectIdVariableNames().iterator();
      while( keyNamesIter.hasNext() && (variableName == null) )
      {
        argumentName = (String)keyNamesIter.next();
        variableName = varManager.getVariableNameFromRepresentation(argumentName, objectId);
      }
    }

    return variableName;
  }

  /**
   * Produces validation configuration content for the objects whose object ID arguments
   * were passed into the onPreAction method during this action.  The attribute, operator, firstOperand, and
   * secondOperand values are passed directly in to construct the validation configuration.
   */
  public void produceTestStepElement(PrintWriter pw, String attribute, String firstOperand,
      IObjectAttributeOperator operator, String secondOperand)
  {
    ArrayList<ObjectConfig> objConfigsList = new ArrayList<>();
    // Every recorded ID receives the same single attribute check. If the list is empty, nothing is
    // written.
    Iterator<String> iter = getObjectIdsToRecord();
    while( iter.hasNext() )
    {
      String objId = iter.next();
      String objIdVarName = getVariableName(objId);

      AttributeConfig attrConfig = new AttributeConfig(attribute, firstOperand, operator, secondOperand);

      AttributeConfig[] attrConfigs = new AttributeConfig[1];
      attrConfigs[0] = attrConfig;

      ObjectConfig objConfig = new ObjectConfig(objId, objIdVarName, attrConfigs);
      objConfigsList.add(objConfig);
    }

    if( objConfigsList.size() > 0 )
    {
      ObjectConfig[] objConfigs = objConfigsList.toArray(new ObjectConfig[0]);
      produceTestStepElement(pw, objConfigs, m_stepName);
    }
  }

  /**
   * Produces validation configuration content for the given objects.  The validation configuration information
   * for each object being validated is passed in via the objConfigs parameter.
   */
  public static void produceTestStepElement(PrintWriter pw, ObjectConfig[] objConfigs, String stepName)
  {
    // A null or empty array writes nothing, so pw can be passed without checking first.
    if( (objConfigs != null) && (objConfigs.length != 0) )
    {
      ObjectConfig objConfig = null;
      String objId = null, objIdVarName = null;
      AttributeConfig attrConfig = null;

      IndentedPrintWriter iw = new IndentedPrintWriter(pw);

      for( int i = 0; i < objConfigs.length; i++ )
      {
        objConfig = objConfigs[i];
        objId = objConfig.getObjectId();
        objIdVarName = objConfig.getObjectIdVariableName();

        produceObjectElementStartBlock(iw, objIdVarName, objId);
        // The indent is raised only around the attribute elements, so they nest inside their
        // object element.
        iw.incrementTab();

        AttributeConfig[] attrConfigs = objConfig.getAttributeConfigs();
        if( attrConfigs != null )
        {
          for( int j = 0; j < attrConfigs.length; j++ )
          {
            attrConfig = attrConfigs[j];

            produceAttributeElementBlock(iw, attrConfig.getAttribute(), attrConfig.getFirstOperand(),
                attrConfig.getOperator(), attrConfig.getSecondOperand());
          }
        }

        iw.decrementTab();

        produceObjectElementEndBlock(iw);
      }
    }
  }

  private static void produceObjectElementStartBlock(PrintWriter pw, String objIdVarName, String objId)
  {
    // A known variable name is written as a variable function reference, so the replayed step
    // resolves the object at run time instead of using a fixed ID.
    if( objIdVarName != null )
    {
      // Put the objectId in as a variable.
      String objIdVarFunction = VariableFunction.getFunctionDeclaration(objIdVarName);
      pw.print("<object id=\"");
      pw.print(objIdVarFunction);
      pw.println("\">");
    }
    else
    {
      // Just put the objectId in directly.
      pw.print("<object id=\"");
      pw.print(objId);
      pw.println("\">");
    }
  }

  private static void produceObjectElementEndBlock(PrintWriter pw)
  {
    pw.println("</object>");
  }

  private static void produceAttributeElementBlock(PrintWriter pw, String attrName, String firstOperand,
      IObjectAttributeOperator operator, String secondOperand)
  {
    // A new IndentedPrintWriter is wrapped around the caller's writer, so the attribute's own
    // inner tags are indented one more level.
    IndentedPrintWriter iw = new IndentedPrintWriter(pw);
    iw.print("<attribute name=\"");
    iw.print(attrName);
    iw.println("\">");

    iw.incrementTab();

    iw.print("<firstoperand>");
    iw.print(encodeOperand(firstOperand));
    iw.println("</firstoperand>");

    iw.print("<operator>");
    iw.print(operator.getName());
    iw.println("</operator>");

    iw.print("<secondoperand>");
    iw.print(encodeOperand(secondOperand));
    iw.println("</secondoperand>");

    iw.decrementTab();

    iw.println("</attribute>");
  }

  private static String encodeForXML(String s)
  {
    // Ampersands are replaced first. If this step ran later, it would turn the "&" in entities
    // added by later steps into "&amp;" again. For example, a<b & "c" becomes a&lt;b &amp;
    // &quot;c&quot;.
    String encoded = StringUtil.replace(s, "&", "&amp;");
    encoded = StringUtil.replace(encoded, "'", "&apos;");
    encoded = StringUtil.replace(encoded, "\"", "&quot;");
    encoded = StringUtil.replace(encoded, "<", "&lt;");
    encoded = StringUtil.replace(encoded, ">", "&gt;");

    return encoded;
  }

  private static String encodeOperand(String operand)
  {
    String encoded;
    // Only exact placeholder strings stay unescaped. Escaping them would turn them into literal
    // text, and they would no longer be recognised as elements when read back.
    if (END_VALUE_ELEMENT.equals(operand) || INITIAL_VALUE_ELEMENT.equals(operand))
    {
      encoded = operand;  // Don't escape it into xml form (it needs to stay as is)
    }
    else
    {
      encoded = encodeForXML(operand);
    }
    return  encoded;
  }

  public static class ObjectConfig
  {
    private String m_objectId = null;
    private String m_objectIdVarName = null;
    private AttributeConfig[] m_attrConfigs = null;

    public ObjectConfig(String objectId, String objectIdVarName, AttributeConfig[] attrConfigs)
    {
      m_objectId = objectId;
      m_objectIdVarName = objectIdVarName;
      // The array is cloned here and again in the getter, so changes made by callers to their
      // arrays do not change this config.
      m_attrConfigs = (AttributeConfig[])attrConfigs.clone();
    }

    public String getObjectId()
    {
      return m_objectId;
    }

    public String getObjectIdVariableName()
    {
      return m_objectIdVarName;
    }

    public AttributeConfig[] getAttributeConfigs()
    {
      return (AttributeConfig[])m_attrConfigs.clone();
    }
  }

  public static class AttributeConfig
  {
    private String m_attribute;
    private String m_firstOperand;
    private IObjectAttributeOperator m_operator;
    private String m_secondOperand;

    public AttributeConfig(String attribute, String firstOperand, IObjectAttributeOperator operator,
        String secondOperand)
    {
      m_attribute = attribute;
      m_firstOperand = firstOperand;
      m_operator = operator;
      m_secondOperand = secondOperand;
    }

    public String getAttribute()
    {
      return m_attribute;
    }

    public String getFirstOperand()
    {
      return m_firstOperand;
    }

    public IObjectAttributeOperator getOperator()
    {
      return m_operator;
    }

    public String getSecondOperand()
    {
      return m_secondOperand;
    }
  }
}
