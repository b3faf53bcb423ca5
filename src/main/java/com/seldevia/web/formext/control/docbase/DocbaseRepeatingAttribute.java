/*
 * Lets the user edit the list of values for one repeating attribute and hands that list back to
 * the caller. Everything is keyed by the control id taken from the init arguments. Under that id
 * the page context holds the owning attribute control's element name, the starting values under
 * "string_" plus the id, and value-assistance entries under "va_" plus the id. The working list
 * lives in m_listData and is mirrored as newline-joined text in the "hiddenText" field, which is
 * re-read before each add and before OK. Which entry controls and panels show depends on the
 * value-assistance flag, the complete-list flag and the data type. OK returns the list and Cancel
 * returns "success"; both then remove the page context entries.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfValidationException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.AutoCompleteService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocbaseRepeatingAttribute extends Component
{
    public static final String OPEN_LIST_LABEL_PANEL = "openlistLabelPanel";
    public static final String VALUE_ASSIST_PANEL = "valueAssistancePanel";
    public static final String NO_VA_BOOLEAN_ADD_ENTRY = "noVAbooleanAddEntry";
    public static final String NO_VA_DATETIME_ADD_ENTRY = "noVAdateTimeAddEntry";
    public static final String NO_VA_ADD_ENTRY = "noVAaddEntry";
    public static final String BOOLEAN_ADD_ENTRY = "booleanAddEntry";
    public static final String DATETIME_ADD_ENTRY = "dateTimeAddEntry";
    public static final String ADD_ENTRY = "addEntry";
    public static final String ATTR_LABEL = "attrLabel";
    public static final String ATTR_LABEL2 = "attrLabel2";
    public static final String ATTR_VALUE = "attrvalue";
    public static final String VA = "va";
    public static final String ATTR_ERROR = "attrError";
    public static final String ADD_BTN = "addbutton";
    public static final String HIDDEN_CONTROL = "hiddenControl";
    public static final String HIDDEN_VA_CONTROL = "hiddenVaControl";
    public static final String NO_VA_BOOLEAN_PANEL = "noVAbooleanPanel";
    public static final String NO_VA_DATETIME_PANEL = "noVAdatetimePanel";
    public static final String NO_VA_DEFAULT_PANEL = "noVAdefaultPanel";
    public static final String BOOLEAN_PANEL = "booleanPanel";
    public static final String DATETIME_PANEL = "datetimePanel";
    public static final String DEFAULT_PANEL = "defaultPanel";
    public static final String SELECT_LABEL = "selectLabel";
    public static final String HIDDEN_TEXT = "hiddenText";
    public static final String UPDATE_ATTR_VALUES_RETURN = "updateAttributeValues";
    /**
     * Sentinel kept in m_nDataType until getDataType first asks the attribute control for the real
     * type.
     */
    protected static final int UNINITIALIZED_DATA_TYPE = -1;
    /**
     * Working list of attribute values. It is rebuilt from the hidden text field by updateData,
     * appended to by onClickAdd, and returned from onClickOK.
     */
    private List m_listData;
    /**
     * Value-assistance entries copied from the page context by initVA and exposed through
     * vaRecords.
     */
    private List m_listVaData;
    private int m_nDataType;
    private String m_strId;
    private String m_strAttrLabel;
    /**
     * Strings stored in the list for a checked or unchecked checkbox entry. They default to "T"
     * and "F" and are replaced by initBooleanDisplayValues for data type 0.
     */
    private String m_booleanTrueDisplay;
    private String m_booleanFalseDisplay;
    private NlsResourceBundle m_nlsResourceClass;
    /**
     * Owning attribute control, resolved lazily and cached by getDocbaseAttributeValueControl.
     */
    private DocbaseAttributeValue m_docbaseAttributeValue;

    public DocbaseRepeatingAttribute()
    {
        m_listData = new ArrayList(10);
        m_listVaData = new ArrayList(10);
        m_nDataType = -1;
        m_strId = null;
        m_strAttrLabel = null;
        m_booleanTrueDisplay = "T";
        m_booleanFalseDisplay = "F";
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseRepeatingAttributeNlsProp");
        m_docbaseAttributeValue = null;
    }

    /**
     * The control id must be set first, because every later step finds the attribute control and
     * the page context entries through it.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        setControlId(arglist.get("control"));
        // Must run before initControls, so any checkbox value added later uses the attribute's own
        // display strings.
        initBooleanDisplayValues();
        initControls();
    }

    public String getBooleanTrueDisplay()
    {
        return m_booleanTrueDisplay;
    }

    public String getBooleanFalseDislay()
    {
        return m_booleanFalseDisplay;
    }

    /**
     * Reads an entry control, or the value-assistance selection when no typed value exists, and
     * appends the value if it is new and valid. It then rewrites the hidden text. For example,
     * with list [a, b] and typed "c", the list becomes [a, b, c] and the hidden text becomes
     * "a\nb\nc".
     */
    public void onClickAdd(Button button, ArgumentList args)
    {
        // Rebuilds the list from the hidden field first, so duplicate checks see values the user
        // changed on the page.
        updateData();
        String strNewVal = null;
        String strSelectValue = null;
        int nDataType = getDataType();
        Panel olLabelPanel = (Panel)getControl("openlistLabelPanel", com.seldevia.web.form.control.Panel.class);
        boolean isOl = olLabelPanel.isVisible();
        Panel VAPanel = (Panel)getControl("valueAssistancePanel", com.seldevia.web.form.control.Panel.class);
        // Without the value-assistance panel, the no-VA control for the data type is read. With
        // the panel, the list box selection is always read, and a typed entry is read only when
        // the open-list label panel is visible.
        if(!VAPanel.isVisible())
            if(nDataType == 0)
                strNewVal = getControlValue(nDataType, "noVAbooleanAddEntry");
            else
            if(nDataType == 4)
                strNewVal = getControlValue(nDataType, "noVAdateTimeAddEntry");
            else
                strNewVal = getControlValue(nDataType, "noVAaddEntry");
        else
        {
            ListBox vaControl = (ListBox)getControl("va", com.seldevia.web.form.control.ListBox.class);
            strSelectValue = vaControl.getValue();
            if(isOl)
                if(nDataType == 0)
                    strNewVal = getControlValue(nDataType, "booleanAddEntry");
                else
                if(nDataType == 4)
                    strNewVal = getControlValue(nDataType, "dateTimeAddEntry");
                else
                    strNewVal = getControlValue(nDataType, "addEntry");
        }
        List listData = getListData();
        // A non-empty typed value wins over the list box selection; the selection is used only
        // when nothing was typed.
        if(strNewVal != null && strNewVal.length() > 0)
        {
            ((Text)getControl(VAPanel.isVisible() ? "addEntry" : "noVAaddEntry", com.seldevia.web.form.control.Text.class)).setValue("");
            // Duplicates are skipped silently. Data type 4 values go in without validateValue,
            // while other values must pass it, which also sets or clears the error label.
            if(listData != null && !listData.contains(strNewVal))
                if(nDataType == 4)
                    listData.add(strNewVal);
                else
                if(validateValue(strNewVal))
                    listData.add(strNewVal);
        } else
        if(strSelectValue != null && strSelectValue.length() > 0 && listData != null && !listData.contains(strSelectValue))
            if(nDataType == 4)
                listData.add(strSelectValue);
            else
            if(validateValue(strSelectValue))
                listData.add(strSelectValue);
        // Keeps the hidden text field in step with the list after every add, including when
        // nothing was added.
        updateHiddenText();
    }

    /**
     * Parses the "selValue" argument into a Date and loads it into the no-VA DateTime control,
     * clearing the control first.
     */
    public void onClickEdit(Button button, ArgumentList args)
    {
        Date dateValue = DateTime.toDate(args.get("selValue"));
        DateTime dateControl = (DateTime)getControl("noVAdateTimeAddEntry", com.seldevia.web.form.control.DateTime.class);
        dateControl.clear();
        dateControl.setValue(dateValue);
    }

    /**
     * Returns "success" with a null value and no list, so the caller gets no changed values.
     */
    public void onClickCancel(Button cancel, ArgumentList args)
    {
        cleanupPageContext();
        setComponentReturn();
        setReturnValue("success", null);
    }

    public void onClickOK(Button ok, ArgumentList args)
    {
        // Pulls the latest hidden text into the list before it is handed back. An empty field
        // yields a list holding one empty string.
        updateData();
        updateAutoCompleteDataSource();
        // Set before cleanupPageContext; the returned list is the live m_listData object.
        setReturnValue("updateAttributeValues", getListData());
        cleanupPageContext();
        setComponentReturn();
    }

    protected void setBooleanTrueDisplay(String strDisplay)
    {
        m_booleanTrueDisplay = strDisplay;
    }

    protected void setBooleanFalseDisplay(String strDisplay)
    {
        m_booleanFalseDisplay = strDisplay;
    }

    /**
     * Loads the starting values, labels the controls, and then runs the init steps in a fixed
     * order. initVA must run before initControlsForTesting, because that step reads whether initVA
     * hid the value-assistance panel. initButton must also run before it, because it checks the
     * add button's run-at-client flag.
     */
    protected void initControls()
    {
        // The starting values come as a Vector under "string_" plus the control id. If that entry
        // is absent, the list is left empty.
        Vector dataValue = (Vector)getPageContext().getAttribute((new StringBuilder()).append("string_").append(getControlId()).toString(), 3);
        List listData = getListData();
        if(dataValue != null)
        {
            listData.clear();
            for(int i = 0; i < dataValue.size(); i++)
                listData.add(dataValue.get(i));

        } else
        {
            listData.clear();
        }
        Label label = (Label)getControl("attrLabel", com.seldevia.web.form.control.Label.class);
        label.setLabel(getAttributeLabel());
        label = (Label)getControl("attrLabel2", com.seldevia.web.form.control.Label.class);
        label.setLabel(getAttributeLabel());
        ListBox vaControl = (ListBox)getControl("attrvalue", com.seldevia.web.form.control.ListBox.class);
        // The list box tooltip is the localized MSG_SELECTED text, a space, and the attribute
        // label.
        vaControl.setToolTip((new StringBuilder()).append(m_nlsResourceClass.getString("MSG_SELECTED", LocaleService.getLocale())).append(" ").append(getAttributeLabel()).toString());
        initVA();
        initPanels();
        initButton();
        initHiddenControls();
        initTextMaxLength();
        initControlsForTesting();
    }

    /**
     * Limits the entry fields to the maximum length of the attribute.
     */
    protected void initTextMaxLength()
    {
        // Both plain text entry fields get the attribute's maximum length, whichever one is
        // visible.
        String maxLength = getDocbaseAttributeValueControl().getMaxLength();
        ((Text)getControl("noVAaddEntry", com.seldevia.web.form.control.Text.class)).setMaxLength(maxLength);
        ((Text)getControl("addEntry", com.seldevia.web.form.control.Text.class)).setMaxLength(maxLength);
    }

    protected List getListData()
    {
        return m_listData;
    }

    protected List getListVaData()
    {
        return m_listVaData;
    }

    /**
     * Reads "label_text" from the attribute control's typed object once and caches it. A
     * DfException is rethrown unchecked as WrapperRuntimeException.
     */
    protected String getAttributeLabel()
    {
        if(m_strAttrLabel == null)
            try
            {
                m_strAttrLabel = getDocbaseAttributeValueControl().getDfTypedObject().getString("label_text");
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException("Failed to get attribute label", e);
            }
        return m_strAttrLabel;
    }

    protected String getControlId()
    {
        return m_strId;
    }

    protected void setControlId(String strId)
    {
        m_strId = strId;
    }

    /**
     * Only data type 0 changes the checkbox strings; for all other types the "T" and "F" defaults
     * stay.
     */
    protected void initBooleanDisplayValues()
    {
        DocbaseAttributeValue control = getDocbaseAttributeValueControl();
        int nDataType = getDataType();
        if(nDataType == 0)
        {
            m_booleanTrueDisplay = control.getDisplayValue("T");
            m_booleanFalseDisplay = control.getDisplayValue("F");
        }
    }

    /**
     * Asks the attribute control only while the sentinel -1 is stored, then serves the cached
     * type.
     */
    protected int getDataType()
    {
        if(m_nDataType == -1)
        {
            DocbaseAttributeValue control = getDocbaseAttributeValueControl();
            m_nDataType = control.getDataType();
        }
        return m_nDataType;
    }

    private void clearError()
    {
        Label errorLabel = (Label)getControl("attrError", com.seldevia.web.form.control.Label.class);
        errorLabel.setLabel("");
    }

    /**
     * Removes the three page context entries for this control id: the starting values, the element
     * name and the value-assistance entries.
     */
    protected void cleanupPageContext()
    {
        getPageContext().removeAttribute((new StringBuilder()).append("string_").append(getControlId()).toString(), 3);
        getPageContext().removeAttribute(getControlId(), 3);
        getPageContext().removeAttribute((new StringBuilder()).append("va_").append(getControlId()).toString(), 3);
    }

    /**
     * Data type 0 returns the true or false display string from a checkbox. Data type 4 reads the
     * DateTime control only when the attribute has no complete list, and returns null when no date
     * is set. Every other type returns the text field's value.
     */
    private String getControlValue(int type, String controlId)
    {
        String value = null;
        if(type == 0)
        {
            boolean bValue = ((Checkbox)getControl(controlId, com.seldevia.web.form.control.Checkbox.class)).getValue();
            if(bValue)
                value = m_booleanTrueDisplay;
            else
                value = m_booleanFalseDisplay;
        } else
        if(type == 4)
        {
            if(!hasCompleteList())
            {
                Date dateValue = ((DateTime)getControl(controlId, com.seldevia.web.form.control.DateTime.class)).toDate();
                if(dateValue != null)
                    value = DateTime.toValue(dateValue);
            }
        } else
        {
            value = ((Text)getControl(controlId, com.seldevia.web.form.control.Text.class)).getValue();
        }
        return value;
    }

    /**
     * The add button runs at the client for every data type except 4.
     */
    protected void initButton()
    {
        Button addbutton = (Button)getControl("addbutton", com.seldevia.web.form.control.Button.class);
        if(getDataType() == 4)
            addbutton.setRunAtClient(false);
        else
            addbutton.setRunAtClient(true);
    }

    /**
     * Writes into two hidden fields the ids of the current entry control and of the
     * value-assistance list box. With assistance and a complete list, only "va" is set. With
     * assistance only, "va" plus booleanAddEntry or addEntry is set. Without assistance,
     * noVAbooleanAddEntry or noVAaddEntry is set. Data type 4 always gets an empty entry id.
     */
    protected void initHiddenControls()
    {
        int nDataType = getDataType();
        boolean bVA = hasValueAssistance();
        boolean bOpenList = hasCompleteList();
        String hiddenControlId = "";
        String hiddenVaControlId = "";
        if(bVA && bOpenList)
            hiddenVaControlId = "va";
        else
        if(bVA && !bOpenList)
        {
            hiddenVaControlId = "va";
            if(nDataType == 0)
                hiddenControlId = "booleanAddEntry";
            else
            if(nDataType == 4)
                hiddenControlId = "";
            else
                hiddenControlId = "addEntry";
        } else
        {
            if(nDataType == 0)
                hiddenControlId = "noVAbooleanAddEntry";
            else
            if(nDataType == 4)
                hiddenControlId = "";
            else
                hiddenControlId = "noVAaddEntry";
        }
        Hidden hiddenControl = (Hidden)getControl("hiddenControl", com.seldevia.web.form.control.Hidden.class);
        hiddenControl.setValue(hiddenControlId);
        Hidden hiddenVaControl = (Hidden)getControl("hiddenVaControl", com.seldevia.web.form.control.Hidden.class);
        hiddenVaControl.setValue(hiddenVaControlId);
        // Also seeds the hidden text field with the starting values loaded earlier in
        // initControls.
        updateHiddenText();
    }

    /**
     * Hides every panel that does not fit the current mode, so visibility here is set only to
     * false. With assistance and a complete list, all seven listed entry panels are hidden. With
     * assistance only, the no-VA panels are hidden, plus the two VA-mode panels that do not match
     * the data type. Without assistance, the open-list label and VA-mode panels are hidden, plus
     * the two no-VA panels that do not match.
     */
    protected void initPanels()
    {
        int nDataType = getDataType();
        boolean bVA = hasValueAssistance();
        boolean bOpenList = hasCompleteList();
        if(bVA && bOpenList)
        {
            Panel panel = (Panel)getControl("openlistLabelPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("noVAbooleanPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("noVAdatetimePanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("noVAdefaultPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("booleanPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("datetimePanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("defaultPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
        } else
        if(bVA && !bOpenList)
        {
            Panel panel = (Panel)getControl("noVAbooleanPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("noVAdatetimePanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("noVAdefaultPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            if(nDataType == 0)
            {
                panel = (Panel)getControl("datetimePanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
                panel = (Panel)getControl("defaultPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            } else
            if(nDataType == 4)
            {
                panel = (Panel)getControl("booleanPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
                panel = (Panel)getControl("defaultPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            } else
            {
                panel = (Panel)getControl("booleanPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
                panel = (Panel)getControl("datetimePanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            }
        } else
        {
            Panel panel = (Panel)getControl("openlistLabelPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("booleanPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("datetimePanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("defaultPanel", com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
            if(nDataType == 0)
            {
                panel = (Panel)getControl("noVAdatetimePanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
                panel = (Panel)getControl("noVAdefaultPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            } else
            if(nDataType == 4)
            {
                panel = (Panel)getControl("noVAbooleanPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
                panel = (Panel)getControl("noVAdefaultPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            } else
            {
                panel = (Panel)getControl("noVAbooleanPanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
                panel = (Panel)getControl("noVAdatetimePanel", com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            }
        }
    }

    /**
     * Only while a test recording is active and the add button runs at the client, it hooks the
     * visible no-VA entry control to clientSideTestHook. The event is "onclick" for a checkbox,
     * "onselect" for a DateTime and "onvaluechange" for text. Nothing is hooked when the
     * value-assistance panel is visible.
     */
    private void initControlsForTesting()
    {
        if(!TestStepRecorder.isRecording())
            return;
        Button addbutton = (Button)getControl("addbutton", com.seldevia.web.form.control.Button.class);
        boolean bRunAtClient = addbutton.isRunAtClient();
        // Data type 4 sets the add button to server side in initButton, so that type returns here.
        if(!bRunAtClient)
            return;
        int nDataType = getDataType();
        boolean bVA = false;
        Panel vaPanel = (Panel)getControl("valueAssistancePanel", com.seldevia.web.form.control.Panel.class);
        bVA = vaPanel.isVisible();
        if(!bVA)
            if(nDataType == 0)
            {
                Checkbox control = (Checkbox)getControl("noVAbooleanAddEntry", com.seldevia.web.form.control.Checkbox.class);
                control.setRunAtClient(true);
                control.setEventHandler("onclick", "clientSideTestHook", this);
            } else
            if(nDataType == 4)
            {
                DateTime control = (DateTime)getControl("noVAdateTimeAddEntry", com.seldevia.web.form.control.DateTime.class);
                control.setRunAtClient(true);
                control.setEventHandler("onselect", "clientSideTestHook", this);
            } else
            {
                Text control = (Text)getControl("noVAaddEntry", com.seldevia.web.form.control.Text.class);
                control.setRunAtClient(true);
                control.setEventHandler("onvaluechange", "clientSideTestHook", this);
            }
    }

    /**
     * Delegates to the attribute control; neither result is cached, so each call asks it again.
     */
    protected boolean hasCompleteList()
    {
        DocbaseAttributeValue control = getDocbaseAttributeValueControl();
        return control.hasCompleteList();
    }

    protected boolean hasValueAssistance()
    {
        DocbaseAttributeValue control = getDocbaseAttributeValueControl();
        return control.hasValueAssistance();
    }

    /**
     * With value assistance, it copies the entries from the page context into m_listVaData and
     * shows the localized select-from-list prompt. Without it, it hides the value-assistance panel
     * and shows the enter-value prompt instead.
     */
    protected void initVA()
    {
        Vector vaData = null;
        String strSelectLabel;
        if(hasValueAssistance())
        {
            // Each entry is cast to String as it is copied, so the Vector must hold only strings.
            vaData = (Vector)getPageContext().getAttribute((new StringBuilder()).append("va_").append(getControlId()).toString(), 3);
            int vaCount = vaData.size();
            List listVaData = getListVaData();
            listVaData.clear();
            for(int i = 0; i < vaCount; i++)
                listVaData.add((String)vaData.get(i));

            strSelectLabel = m_nlsResourceClass.getString("MSG_SELECT_FROM_LIST", LocaleService.getLocale());
        } else
        {
            Panel vaPanel = (Panel)getControl("valueAssistancePanel", com.seldevia.web.form.control.Panel.class);
            vaPanel.setVisible(false);
            strSelectLabel = m_nlsResourceClass.getString("MSG_ENTER_VALUE", LocaleService.getLocale());
        }
        Label selectLabel = (Label)getControl("selectLabel", com.seldevia.web.form.control.Label.class);
        selectLabel.setLabel(strSelectLabel);
    }

    /**
     * Rebuilds m_listData from the hidden text field, always leaving at least one element.
     */
    protected void updateData()
    {
        String hiddenData = ((Hidden)getControl("hiddenText")).getValue();
        List listData = getListData();
        listData.clear();
        if(hiddenData != null && hiddenData.length() > 0)
        {
            String RT = "\r\n";
            // StringTokenizer treats '\r' and '\n' each as a delimiter and drops empty tokens, so
            // "a\r\nb\n\nc" gives [a, b, c].
            for(StringTokenizer st = new StringTokenizer(hiddenData, RT); st.hasMoreTokens(); listData.add(st.nextToken()));
        }
        // An empty or absent field leaves a one-element list [""] rather than an empty list.
        if(listData.size() == 0)
            listData.add("");
    }

    /**
     * Joins the list with "\n" into the hidden field: [a, b] becomes "a\nb", and an empty list
     * gives "".
     */
    private void updateHiddenText()
    {
        Hidden hiddenControl = (Hidden)getControl("hiddenText", com.seldevia.web.form.control.Hidden.class);
        Iterator iter = getListData().iterator();
        int i = 0;
        String iSeparator = "\n";
        StringBuffer strBuf = new StringBuffer("");
        for(; iter.hasNext(); i++)
        {
            if(i > 0)
                strBuf.append(iSeparator);
            strBuf.append((String)iter.next());
        }

        hiddenControl.setValue(strBuf.toString());
    }

    /**
     * Runs the attribute's validation rules on the single value and reports failure by throwing
     * DfException.
     */
    protected void validate(String strValue)
        throws DfException
    {
        DocbaseAttributeValue control = getDocbaseAttributeValueControl();
        IDfList values = new DfList(2);
        IDfValidator validator = control.getDfValidator();
        values.appendString(strValue);
        validator.validateAttrRules(control.getAttribute(), values, null);
    }

    /**
     * Returns true and clears the error label when validation passes. On failure, it builds an
     * HTML message from the whole exception chain, shows it in the error label, and returns false.
     */
    protected boolean validateValue(String strValue)
    {
        boolean bValidated = true;
        try
        {
            try
            {
                validate(strValue);
                clearError();
            }
            catch(DfException e1)
            {
                StringBuffer strBufMsg = new StringBuffer(512);
                StringBuffer strAttrNames = new StringBuffer(128);
                int msgIdx = 0;
                DfException e;
                // The chain is walked through getNextException, and each message after the first
                // is preceded by "<br>".
                for(e = e1; e != null; e = (DfException)e.getNextException())
                {
                    String msg = e.getMessage();
                    if(msgIdx > 0)
                        strBufMsg.append("<br>");
                    if(e instanceof DfValidationException)
                    {
                        DfValidationException e2 = (DfValidationException)e;
                        String attrName = e2.getAttrName();
                        // If the exception names no single attribute, the names from its list are
                        // joined with ",&nbsp;".
                        if(attrName == null || attrName.length() <= 0)
                        {
                            IDfList attrNameList = e2.getAttrsNames();
                            int cnt = attrNameList.getCount();
                            for(int i = 0; i < cnt; i++)
                            {
                                if(i > 0)
                                    strAttrNames.append(",&nbsp;");
                                strAttrNames.append(attrNameList.getString(i));
                            }

                            attrName = strAttrNames.toString();
                        }
                        if(msg != null && msg.length() > 0)
                        {
                            // When a message holds a quote that is not its first character, only
                            // the text between the first and last quote is kept. For example, the
                            // message Value "too long" rejected becomes too long.
                            int idx1 = msg.indexOf('"');
                            int idx2 = msg.lastIndexOf('"');
                            if(idx1 > 0 && idx2 > 0)
                                msg = msg.substring(idx1 + 1, idx2);
                        } else
                        {
                            msg = m_nlsResourceClass.getString("MSG_UNKNOWN_ERROR", LocaleService.getLocale());
                        }
                        // Validation failures are shown as the attribute name, "&nbsp;:&nbsp;",
                        // then the message; other exceptions show only their message.
                        strBufMsg.append(attrName).append("&nbsp;:&nbsp;").append(msg);
                    } else
                    {
                        strBufMsg.append(msg);
                    }
                    msgIdx++;
                }

                bValidated = false;
                Label errorLabel = (Label)getControl("attrError", com.seldevia.web.form.control.Label.class);
                errorLabel.setLabel(strBufMsg.toString());
            }
        }
        catch(DfException ex)
        {
            // failures while building the error message are ignored
        }
        return bValidated;
    }

    /**
     * Feeds every value in the list to the auto-complete service under the entry field's
     * auto-complete id. This is done only when the text field matching the value-assistance mode
     * has auto-complete enabled.
     */
    private void updateAutoCompleteDataSource()
    {
        Panel vaPanel = (Panel)getControl("valueAssistancePanel", com.seldevia.web.form.control.Panel.class);
        boolean vaVisible = vaPanel.isVisible();
        Control control = vaVisible ? getControl("addEntry") : getControl("noVAaddEntry");
        if(control != null && (control instanceof Text) && control.isAutoCompleteEnabled())
        {
            AutoCompleteService service = AutoCompleteService.getInstance();
            String id = control.getAutoCompleteId();
            for(Iterator iter = getListData().iterator(); iter.hasNext(); service.addAutoCompleteEntry(id, (String)iter.next()));
        }
    }

    /**
     * Looks up the element name stored under the control id in the page context, finds that
     * control in the caller form, and caches it. If the name is absent or no control matches, it
     * throws WrapperRuntimeException. Most init steps depend on it, so they fail the same way.
     */
    private DocbaseAttributeValue getDocbaseAttributeValueControl()
    {
        if(m_docbaseAttributeValue == null)
        {
            String strElementName = (String)getPageContext().getAttribute(getControlId(), 3);
            if(strElementName != null)
                m_docbaseAttributeValue = DocbaseAttributeValue.findControlByElementName(getCallerForm(), strElementName);
            if(m_docbaseAttributeValue == null)
                throw new WrapperRuntimeException((new StringBuilder()).append("Can not find the DocbaseAttributeValue control in the session, element name: ").append(strElementName).toString());
        }
        return m_docbaseAttributeValue;
    }

    /**
     * Iterates over the value-assistance entries that initVA loaded; it is empty until then, or
     * when the attribute has no value assistance.
     */
    public Iterator vaRecords()
    {
        return m_listVaData.iterator();
    }


}
