/*
 * Checks repository objects against a teststep's validation configuration during playback. The
 * constructor finds the current step's validationdata element. saveInitialState then snapshots
 * every object listed there, once, and tracks which of those objects the current action's
 * object-ID arguments touch. validate takes fresh end snapshots of the tracked objects and applies
 * each attribute's operator to operands drawn from variables, placeholder elements or literal
 * text. A failed check throws TestCaseFailure, and an unknown operator name throws TestCaseError.
 */
package com.seldevia.web.test.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.VariableFunction;
import com.seldevia.web.test.recorder.VariableManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used by classes implementing the ITestStepActionValidator interface to validate
 * the state of Repository objects affected by an action.
 */
public class ValidatorHelper
{
  // Add any new operators to the static array below.
  private static IObjectAttributeOperator s_operators[] = new IObjectAttributeOperator[]{new ObjectAttributeEqualOperator(),
                                                                                        new ObjectAttributeNotEqualOperator()};
  /**
   * This stays null when the driver was not in service at construction. The public methods guard
   * on inService.
   */
  private TestCase m_testCase = null;
  private IConfigElement m_validationConfigurationElement = null;
  private List m_objectIdsToValidate = new ArrayList();
  /**
   * Limits the configuration read and object snapshots in saveInitialState to the first call.
   * Later calls only add tracked IDs.
   */
  private boolean m_gotInitialState = false;

  private Map m_initialObjectState = new Hashtable();
  private Map m_objectIdToConfigElement = new Hashtable();
  private Map m_initialObjectIdToEndObjectId = new Hashtable();

  public ValidatorHelper()
  {
    // The test case and step element are captured only here. A helper built outside playback never
    // reads configuration.
    if( TestCaseDriver.inService() )
    {
      m_testCase = TestCaseDriver.getInstance().getCurrentTestCase();
      m_validationConfigurationElement = getCurrentTestStepConfigElement();
    }
  }

  /**
   * Stores the initial state of repository objects related to an action, based on the configuration
   * specified in the validationdata.teststep element of the testcase configuration.  The initial state is
   * only retrieved once.
   */
  public void saveInitialState(String actionId, ArgumentList args, Context context, Form form)
  {
    if( TestCaseDriver.inService() )
    {
      if( !m_gotInitialState )
      {
        Iterator objectsToValidate = getObjectIdsToValidate(m_validationConfigurationElement).iterator();

        while( objectsToValidate.hasNext() )
        {
          String referencedObjectId = (String)objectsToValidate.next();
          // Configured IDs may be variable function references, so they are resolved before the
          // snapshot. Both maps are keyed by the resolved ID, and the config element is still
          // looked up by the reference as written.
          String objId = getObjectId(referencedObjectId);
          ObjectState state = new ObjectState(objId);

          m_initialObjectState.put(objId, state);

          IConfigElement objConfigElem = getObjectConfigElement(m_validationConfigurationElement, referencedObjectId);
          m_objectIdToConfigElement.put(objId, objConfigElem);
        }

        m_gotInitialState = true;
      }

      // Track the objects related to the action.
      Iterator iter = args.nameIterator();
      while( iter.hasNext() )
      {
        String argName = (String)iter.next();

        if( VariableManager.isObjectIdVariable(argName) )
        {
          String objId = args.get(argName);

          // Only track the object if it is one we are configured to validate.
          if( m_initialObjectState.containsKey(objId) )
          {
            m_objectIdsToValidate.add(objId);
          }
        }
      }
    }
  }

  public void setEndObjectIdForValidation(String initialObjectId, String endObjectId)
  {
    m_initialObjectIdToEndObjectId.put(initialObjectId, endObjectId);
  }

  public void validate()
  {
    Iterator iter = m_objectIdsToValidate.iterator();
    while( iter.hasNext() )
    {
      String initialObjId = (String)iter.next();
      // A mapping set by setEndObjectIdForValidation lets the end state come from a different
      // object, for example a new version of the original object. Without a mapping, the same ID
      // is read again.
      String endObjId = (String)m_initialObjectIdToEndObjectId.get(initialObjId);
      if( endObjId == null )
      {
        endObjId = initialObjId;
      }

      ObjectState endState = new ObjectState(endObjId);

      ObjectState initialState = (ObjectState)m_initialObjectState.get(initialObjId);
      IConfigElement validationConfigElem = (IConfigElement)m_objectIdToConfigElement.get(initialObjId);

      // Checks run in list order. The first failing attribute throws, which stops any remaining
      // checks.
      validate(validationConfigElem, initialState, endState, m_testCase);
    }

    // Need to clear the list of object IDs to validate.
    m_objectIdsToValidate.clear();
  }

