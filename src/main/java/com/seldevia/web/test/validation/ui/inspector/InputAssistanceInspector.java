package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * Defines the interface for InputAssistanceInspector - used extensively by InputAssistance.
 * Subclasses implement this behavior and on a case-by-case basis provide a means for
 * users to generate InputAssistance given various contexts.
 */
abstract public class InputAssistanceInspector
{

    private InputAssistance m_inputAssistance = null;
    /**
     * Set only through the package-private setter, so it stays null unless code in this package
     * assigns it.
     */
    private String m_parentClientId = null;

    /**
     * Access the input assistance corresponding to this inspector
     *
     * @return the input assistance
     * @see InputAssistance
     */
    public InputAssistance getInputAssistance()
    {
        return m_inputAssistance;
    }

    /**
     * Gets the client id of the parent control of the input assistance
     * corresponding to this inspector
     *
     * @return null if no parent exists
     */
    protected final String getParentClientId()
    {
        return m_parentClientId;
    }

    /**
     * Used internally to set the client id of the parent control
     *
     * @param parentClientId the parent client id
     */
    final void setParentClientId(String parentClientId)
    {
        m_parentClientId = parentClientId;
    }


    /**
     * Used to set the input assistance that this object represents
     *
     * @param ia the input assistance
     */
    public final void setInputAssistance(InputAssistance ia)
    {
        m_inputAssistance = ia;
    }

    /**
     * Updates the JS validation state.
     * <p/>
     * The value that the subclass modifies is a set of Validation Manager entries.
     *
     * @param form             the form in which the InputAssistance object is displayed.
     * @param controlName      the control name of the InputAssistance associated with this inspector
     * @param mgr              the validation manager
     * @param validationParams the validation parameters
     */
    abstract public void updateState(Form form, String controlName,
            IValidationManager mgr, ArgumentList validationParams);

    /**
     * Fills the inspector's controls from the stored entry, or from contextValue when no entry
     * exists; must follow initInspector so the control names are set.
     */
    abstract public void initControl(Form form, String controlName,
            IValidationManager mgr, ArgumentList validationParams, String contextValue);

    /**
     * Removes the state for this inspector.
     * <p/>
     * The default implementation removes the entry with the given name and parameters.
     *
     * @param form             the form
     * @param controlName      the hidden input field
     * @param mgr              the validation manager
     * @param validationParams arguments for the state entry
     */
    public void removeState(Form form, String controlName,
            IValidationManager mgr, ArgumentList validationParams)
    {
        // remove the entry from the validation system
        mgr.removeEntry(controlName, validationParams);
    }

    /**
     * Initializes this inspector using the given InputAssistance and container.
     * <p/>
     * Controls that are custom to the inspector and NOT the input assistance
     * should be named in the initInspector method.
     *
     * @param ia          the input assistance
     * @param m_iaDialog the container in which the input assistance resides
     */
    abstract public void initInspector(InputAssistance ia, IInputAssistanceContainer m_iaDialog);

    /**
     * Reports whether an entry exists for this control name and arguments; a null manager means no
     * state.
     */
    public boolean hasState(String controlName, IValidationManager mgr, ArgumentList args)
    {
        boolean bHasState = false;

        if (mgr != null)
        {
            bHasState = mgr.getEntry(controlName, args) != null;
        }

        return bHasState;
    }
}
