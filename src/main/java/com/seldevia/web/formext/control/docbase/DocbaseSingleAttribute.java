/*
 * Drives a dialog that edits one value of a repository attribute for the form control that
 * launched it. On init it reads the launching control's id from the "control" argument. It then
 * uses that id to pull the current value, the launching control's element name and a
 * value-assistance list from session-scoped page attributes, fills the label and list, and hides
 * the panels that don't fit the attribute's data type. OK turns either the chosen list entry or
 * the type-specific entry into a string returned under UPDATE_ATTR_VALUE_RETURN, while OK and
 * Cancel both remove the three session attributes. The data type, label and launching control are
 * each looked up once and then cached in fields.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.jsp.PageContext;

public class DocbaseSingleAttribute extends Component
{
  /** Layed out radio choosing a value from the value assistance list */
  public static final String VA_RADIO = "varadio";

  /** Layed out drop-down list of value assistance values */
  public static final String VA = "va";

  /** Layed out boolean attribute entry */
  public static final String BOOLEAN_ADD_ENTRY = "booleanAddEntry";

  /** Layed out date attribute entry */
  public static final String DATETIME_ADD_ENTRY = "dateTimeAddEntry";

  /** Layed out string attribute entry */
  public static final String ADD_ENTRY = "addEntry";

  /** Layed out label showing the attribute label */
  public static final String ATTR_LABEL = "attrLabel";

  /** Layed out panel for DOM_TIME attributes */
  public static final String DATETIME_PANEL = "datetimePanel";

  /** Layed out string panel */
  public static final String DEFAULT_PANEL = "defaultPanel";

  /** Layed out boolean panel */
  public static final String BOOLEAN_PANEL = "booleanPanel";


  /** Command to close the dialog and return a new attribute value */
  public static final String UPDATE_ATTR_VALUE_RETURN = "updateAttributeValue";

  /** Used to signal the attribute data type hasn't been fetched yet */
  protected static final int UNINITIALIZED_DATA_TYPE = -1;

  //------------------------------
  private ArrayList m_arrVaData = new ArrayList(10);
  /**
   * Stays -1 until getDataType first asks the launching control, then holds the cached type.
   */
  private int m_nDataType = UNINITIALIZED_DATA_TYPE;
  /** Control id of the matching control that originally launched this component */
  private String m_strId = null;
  private String m_strAttrLabel = null;
  private String m_strAttrValue = null;
  private DocbaseAttributeValue m_docbaseAttributeValue = null;


  public DocbaseSingleAttribute()
  {
  }

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    String strId = args.get("control");
    // The id has to be set before initControls, because every session key and the
    // launching-control lookup are built from it.
    setControlId(strId);
    initControls();
  }

  public void onClickCancel(Button ctl, ArgumentList args)
  {
    // Cancel clears the session attributes and returns "success" with a null value, so no
    // UPDATE_ATTR_VALUE_RETURN value is set.
    cleanupPageContext();
    setComponentReturn();
    setReturnValue("success", null);
  }

  public void onClickOK(Button ctl, ArgumentList args)
  {
    String strReturn = null;

    // When validation fails nothing is returned and the session attributes are kept, so the dialog
    // stays in place.
    if (getIsValid())
    {
      // The radio's state picks the source: true takes the value-assistance list, false takes the
      // entry control that matches the data type.
      boolean bFromVA = ((Radio)getControl(VA_RADIO, Radio.class)).getValue();
      if (bFromVA)
        strReturn = ((ListBox)getControl(VA, ListBox.class)).getValue();
      else
      {
        int attrType = getDataType();
        // A boolean attribute is returned as "T" or "F" from the checkbox state.
        if (attrType == IDfAttr.DM_BOOLEAN)
        {
          if (((Checkbox)getControl(BOOLEAN_ADD_ENTRY, Checkbox.class)).getValue())
          {
            strReturn = "T";
          }
          else
          {
            strReturn = "F";
          }
        }
        else
        if (attrType == IDfAttr.DM_TIME)
        {
          Date date = ((DateTime)getControl(DATETIME_ADD_ENTRY, DateTime.class)).toDate();
          // A null date leaves strReturn null, which becomes "" below.
          if (date != null)
            strReturn = DateTime.toValue(date);
        }
        else
          strReturn = ((Text)getControl(ADD_ENTRY, Text.class)).getValue();
      }

      // Any missing list, text or date value is sent back as an empty string, so the returned
      // value is never null.
      if (strReturn == null)
        strReturn = "";

      setReturnValue(UPDATE_ATTR_VALUE_RETURN, strReturn);
      cleanupPageContext();
      setComponentReturn();
    }
  }

  protected void initControls()
  {
    // The current value is stored under "string_" plus the control id; when it is absent the field
    // stays null and the text entry is not prefilled.
    String strValue = (String)getPageContext().getAttribute("string_" + getControlId(), PageContext.SESSION_SCOPE);
    if (strValue !=null) setAttributeValue(strValue);
    Label label = (Label)getControl(ATTR_LABEL, Label.class);
    label.setLabel(getAttributeLabel());
    // initVA and initPanels both reach the launching control through getControlId, so the id must
    // already be set.
    initVA();
    initPanels();
  }

  protected ArrayList getArrVaData()
  {
    return m_arrVaData;
  }

  protected String getAttributeLabel()
  {
       if(m_strAttrLabel == null){
        try
    	{
    		 // Read lazily from the launching control's typed object, attribute "label_text"; a
    		 // DfException is rethrown as an unchecked WrapperRuntimeException.
    		 m_strAttrLabel = getDocbaseAttributeValueControl().getDfTypedObject().getString("label_text");
    	}
    	 catch(DfException ex){
      	    throw new WrapperRuntimeException("Failed to get attribute label", ex);
         }
    }
    return m_strAttrLabel;
  }

  protected String getAttributeValue()
  {
    return m_strAttrValue;
  }

  protected void setAttributeValue(String strValue)
  {
    m_strAttrValue = strValue;
  }

  /** control id of the attribute-value that originally launched this component */
  protected String getControlId()
  {
    return m_strId;
  }

  protected void setControlId(String strId)
  {
    m_strId = strId;
  }

  protected void cleanupPageContext()
  {
    // These three keys are the same ones read by initControls, getDocbaseAttributeValueControl and
    // initVA.
    getPageContext().removeAttribute("string_" + getControlId(), PageContext.SESSION_SCOPE);
    getPageContext().removeAttribute(getControlId(), PageContext.SESSION_SCOPE);
    getPageContext().removeAttribute("va_" + getControlId(), PageContext.SESSION_SCOPE);
  }

  protected int getDataType()
  {
    // The cache works only because no real data type equals -1.
    if (m_nDataType == UNINITIALIZED_DATA_TYPE)
      m_nDataType = getDocbaseAttributeValueControl().getDataType();

    return m_nDataType;
  }

  protected boolean hasValueAssistance()
  {
    return getDocbaseAttributeValueControl().hasValueAssistance();
  }

  private void initPanels()
  {
    int nAttrType = getDataType();
    // Exactly one panel stays visible: the boolean panel, the time panel, or the default panel for
    // every other type.
    if (nAttrType == IDfAttr.DM_BOOLEAN)
    {
      ((Panel)getControl(DATETIME_PANEL, Panel.class)).setVisible(false);
      ((Panel)getControl(DEFAULT_PANEL, Panel.class)).setVisible(false);
    }
    else
    if (nAttrType == IDfAttr.DM_TIME)
    {
      ((Panel)getControl(BOOLEAN_PANEL, Panel.class)).setVisible(false);
      ((Panel)getControl(DEFAULT_PANEL, Panel.class)).setVisible(false);
    }
    else
    {
      ((Panel)getControl(BOOLEAN_PANEL, Panel.class)).setVisible(false);
      ((Panel)getControl(DATETIME_PANEL, Panel.class)).setVisible(false);

      // Only the default panel's text entry is prefilled with the current value.
      if (getAttributeValue() != null)
        ((Text)getControl(ADD_ENTRY, Text.class)).setValue(getAttributeValue());
    }
  }

  private void initVA()
  {
    // Without value assistance the session is not read and the list keeps its prior contents,
    // which are empty on first use.
    if (hasValueAssistance() == false)
      return;

    // A Vector of strings is expected under "va_" plus the control id whenever the attribute has
    // value assistance.
    Vector v = (Vector)getPageContext().getAttribute("va_" + getControlId(), PageContext.SESSION_SCOPE);
    int count = v.size();
    // Each dialog keeps its own list, and vaRecords reads this instance's list.
    getArrVaData().clear();
    for (int i = 0; i < count; i++)
    {
      String strValueData = (String)v.get(i);
      getArrVaData().add(strValueData);
    }
  }

  public Iterator vaRecords()
  {
    // Walks the same list that initVA fills, so it is empty until initVA has copied the values.
    return m_arrVaData.iterator();
  }

  private DocbaseAttributeValue getDocbaseAttributeValueControl()
  {
    if (m_docbaseAttributeValue == null)
    {
      // The session holds the element name under the bare control id, and the control is searched
      // for by that name in the caller form.
      String elementName = (String)getPageContext().getAttribute(getControlId(), PageContext.SESSION_SCOPE);
      if (elementName != null)
        m_docbaseAttributeValue = DocbaseAttributeValue.findControlByElementName(getCallerForm(), elementName);

      // Both a missing element name and a control that can't be found end in this exception.
      if (m_docbaseAttributeValue == null)
      {
        throw new WrapperRuntimeException("Can not find the DocbaseAttributeValue control in the session, " +
            "element name: " + elementName);
      }
    }
    return m_docbaseAttributeValue;
  }
}