  private static void validate(IConfigElement validationConfigElement, ObjectState initialState,
      ObjectState endState, TestCase testCase)
  {
    String objId = validationConfigElement.getAttributeValue("id");

    Iterator attrConfigsIter = validationConfigElement.getChildElements("attribute");
    IConfigElement attrConfig = null;
    String operatorName, attrName, firstOperandVal, secondOperandVal;
    IConfigElement firstOperandConfig;
    IConfigElement secondOperandConfig;

    while( attrConfigsIter.hasNext() )
    {
      attrConfig = (IConfigElement)attrConfigsIter.next();

      attrName = attrConfig.getAttributeValue("name");

      operatorName = attrConfig.getChildValue("operator");

      firstOperandConfig = attrConfig.getChildElement("firstoperand");
      secondOperandConfig = attrConfig.getChildElement("secondoperand");

      // Each operand is resolved on its own, so one side can be a variable and the other the end
      // value.
      firstOperandVal = getComparisonValue(firstOperandConfig, attrName, initialState, endState, testCase);
      secondOperandVal = getComparisonValue(secondOperandConfig, attrName, initialState, endState, testCase);

      boolean found = false;
      // The operator name must exactly match "eq" or "noteq" from the registered operators. The
      // first match handles the check.
      for( int i = 0; i < s_operators.length; i++ )
      {
        IObjectAttributeOperator operator = s_operators[i];
        if( operatorName.equals(operator.getName()) )
        {
          found = true;
          operator.validate(objId, attrName, firstOperandVal, secondOperandVal);
          break;
        }
      }

      if( !found )
      {
        String msg = "Invalid operatorName specified in test case object state validation:  " + attrConfig.toString();
        throw new TestCaseError(msg);
      }
    }
  }

  private static IConfigElement getCurrentTestStepConfigElement()
  {
    // Get the teststep node from the validationdata.
    TestCaseDriver driver = TestCaseDriver.getInstance();
    IConfigElement configElement = driver.getCurrentTestCase().getConfigElement();
    String stepName = driver.getCurrentTestStepName();

    // For a step named step1, this builds validationdata.teststep[name=step1]. The step name is
    // inserted without quoting.
    StringBuffer xpath = new StringBuffer("validationdata.teststep[name=");
    xpath.append(stepName);
    xpath.append("]");

    return configElement.getDescendantElement(xpath.toString());
  }

  private static List getObjectIdsToValidate(IConfigElement testStepConfigElement)
  {
    List objectIds = new ArrayList();

    if( testStepConfigElement != null )
    {
      Iterator objectConfigs = testStepConfigElement.getChildElements("object");
      IConfigElement objectConfig = null;
      while( objectConfigs.hasNext() )
      {
        objectConfig = (IConfigElement)objectConfigs.next();

        objectIds.add(objectConfig.getAttributeValue("id"));
      }
    }

    return objectIds;
  }

  private static IConfigElement getObjectConfigElement(IConfigElement testStepConfigElement, String objectId)
  {
    StringBuffer xpath = new StringBuffer("object[id=");
    xpath.append(objectId);
    xpath.append("]");

    return testStepConfigElement.getDescendantElement(xpath.toString());
  }

  private static String getComparisonValue(IConfigElement configValElement, String attrName,
      ObjectState initialObjState, ObjectState endObjState, TestCase testCase)
  {
    String val = null;
    // Precedence is a variable child, then an endvalue child, then an initialvalue child, and
    // otherwise the element's own text as a literal value.
    IConfigElement varConfig = configValElement.getChildElement("variable");
    if( varConfig != null )
    {
      val = testCase.getVariable(varConfig.getValue());
    }
    else if( configValElement.getChildElement("endvalue") != null )
    {
      val = endObjState.getValue(attrName);
    }
    else if( configValElement.getChildElement("initialvalue") != null )
    {
      val = initialObjState.getValue(attrName);
    }
    else
    {
      val = configValElement.getValue();
    }

    return val;
  }

  private String getObjectId(String objIdOrFunctionRef)
  {
    // Function references are resolved against the current test case's variables. Any other string
    // is used as a literal object ID.
    if( VariableFunction.isFunction(objIdOrFunctionRef) )
    {
      return VariableFunction.getVariableValue(objIdOrFunctionRef, m_testCase);
    }
    else
    {
      return objIdOrFunctionRef;
    }
  }
}
