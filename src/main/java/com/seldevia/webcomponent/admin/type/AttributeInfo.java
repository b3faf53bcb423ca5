package com.seldevia.webcomponent.admin.type;

import com.seldevia.admin.object.IDfAttribute;
import com.seldevia.admin.object.IDfTypeEx;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

/**
 *  The back end for the AttributeInfo form.
 *  It edits a single attribute of a type, or creates a new attribute on the
 *  type when the attribute name argument is "newattribute".
 *  The type object is taken from the session state, keyed by the objectId
 *  argument.
 *
 * @see com.seldevia.web.form.Form
 */
public class AttributeInfo extends Component {
    /**
     * The type which is being displayed.
     */
    private IDfTypeEx m_typeObject = null;

    /**
     * The attribute being edited.
     */
    private IDfAttribute m_attributeObject = null;

    /**
     * Flag to determine if the attribute being modified is new.
     */
    private boolean m_bNewAttribute = false;

    /**
     * Flag to determine if the attribute being modified is inherited.
     */
    private boolean m_bIsInherited = false;

    /**
     * The attribute name key.
     * Used both as argument key and as the name of the attribute name text control.
     */
    public static final String ATTRIBUTE_NAME = "attributename";

    /**
     * The attribute type key.
     * Name of the attribute type drop down control.
     */
    public static final String ATTRIBUTE_TYPE = "attributetype";

    /**
     * The attribute size key.
     * Name of the attribute size text control.
     */
    public static final String ATTRIBUTE_SIZE = "attributesize";

    /**
     * The attribute repeating key.
     * Name of the attribute repeating check box control.
     */
    public static final String ATTRIBUTE_REPEATING = "attributerepeating";

    /**
     * Panel showing the attribute name as editable text.
     */
    public static final String NAME_PANEL_TEXT = "namepaneltext";

    /**
     * Panel showing the attribute name as a label.
     */
    public static final String NAME_PANEL_LABEL = "namepanellabel";

    /**
     * Attribute name label key.
     */
    public static final String ATTRIBUTE_NAME_LABEL = "attributenamelabel";

    /**
     * Error label.
     */
    public static final String NAME_PANEL_ERROR_LABEL = "errorlabelpanel";

    /**
     * Attribute Boolean type.
     */
    public static final int ATTRIBUTE_TYPE_BOOLEAN = 0;

    /**
     * Attribute Integer type.
     */
    public static final int ATTRIBUTE_TYPE_INTEGER = 1;

    /**
     * Attribute String type.
     */
    public static final int ATTRIBUTE_TYPE_STRING = 2;

    /**
     * Attribute Id type.
     */
    public static final int ATTRIBUTE_TYPE_ID = 3;

    /**
     * Attribute Time type.
     */
    public static final int ATTRIBUTE_TYPE_TIME = 4;

    /**
     * Attribute Double type.
     */
    public static final int ATTRIBUTE_TYPE_DOUBLE = 5;

    /**
     * Retrieves the type object from the session state and either creates
     * a new attribute on it or looks up the named attribute, then
     * initializes the controls.
     *
     * @see com.seldevia.web.form.Form#onInit
     * @see #initializeControls
     */
    public void onInit(ArgumentList arguments) {
        super.onInit(arguments);
        String attributeName = arguments.get(ATTRIBUTE_NAME);

        // The type object is kept in the session state under the object id argument.
        m_typeObject = (IDfTypeEx) SessionState.getAttribute(arguments.get("objectId"));
        try {
            // "newattribute" creates a fresh attribute on the type. Any other name looks up an
            // existing attribute and records whether it is inherited.
            if (attributeName != null) {
                if (attributeName.equals("newattribute")) {
                    // The new attribute is attached to the type at once; onCancelChanges drops it
                    // again.
                    m_attributeObject = m_typeObject.newAttribute();
                    setAttributeNew(true);
                } else {
                    m_attributeObject = m_typeObject.getAttribute(attributeName);
                    setAttributeNew(false);
                    m_bIsInherited = m_attributeObject.isInherited();
                }
            }
        } catch (DfException dfx) {
            // onInit declares no checked exceptions, so DfException is rethrown unchecked.
            throw new WrapperRuntimeException(dfx);
        }
        initializeControls();

        // disable error label panel
        Panel errorLabelPanel = (Panel) getControl(NAME_PANEL_ERROR_LABEL, Panel.class);
        errorLabelPanel.setVisible(false);
        errorLabelPanel.setEnabled(false);
    }

