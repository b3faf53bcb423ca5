/*
 * Records how repository objects change across an action and turns those changes into teststep
 * validation content. onPreAction saves the action's object-ID arguments in the shared
 * ValidationProducerHelper and snapshots each object's state. onComplete snapshots the same
 * objects again and then clears the helper's ID list. produceValidationConfiguration later
 * compares each pair of snapshots and writes a noteq check for every attribute whose value
 * differs. The calls must run in that order, since each one reads state left by the one before.
 */
package com.seldevia.web.test.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.validation.ValidationProducerHelper.AttributeConfig;
import com.seldevia.web.test.validation.ValidationProducerHelper.ObjectConfig;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Produces validation configuration for a teststep element.
 */
public class DefaultValidationProducer
    implements ITestStepActionValidationProducer
{
  /**
   * Keeps only the first snapshot taken for each object ID, because later pre-action calls skip
   * IDs already present. It therefore reflects the state before the earliest recorded action on
   * that object.
   */
  private Map m_objectIdToInitialStateMap = new Hashtable();
  /**
   * Holds the latest snapshot for each ID, since every onComplete overwrites the entry. Its key
   * set decides which objects produceValidationConfiguration examines.
   */
  private Map m_objectIdToEndStateMap = new Hashtable();
  private ValidationProducerHelper m_producerHelper = null;

  public DefaultValidationProducer()
  {
    m_producerHelper = new ValidationProducerHelper();
  }

  // ---------------------------------------------------------------------------
  // BEGIN: IActionListener interface methods.
  // ---------------------------------------------------------------------------

  public void onPreAction(String actionId, ArgumentList args, Context context, Form form)
  {
    // This must run before the loop, because it adds this action's object-ID arguments to the
    // helper list that the loop iterates.
    m_producerHelper.saveArgumentInformation(args);

    // Store initial state for objects related to the action.
    Iterator iter = m_producerHelper.getObjectIdsToRecord();
    while( iter.hasNext() )
    {
      String objId = (String)iter.next();

      // An existing entry is left in place, so a second action on the same object does not move
      // its baseline forward.
      if( !m_objectIdToInitialStateMap.containsKey(objId) )
      {
        ObjectState state = new ObjectState(objId);
        m_objectIdToInitialStateMap.put(objId, state);
      }
    }

  }

  public void onPostAction(String actionId, ArgumentList args, Context context, Form form)
  {
    // Do nothing.
  }

  // ---------------------------------------------------------------------------
  // END: IActionListener interface methods.
  // ---------------------------------------------------------------------------

  // ---------------------------------------------------------------------------
  // BEGIN: IActionCompleteListener interface methods.
  // ---------------------------------------------------------------------------

  public void onComplete(String actionId, boolean asynch, Map extraInfo)
  {
    // Store end state for objects related to the action.
    Iterator iter = m_producerHelper.getObjectIdsToRecord();
    // This reads the list that onPreAction filled. The list is cleared after the loop, so the next
    // action starts with no carried-over IDs.
    while( iter.hasNext() )
    {
      String objId = (String)iter.next();
      ObjectState state = new ObjectState(objId);
      m_objectIdToEndStateMap.put(objId, state);
    }

    m_producerHelper.clearObjectIdsToRecord();
  }

  // ---------------------------------------------------------------------------
  // END: IActionCompleteListener interface methods.
  // ---------------------------------------------------------------------------

  // ---------------------------------------------------------------------------
  // BEGIN: ITestStepActionValidationProducer interface methods.
  // ---------------------------------------------------------------------------

  public void setStepName(String stepName)
  {
    m_producerHelper.setStepName(stepName);
  }

  public void produceValidationConfiguration(PrintWriter pw)
  {
    Iterator iter = m_objectIdToEndStateMap.keySet().iterator();
    String objId = null;
    String initialValueElement = ValidationProducerHelper.INITIAL_VALUE_ELEMENT;
    String endValueElement = ValidationProducerHelper.END_VALUE_ELEMENT;
    // All generated checks share this operator. A title that was "A" before the action and "B"
    // after it becomes firstoperand <initialvalue/>, operator noteq, secondoperand <endvalue/>, so
    // a replay asserts that the action changes the value again.
    IObjectAttributeOperator operator = new ObjectAttributeNotEqualOperator();
    ObjectConfig objConfig = null;
    ArrayList objConfigsList = new ArrayList();

    List ignorableAttrs = TestStepRecorder.getIgnorableAttributes();

    String objIdVarName;
    ObjectState initialObjState = null;
    ObjectState endObjState = null;
    String initialVal = null;
    String endVal = null;
    while( iter.hasNext() )
    {
      objId = (String)iter.next();
      // This resolves to a recorded variable name when one exists. If it returns null, the raw ID
      // is written instead.
      objIdVarName = m_producerHelper.getVariableName(objId);

      initialObjState = (ObjectState)m_objectIdToInitialStateMap.get(objId);
      endObjState = (ObjectState)m_objectIdToEndStateMap.get(objId);

      Iterator iter2 = initialObjState.getAttrs().iterator();
      String attrName = null;
      AttributeConfig attrConfig = null;
      ArrayList attrConfigsList = new ArrayList();

      while( iter2.hasNext() )
      {
        attrName = (String)iter2.next();
        // Attributes that TestStepRecorder lists as ignorable are never turned into checks, even
        // when their values differ.
        if( !ignorableAttrs.contains(attrName) )
        {
          initialVal = initialObjState.getValue(attrName);
          endVal = endObjState.getValue(attrName);

          // Only attributes whose values differ between the two snapshots produce a check.
          // Unchanged values produce nothing.
          if( !initialVal.equals(endVal) )
          {
            // The value was modified by the action.
            attrConfig = new AttributeConfig(attrName, initialValueElement, operator, endValueElement);
            attrConfigsList.add(attrConfig);
          }
        }
      }

      // An object with no changed attributes gets no object element at all.
      if( attrConfigsList.size() > 0 )
      {
        AttributeConfig[] attrConfigs = (AttributeConfig[])attrConfigsList.toArray(new AttributeConfig[0]);
        objConfig = new ObjectConfig(objId, objIdVarName, attrConfigs);
        objConfigsList.add(objConfig);
      }
    }

    // When no object changed, nothing is written to pw.
    if( objConfigsList.size() > 0 )
    {
      ObjectConfig[] objConfigs = (ObjectConfig[])objConfigsList.toArray(new ObjectConfig[0]);
      ValidationProducerHelper.produceTestStepElement(pw, objConfigs, m_producerHelper.getStepName());
    }
  }

  // ---------------------------------------------------------------------------
  // END: ITestStepActionValidationProducer interface methods.
  // ---------------------------------------------------------------------------
}
