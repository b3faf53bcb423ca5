package com.seldevia.webcomponent.library.attributes;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.control.docbase.IMultiObjectsDocbaseAttributeSetValueHandler;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.properties.MultiObjectsJob;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiObjectsSaveAttrChangesJob
        extends MultiObjectsJob {

  //
  // a list of dirty IDsField(s)' semantic names
  //
  private List<String> m_dirtyAttrs = null;

  //
  // a list of lists of values of the dirty attributes. This list is correlated by index
  // to m_dirtyAttrs.
  //
  private List<List> m_attrValues = null;

  //
  // list of IMultiObjectsDocbaseAttributeSetValueHandlers, if any
  //
  private Map<String,IMultiObjectsDocbaseAttributeSetValueHandler> m_attrSetValueHandlers = null;

  //
  // a list of IDs for step descriptions
  //
  private String[] m_stepDescriptionIDs = {
          "INVOKE_SETVALUE_HANDLER", // 1
          "SET_ATTR_CHANGES", // 2
          "VALIDATE_ATTR_CHANGES", // 3
          "SAVE_ATTR_CHANGES"
  }; // 4

  //
  // class name of the resource bundle for this class
  //
  private static String m_resourceBundleClass = "com.seldevia.webcomponent.library.attributes.MultiObjectsSaveAttrChangesJobNlsProp";

  /**
   * Constructor
   *
   * @param jobName IN - a reference to the job name
   */
  public MultiObjectsSaveAttrChangesJob(String jobName) {
    setName(jobName);
  }

  /**
   * Set the attributes
   *
   * @param dirtyAttrs IN- a reference to a collection of attributes
   */
  public void setAttributes(List<String> dirtyAttrs) {
    m_dirtyAttrs = dirtyAttrs;
  }

  /**
   * Set the attribute values
   *
   * @param attrValues IN- a reference to a collection of attribute values
   */
  public void setAttributeValues(List<List> attrValues) {
    m_attrValues = attrValues;
  }

  /**
   * Set the attribute setValueHandlers. If SetValueHandlers exist, they are invoked and the attributes they
   * handle are not set from the explicitly entered values.
   *
   * @param attrSetValueHandlers IN- a reference to a collection of IMultiObjectsDocbaseAttibuteSetValueHandlers
   */
  public void setAttributeSetValueHandlers(Map<String,IMultiObjectsDocbaseAttributeSetValueHandler> attrSetValueHandlers) {
    m_attrSetValueHandlers = attrSetValueHandlers;
  }

  public boolean execute(IDfSessionManager sessionManager,
                         String docbase) {
    boolean retValue = true;

    IDfSession session = null;

    try {
      session = sessionManager.getSession(docbase);

      // get the persistent objects of the job
      List objectsToSave = getPersistentObjectsList(session);

      //
      // get a reference to the objects
      //
      List objectList = getModifiablePersistentObjects(objectsToSave);

      //
      // abort think if no objects or nothing to do
      if (objectList == null || m_dirtyAttrs == null || m_dirtyAttrs.size() <= 0)
        return retValue;

      //
      // perform job set up
      //
      setupJob();

      //
      // set the new values to all items
      //
      List exceptionSet1 = setAttrChanges(session,
                                          objectList);

      // Validation runs over all objects before any save, so a single invalid object stops the
      // save for every object.
      List exceptionSet2 = validateObjects(objectList);

      List exceptionSet3 = null;
      //
      // if validation raised no exceptions then
      // save the changes,
      // otherwise, rollback all the changes
      //
      if (exceptionSet2 == null || exceptionSet2.size() == 0) {
        exceptionSet3 = saveChangesToObjects(session,
                                             objectList);

        // clear the folder cache
        clearFolderCache(objectList);
      }
      else
        exceptionSet3 = revertChangesOnObjects(objectList);
      //
      // assemble a list of all the exceptions
      //
      List allExceptions = new ArrayList();
      // Every step method returns a list, possibly empty and never null, so addAll cannot fail
      // here.
      allExceptions.addAll(exceptionSet1);
      allExceptions.addAll(exceptionSet2);
      allExceptions.addAll(exceptionSet3);

      //
      // if there are exceptions, add them to the list
      //
      if (allExceptions.size() > 0)
        addExceptions(allExceptions);
    }
    catch (DfException dfe) {
      // Covers session acquisition, the modifiable-object scan and the revert pass. Per-object
      // failures are collected in the lists instead and do not end the job.
      addException(dfe);
    }
    finally {
      if (session != null)
        sessionManager.release(session);
    }
    // Always true; failures are reported only through addException and addExceptions.
    return retValue;
  }

  //
  //
  // <<<<<<<<<<<<<<< | PRIVATE MEMBERS | >>>>>>>>>>>>>>>>>
  //
  //

  /**
   * Returns the message id of the description for the current step.
   *
   * @return the message id of the description for the current step
   */
  protected String getCurrentStepMessageId() {
    // Step numbers start at 1, so step N reads index N-1; each step method calls nextStep() once,
    // keeping the current step within the four IDs.
    return m_stepDescriptionIDs[getCurrentStep() - 1];
  }

  /**
   * Set up the job by notifying the parent the number of steps and their descriptions
   */
  private void setupJob() {
    // The bundle must be set before step descriptions are looked up; the step order here must
    // match the order the step methods run.
    setNlsResourceBundle(new NlsResourceBundle(m_resourceBundleClass));
    for (int i = 0; i < m_stepDescriptionIDs.length; i++) {
      addStep(getNlsResourceBundle().getString(m_stepDescriptionIDs[i],
                                               LocaleService.getLocale()));
    }
  }

  private List<IDfException> setAttrChanges(IDfSession session,
                                            List<IDfPersistentObject> objects) {
    //
    // if handlers exist, fire them for the attributes they handle
    //
    List<IDfException> exceptSet1 = invokeSetValueHandlers(objects);

    //
    // add the new attribute values to the objects and return the collected exceptions
    //
    List<IDfException> exceptSet2 = setAttrChangesToObjects(session,
                                                            objects);
    //
    //
    // finally, assemble a list of all the exceptions
    //
    List<IDfException> thrownEceptions = new ArrayList<IDfException>();
    thrownEceptions.addAll(exceptSet1);
    thrownEceptions.addAll(exceptSet2);

    return thrownEceptions;
  }

  /**
   * Invoke the set value handlers for their attributes on all objects.
   *
   * @param objects - a list of persistent objects
   * @return the exceptions raised by the handlers
   */
  private List<IDfException> invokeSetValueHandlers(List<IDfPersistentObject> objects) {
    List<IDfException> retValue = new ArrayList<IDfException>();

    //
    // if the map is not null and there are objetcs to scan, collect the handler return values
    //
    if (m_attrSetValueHandlers != null && objects != null) {
      // update the progress for this sub-process
      updateJobProgress(getCurrentStep() - 1,
                        getStepCount());

      //
      // loop through the handlers
      //
      Iterator handlerIterator = m_attrSetValueHandlers.entrySet().iterator();

      // A DfException from one handler is recorded and the loop goes on, so the other handlers
      // still run.
      while (handlerIterator.hasNext()) {
        try {
          //
          // get the k-s pair. Get the dirty IDsField semantic name and the corresponding handler
          // for that attribute
          //
          Map.Entry kePair = (Map.Entry) handlerIterator.next();
          String attrName = (String) kePair.getKey();
          IMultiObjectsDocbaseAttributeSetValueHandler handler = (IMultiObjectsDocbaseAttributeSetValueHandler) kePair.getValue();
          //
          // get the explicitly entered values for this attribute
          //
          List explicitValues = (List) m_attrValues.get(m_dirtyAttrs.indexOf(attrName));
          //
          // assemble a temp IMultiObjectsValue. This is the instance's inner class instance.
          //
          MultiObjectsAttributeValue aValue = new MultiObjectsAttributeValue(explicitValues,
                                                                             isAttrRepeating(attrName,
                                                                                             objects));
          //
          // invoke the handler to obtain some state for each object
          //
          handler.setAttributeValue(attrName,
                                    aValue,
                                    objects);
        }
        catch (DfException dfe) {
          retValue.add(dfe);
        }
      }
      // update the progress for this sub-process
      nextStep();
    }
    return retValue;
  }

  /**
   * Set the explicitly entered attribute values on all objects.
   *
   * @param session - a reference to a session
   * @param objects - a list of persistent objects
   * @return the exceptions raised while setting the values
   */
  private List<IDfException> setAttrChangesToObjects(IDfSession session,
                                                     List<IDfPersistentObject> objects) {
    List<IDfException> retValue = new ArrayList<IDfException>();

    //
    // only if there are objects to save, loop through them and set the new values
    //
    if (objects != null) {
      // update the progress for this sub-process
      updateJobProgress(getCurrentStep() - 1,
                        getStepCount());

      for (int i = 0; i < objects.size(); i++) {
        try {
          //
          // set the new attribute values on this object
          //
          setAttrChangesToObject(session,
                                 objects.get(i),
                                 m_dirtyAttrs,
                                 m_attrValues,
                                 m_attrSetValueHandlers);
        }
        catch (DfException dfe) {
          // add exceptions to the map for this object
          retValue.add(dfe);
        }
      }
      // update the progress for this sub-process
      nextStep();
    }
    return retValue;
  }

  /**
   * Modify the attributes of object with new values
   *
   * @param session               - a reference to a session
   * @param currentPersistentObject       - a reference to a persistent object
   * @param dirtyAttrs          - a reference to a List of attribute names
   * @param listOfAttrValues    - a reference to a List of List of attribute values
   * @param attrSetValueHandlers - a reference to a Map of attribute names to handlers whose values need to be computed.
   *                              Attributes present in this map are not set from the explicitly entered values.
   * @throws DfException general exceptions while accessing attribute values
   */
  private void setAttrChangesToObject(IDfSession session,
                                      IDfPersistentObject currentPersistentObject,
                                      List dirtyAttrs,
                                      List listOfAttrValues,
                                      Map attrSetValueHandlers)
          throws DfException {
    if (dirtyAttrs == null || listOfAttrValues == null)
      return;

    String lockOwner = null;

    if (currentPersistentObject instanceof IDfSysObject)
      lockOwner = ((IDfSysObject) currentPersistentObject).getLockOwner();
    //
    // only if objec is unlocked or locked by current user,
    // proceed with execution, otherwise, skip object
    //
    if(lockOwner == null || lockOwner.length() == 0 || lockOwner.equals(session.getLoginUserName()))
    {
      for (int i = 0; i < dirtyAttrs.size(); i++) {
        //
        // get the attribute name and get the corresponding value(s)
        //
        String attrName = (String) dirtyAttrs.get(i);
        List values = (List) listOfAttrValues.get(i);
        //
        // if there is no handler for a particular attribute, set the attributes with the new semantics
        //
        if (attrSetValueHandlers == null || attrSetValueHandlers.get(attrName) == null) {
          //
          // check if the attribute is repeating or single and set the values accordingly
          //
          boolean isRepeating = false;
          isRepeating = currentPersistentObject.isAttrRepeating(attrName);

          if (!isRepeating)
            setSingleAttrValue(values.get(0), currentPersistentObject, attrName);
          else
            setRepeatingAttrValue(values, currentPersistentObject, attrName);

        }
      }
    }
  }

  /**
   * Set the sole value in the value list into persistent object attribute
   *
   * @param value       - the single value.
   * @param pObj        - reference to a persistent object
   * @param attributeID - an attribute IDsField name
   */
  private void setSingleAttrValue(Object value,
                                  IDfPersistentObject pObj,
                                  String attributeID) throws DfException {
    // A value of any type not listed is silently ignored and the attribute is left unchanged.
    if (value instanceof Boolean)
      pObj.setBoolean(attributeID,
                      ((Boolean) value).booleanValue());
    else if (value instanceof Integer)
      pObj.setInt(attributeID,
                  ((Integer) value).intValue());
    else if (value instanceof String)
      pObj.setString(attributeID,
                     (String) value);
    else if (value instanceof IDfId)
      pObj.setId(attributeID,
                 (IDfId) value);
    else if (value instanceof IDfTime)
      pObj.setTime(attributeID,
                   (IDfTime) value);
    else if (value instanceof Double)
      pObj.setDouble(attributeID,
                     ((Double) value).doubleValue());
  }

  /**
   * Set a list of value in the value list into persistent object attribute
   *
   * @param value       - a List of values that make up a new set of values for a given attribute
   * @param pObj        - reference to a persistent object
   * @param attributeID - an attribute IDsField name
   */
  private void setRepeatingAttrValue(List value,
                                     IDfPersistentObject pObj,
                                     String attributeID) throws DfException {
    // remove all the values for the repeating attribute and then add the new collection of values for this attribute.
    pObj.removeAll(attributeID);
    // removeAll runs first, so an empty list clears the repeating attribute. Values of an unlisted
    // type are dropped without error, which shortens the list.
    for (int i = 0; i < value.size(); i++) {
      Object assignedValue = value.get(i);
      if (assignedValue instanceof Boolean)
        pObj.appendBoolean(attributeID,
                           ((Boolean) assignedValue).booleanValue());
      else if (assignedValue instanceof Integer)
        pObj.appendInt(attributeID,
                       ((Integer) assignedValue).intValue());
      else if (assignedValue instanceof String)
        pObj.appendString(attributeID,
                          (String) assignedValue);
      else if (assignedValue instanceof IDfId)
        pObj.appendId(attributeID,
                      (IDfId) assignedValue);
      else if (assignedValue instanceof IDfTime)
        pObj.appendTime(attributeID,
                        (IDfTime) assignedValue);
      else if (assignedValue instanceof Double)
        pObj.appendDouble(attributeID,
                          ((Double) assignedValue).doubleValue());
    }
  }

  /**
   * Save out any changes to objects
   *
   */
  private List<IDfException> saveChangesToObjects(IDfSession session, List<IDfPersistentObject> objects) {
    List<IDfException> retValue = new ArrayList<IDfException>();

    //
    // only if there are objects to save, loop through them and save all their state to the repository
    //
    if (objects != null) {
      // update the progress for this sub-process
      updateJobProgress(getCurrentStep() - 1,
                        getStepCount());

      for (int i = 0; i < objects.size(); i++) {
        try {
          //
          // commit the changes; a failed save reverts the object
          //
          saveChangesToObject(session,
                              objects.get(i));
        }
        catch (DfException dfe) {
          // add exceptions to the map for this object
          retValue.add(dfe);
        }
      }
      // update the progress for this sub-process
      nextStep();
    }
    return retValue;
  }

  /***
   *
   * Save to the repository the state of an object
   *
   * @param session           - a reference to the interface of a session
   * @param persistentObject               - a reference to the interface of a persistent object
   * @throws DfException exceptions raised by either a change to an attribute or error in committing changes
   */
  private void saveChangesToObject(IDfSession session,
                                   IDfPersistentObject persistentObject) throws DfException {
    String lockOwner = null;

    if (persistentObject instanceof IDfSysObject)
      lockOwner = ((IDfSysObject) persistentObject).getLockOwner();
    //
    // only if objec is unlocked or locked by current user,
    // proceed with execution, otherwise, skip object
    //
    if(lockOwner == null || lockOwner.length() == 0 || lockOwner.equals(session.getLoginUserName()))
    {
      try {
        // saveLock is used for sysobjects so the lock is kept after saving, rather than being
        // released as it could be with save.
        if (persistentObject instanceof IDfSysObject)
          ((IDfSysObject) persistentObject).saveLock();
        else
          persistentObject.save();
      }
      catch (DfException dfe) {
        // Reverting before rethrowing discards the unsaved edits, so the object in memory matches
        // the repository again.
        persistentObject.revert();
        throw dfe;
      }
    }
  }

  /**
   * Validate all attributes of the objects.
   *
   * @param objects - a list of persistent objects
   * @return the exceptions raised by the validation
   */
  private List<IDfException> validateObjects(List<IDfPersistentObject> objects) {
    List<IDfException> retValue = new ArrayList<IDfException>();

    if (objects != null) {
      // update the progress for this sub-process
      updateJobProgress(getCurrentStep() - 1,
                        getStepCount());
      for (int i = 0; i < objects.size(); i++) {
        try {
          // validateAll with false raises its exception as a DfException instead of returning a
          // result, so each invalid object adds one entry.
          objects.get(i).getValidator().validateAll(null,
                                                    false);
        }
        catch (DfException dfe) {
          retValue.add(dfe);
        }
      }
    }
    // update the progress for this sub-process
    nextStep();

    return retValue;
  }

  /**
   * Revert all state in the events that data could not be properly validated when first time
   * edit was requested.
   *
   * @throws DfException general DFC server error
   */
  private List<IDfException> revertChangesOnObjects(List<IDfPersistentObject> objects)
          throws DfException {
    List<IDfException> retValue = new ArrayList<IDfException>();

    if (objects != null) {
      for (int i = 0; i < objects.size(); i++) {
        try {
          // A failed revert is recorded and the loop goes on, so the remaining objects are still
          // reverted.
          objects.get(i).revert();
        }
        catch (DfException dfe) {
          retValue.add(dfe);
        }
      }
    }
    return retValue;
  }

  /**
   * Tell whether the attribute is repeating on the first of the objects.
   *
   * @param attrName      - an IDsField's semantic name
   * @param objects - a list of persistent objects
   * @return a boolean argument indicating whether the attribute is repeating or not
   */
  private boolean isAttrRepeating(String attrName,
                                  List<IDfPersistentObject> objects) {
    boolean retValue = false;
    try {
      if (objects != null && objects.size() > 0)
        retValue = ((IDfPersistentObject) objects.get(0)).isAttrRepeating(attrName);
      else
        retValue = false;
    }
    catch (DfException dfe) { /* not likely to happen */ }
    return retValue;
  }

  /**
   * Clear the folder cache if needed.
   *
   * @param objects - a list of persistent objects
   */
  private void clearFolderCache(List<IDfPersistentObject> objects) {
    boolean bCache = false;
    if (objects != null) {
      for (int i = 0; i < objects.size() && !bCache; i++) {
        try {
          // Checked before the attribute test; the loop stops once the cache is cleared, so it is
          // cleared at most once per job.
          if (FolderUtil.isFolderType(((IDfPersistentObject) objects.get(i)).getObjectId().toString())) {
            // Only a change to a folder's name or owner changes what the folder hierarchy cache
            // holds.
            if (m_dirtyAttrs != null && (m_dirtyAttrs.contains("object_name") || m_dirtyAttrs.contains("owner_name"))) {
              // clear the folder hierarchy cache
              FolderUtil.clearFolderCache();
              bCache = true;
            }
          }
        }
        catch (DfException dfe) {
        }
      }
    }
  }

  /**
   * Get the list of persistentObjects that can be modified from a list of objects. Objects modifiable are the ones the
   * user has write permissions on
   *
   * @param objectList - a reference to a list of persistent objects
   * @return a reference to a List of modifiable objects
   */
  private List<IDfPersistentObject> getModifiablePersistentObjects(List<IDfPersistentObject> objectList) throws DfException {
    List<IDfPersistentObject> retSet = new ArrayList<IDfPersistentObject>();
    // A null objectList throws NullPointerException here, before execute's null check.
    for (int i = 0; i < objectList.size(); i++) {
      IDfPersistentObject aPersistentObject = (IDfPersistentObject) objectList.get(i);
      if (canSave(aPersistentObject))
        retSet.add(aPersistentObject);
      else
        addReadOnlyObjectId(aPersistentObject.getObjectId());
    }
    return retSet;
  }

  /**
   * Tell whether the object can be saved.
   */
  private boolean canSave(IDfPersistentObject pObject) throws DfException {
    boolean retValue = false;
    // only sysobjects with a permit of at least 6 can be saved
    if (pObject instanceof IDfSysObject && ((IDfSysObject) pObject).getPermit() >= 6)
      retValue = true;
    return retValue;
  }

  /**
   * An implementation of <CODE>IMultiObjectsValue</CODE> to be used with IMultiObjectsDocbaseAttributeSetValueHandler
   * implementers classes.
   */
  private class MultiObjectsAttributeValue
          implements IMultiObjectsDocbaseAttributeSetValueHandler.IMultiObjectsValue {

    // single valued, basic types
    private Boolean m_boolean = null;
    private String m_string = null;
    private Integer m_integer = null;
    private Double m_double = null;
    private Date m_date = null;

    // arrays of basic types
    private Boolean[] m_booleanArray = null;
    private String[] m_stringArray = null;
    private Date[] m_dateArray = null;

    // type of data type passed in
    private int m_dataType = 1;

    /**
     * Constructor
     *
     * @param listOfValues  - a reference to a list of values
     * @param isRepeating   - a boolean argument indicating that the attribute is repeating
     *                      and consequently is to be represented by array values
     */
    public MultiObjectsAttributeValue(List listOfValues, boolean isRepeating) {
      if (isRepeating)
        constructArrayValue(listOfValues);
      else
        constructSingleValue(listOfValues);
    }

    public Boolean[] getBooleanArray() {
      return m_booleanArray;
    }

    public String[] getStringArray() {
      return m_stringArray;
    }

    public Date[] getDateArray() {
      return m_dateArray;
    }

    public Boolean getBoolean() {
      return m_boolean;
    }

    public String getString() {
      return m_string;
    }

    public Integer getInteger() {
      return m_integer;
    }

    public Double getDouble() {
      return m_double;
    }

    public Date getDate() {
      return m_date;
    }

    public int getType() {
      return m_dataType;
    }

    /**
     * Construct the single value of a basic type from the first value of the list.
     */
    private void constructSingleValue(List listOfValues) {
      // Only the first value is used; an empty list throws IndexOutOfBoundsException. Types not
      // listed here leave every field null and the type code at its default of 1 (string).
      Object value = listOfValues.get(0);
      if (value instanceof Boolean) {
        m_boolean = (Boolean) value;
        m_dataType = 0;
      }
      else if (value instanceof Double) {
        m_double = (Double) value;
        m_dataType = 3;
      }
      else if (value instanceof Integer) {
        m_integer = (Integer) value;
        m_dataType = 2;
      }
      else if (value instanceof String) {
        m_string = (String) value;
        m_dataType = 1;
      }
      else if (value instanceof IDfTime) {
        // IDfTime values are handed to handlers as java.util.Date.
        m_date = ((IDfTime) value).getDate();
        m_dataType = 4;
      }
    }

    /**
     * Construct arrays of attribute values.
     */
    private void constructArrayValue(List listOfValues) {
      //
      // get the attribute type
      //
      Object attrType = listOfValues.isEmpty() ? null : listOfValues.get(0);
      // The element type is taken from the first value only, so every value is cast to that type;
      // a mixed list throws ClassCastException. Empty, Integer and Double lists fall through,
      // leaving all arrays null and the type code at its default.
      if (attrType instanceof Boolean) {
        m_booleanArray = new Boolean[listOfValues.size()];
        for (int i = 0; i < listOfValues.size(); i++)
          m_booleanArray[i] = (Boolean) listOfValues.get(i);
        m_dataType = 5;
      }
      else if (attrType instanceof String) {
        m_stringArray = new String[listOfValues.size()];
        for (int i = 0; i < listOfValues.size(); i++)
          m_stringArray[i] = (String) listOfValues.get(i);
        m_dataType = 6;
      }
      else if (attrType instanceof IDfTime) {
        m_dateArray = new Date[listOfValues.size()];
        for (int i = 0; i < listOfValues.size(); i++)
          m_dateArray[i] = ((IDfTime) listOfValues.get(i)).getDate();
        m_dataType = 7;
      }
    }
  }
}