    /**
     * This method intializes the controls on the form.
     */
    private void initializeControls() {
        Label labelName = (Label) getControl(ATTRIBUTE_NAME_LABEL, Label.class);
        Text nameText = (Text) getControl(ATTRIBUTE_NAME, Text.class);
        DropDownList dropDownList = (DropDownList) getControl(ATTRIBUTE_TYPE, DropDownList.class);
        Text sizeText = (Text) getControl(ATTRIBUTE_SIZE, Text.class);
        Checkbox checkbox = (Checkbox) getControl(ATTRIBUTE_REPEATING, Checkbox.class);

        // Use text box if attribute is new, otherwise display a
        // label containing attribute name.
        if (isAttributeNew()) {
            enablePanel(NAME_PANEL_TEXT);
            disablePanel(NAME_PANEL_LABEL);
        } else {
            enablePanel(NAME_PANEL_LABEL);
            disablePanel(NAME_PANEL_TEXT);
            // An existing attribute keeps its type and repeating flag; only its size stays
            // editable.
            dropDownList.setEnabled(false);
            checkbox.setEnabled(false);
        }
        // Inherited attributes also get their size locked.
        if (m_bIsInherited) {
            sizeText.setEnabled(false);
        }

        // Load the attribute data.
        try {
            // The drop-down values are the type codes as strings, e.g. "2" for
            // ATTRIBUTE_TYPE_STRING.
            dropDownList.setValue(Integer.toString(m_attributeObject.getType()));

            if (isAttributeNew())
                nameText.setValue(m_attributeObject.getName());
            else
                labelName.setLabel(m_attributeObject.getName());

            sizeText.setValue(Integer.toString(m_attributeObject.getLength()));

            // The size parameter should be disabled if the data
            //  type is not string.
            if (m_attributeObject.getType() != ATTRIBUTE_TYPE_STRING )
                sizeText.setEnabled(false);

            checkbox.setValue(m_attributeObject.isRepeating());
        } catch (DfException e) {
            throw new WrapperRuntimeException (e);
        }
    }

    /**
     * sets the new attribute flag.
     * @param bNew whether the attribute is new
     */
    private void setAttributeNew(boolean bNew) {
        m_bNewAttribute = bNew;
    }

    /**
     * This method tells whether the attribute associated with this instance is new or not.
     */
    private boolean isAttributeNew() {
        return m_bNewAttribute;
    }

    /**
     * Called when the changes are cancelled. If the attribute is new, it is
     * dropped from the type again.
     *
     * @see com.seldevia.admin.object.IDfTypeEx#dropAttribute
     */
    public boolean onCancelChanges() {
        try {
            // The name is read from the attribute object, because the typed name only reaches it
            // on commit.
            if (isAttributeNew())
                m_typeObject.dropAttribute(m_attributeObject.getName());
        } catch (DfException exDf) {
            throw new WrapperRuntimeException(exDf);
        }

        return super.onCancelChanges();
    }

    /**
     * This method overrides the base Form's class validate method.
     * For a new attribute it checks that the entered name is not already
     * used by another attribute of the type. If it is, the form is marked
     * invalid and the error label is shown.
     *
     * @see com.seldevia.web.form.Form#validate
     * @see com.seldevia.admin.object.IDfTypeEx#isAttributeInType
     */
    public void validate() {
        // Hide the error label panel.
        Panel errorLabelPanel = (Panel) getControl(NAME_PANEL_ERROR_LABEL);
        errorLabelPanel.setVisible(false);
        errorLabelPanel.setEnabled(false);

        // This stays false when super.validate() already failed, so the name error label is shown
        // then too.
        boolean bVerifiedName = false;

        super.validate();

        if (getIsValid()) {
            if (isAttributeNew()) {
                String name = ((Text) getControl(ATTRIBUTE_NAME)).getValue();
                try {
                    // A name passes if the type lacks it, or if it belongs to this same new
                    // attribute.
                    if (!m_typeObject.isAttributeInType(name))
                        bVerifiedName = true;

                    // The name may belong to the attribute being edited itself.
                    else if (m_typeObject.getAttribute(name).equals(m_attributeObject))
                        bVerifiedName = true;
                } catch (DfException exDf) {
                    throw new WrapperRuntimeException(exDf);
                }
            } else
                bVerifiedName = true;
        }

        if (!bVerifiedName) {
            setInvalid();

            // Show error label
            errorLabelPanel.setVisible(true);
            errorLabelPanel.setEnabled(true);
        }
    }

