package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;

import java.util.List;

/**
 * Interface for managing validation framework state.
 * <p/>
 * The state is hierarchical in the sense that for each entry there is a list of parameters.  Each
 * parameter is a name/value pair that uniquely qualifies the item.
 * <p/>
 * A state entry is a Name/Value/ArgList triple.  Entries are grouped by their control name,
 * and each specific entry is identified by both the control name and possibly some specific
 * argument list.
 * @see ArgumentList
 */
public interface IValidationManager {


    /**
     * Implemented by clients who wish to provide richer information about the entry.
     */
    public interface IValidationEntry {

        /**
         * Gets the value associated with this entry.  The value is set by
         * InputAssistanceInspector.updateState.  The value semantics are up to the
         * given InputAssistanceInspector.
         *
         * @return the value of this entry
         */
        public String getValue();

        /**
         * Gets the ArgumentList associated with this entry.
         * @return null if no parameters were specified
         * @see ArgumentList
         */
        public ArgumentList getParameters();
    }

    /**
     * Gets a validation entry given the entry context specified by controlName and parameters.
     * @param controlName the control name of the input assistance
     * @param parameters the parameters object associated with this instance of the same
     * input assistance
     * @return the validation entry if any, null if it does not exist
     */
    public IValidationEntry getEntry(String controlName, ArgumentList parameters);

    /**
     * Gets all entries for the given control name
     * @param controlName
     * @return a list of entries for this controlname, null if the control name does not exist in
     * the manager
     */
    public List<IValidationEntry> getEntries(String controlName);

    /**
     * Add an entry to the container, along with a state value, and some control params.
     * @param controlName the control name that has this state
     * @param parameters the argument list object containing the state information for this
     * entry.
     * @param value the string representation of the state that the inspector wishes
     * the validation framework to be aware of.
     */
    public void addEntry(String controlName, String value, ArgumentList parameters);

    /**
     * Removes a validation entry by name and argument list
     * @param controlName the name of the entry container - basically the inspector name
     * @param args the argument list to find the specific instance of the entry
     */
    public void removeEntry(String controlName, ArgumentList args);

    /**
     * Remove all entries for a given control name
     * @param controlName the groupid/key that identifies a group of entries.
     */
    public void removeEntries(String controlName);

}