    /**
     * This method gets called when the user clicks "OK". Here we
     * retrieve the attribute name, type and size if the dataType is
     * string. We call validate() first.
     * If there are no erros we then set the appropriate attributes
     * into the m_attributeObject.
     *
     * @see com.seldevia.web.form.Form#onCommitChanges
     * @see com.seldevia.web.form.Form#getIsValid
     * @see #validate
     */
    public boolean onCommitChanges() {
        boolean bCommitChanges = false;

        // Validation runs again here before the controls are read.
        validate();
        if (getIsValid()) {
            Text nameText = (Text) getControl(ATTRIBUTE_NAME);
            DropDownList dropDownList = (DropDownList) getControl(ATTRIBUTE_TYPE);
            Text sizeText = (Text) getControl(ATTRIBUTE_SIZE);
            Checkbox checkbox = (Checkbox) getControl(ATTRIBUTE_REPEATING);

            try {
                if (isAttributeNew())
                    m_attributeObject.setName(nameText.getValue());

                // The defaults are string type and size 0. Non-string types always keep size 0.
                int iAttrType = 2;
                int nSize = 0;
                try {
                    // Text that does not parse, e.g. "abc" as size, becomes a
                    // WrapperRuntimeException carrying only the message.
                    iAttrType = Integer.parseInt(dropDownList.getValue());
                    // The size is only read for string attributes.
                    if ( iAttrType == ATTRIBUTE_TYPE_STRING  )
                        nSize = Integer.parseInt(sizeText.getValue());
                } catch (NumberFormatException ex) {
                    throw new WrapperRuntimeException(ex.getMessage());
                }
                // Type and repeating flag are set only on new attributes. Length is set only when
                // the attribute's type, after that, is string.
                if (isAttributeNew())
                    m_attributeObject.setType(iAttrType);

                // Set attribute length
                // only for string attributes.
                if (m_attributeObject.getType() == ATTRIBUTE_TYPE_STRING )
                    m_attributeObject.setLength(nSize);

                if (isAttributeNew())
                    m_attributeObject.setRepeating(checkbox.getValue());
            }

            catch (DfException exDfException) {
                throw new WrapperRuntimeException(exDfException);
            }
            // This is reached only when validation passed and no exception was thrown.
            bCommitChanges = true;
        }
        return bCommitChanges;
    }

    /**
     * Resolves MSG_OBJECT to the name of the attribute being displayed, so
     * that the title depends on the attribute.
     */
    public String getString(String key) {
        String result = null;

        // MSG_OBJECT resolves to the attribute name given to the top form's contained component. A
        // new or missing name gets MSG_NEW_ATTRIBUTE.
        if (key.equals("MSG_OBJECT")) {
            String attrName = null;

            // The attribute name is taken from the contained component
            // arguments of the top form.
            Form myForm = getTopForm();
            if (myForm instanceof Container) {
                Container thisForm = (Container) myForm;
                ArgumentList containeeArgs = thisForm.getContainedComponentArgs();
                attrName = containeeArgs.get(ATTRIBUTE_NAME);
            }

            if ((attrName != null) && (attrName.length() > 0)) {

                // a new attribute gets a generic title
                if (!attrName.equals("newattribute"))
                    result = attrName;
                else
                    result = getString("MSG_NEW_ATTRIBUTE");
            } else
                result = getString("MSG_NEW_ATTRIBUTE");
        }

        // If the method has not set the result we can just call super
        // to get the value back
        if (result == null || result.length() == 0) {
            // Also reached for MSG_OBJECT when the resolved text is empty; super then looks up
            // MSG_OBJECT itself.
            result = super.getString(key);
        }
        return result;
    }

    /**
     * Method is used in conjunction with getString; MSG_OBJECT always exists.
     */
    public boolean stringExists(String key) {
        // Reported as present because getString always resolves MSG_OBJECT.
        if (key.equals("MSG_OBJECT"))
            return true;
        return super.stringExists(key);
    }

    /**
     * Enables the specified panel.
     */
    protected void enablePanel(String key) {
        // Enabling a panel also makes it visible; disablePanel hides it.
        Panel panel = (Panel) getControl(key, Panel.class);
        panel.setEnabled(true);
        panel.setVisible(true);
    }

    /**
     * Disables the specified panel.
     */
    protected void disablePanel(String key) {
        Panel panel = (Panel) getControl(key, Panel.class);
        panel.setEnabled(false);
        panel.setVisible(false);
    }
}
