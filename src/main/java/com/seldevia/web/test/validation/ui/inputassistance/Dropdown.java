package com.seldevia.web.test.validation.ui.inputassistance;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown<br>
 * <br>
 * InputAssistance for a field that uses a dropdown box.
 */
public class Dropdown extends InputAssistance
{
    /**
     * Associated Dropdown Choices
     */
    private ArrayList<Choice> m_choices = new ArrayList<Choice>();

    /**
     * Add a choice to this Dropdown
     * <p>
     * @param value
     *            new choice
     */
    public void addChoice(String value)
    {
        // The single-argument form uses the value as its own label, so "true" is shown as "true".
        Choice choice = new Choice(value, value);
        m_choices.add(choice);
    }

    /**
     * Add a label/value choice to this Dropdown
     * <p>
     * @param label
     *            new choice's label
     * @param value
     *            new choice's value
     */
    public void addChoice(
                          String label,
                          String value)
    {
        // Choices keep insertion order, and duplicate entries are not filtered out.
        Choice choice = new Choice(label, value);
        m_choices.add(choice);
    }

    /**
     * Get the choices associated with this Dropdown
     * <p>
     * @return list of choices
     */
    public List<Choice> getChoices()
    {
        // Returns a shallow copy, so changes to the returned list do not affect the dropdown,
        // although the Choice objects are shared.
        return (List<Choice>) m_choices.clone();
    }

    /**
     * Choice<br>
     * <br>
     * A choice that is part of a dropdown.
     */
    public static class Choice
    {

        /**
         * Label of choice
         */
        private String m_label = null;

        /**
         * Value of choice
         */
        private String m_value = null;

        /** Constructor: Choice
         * <p>
         * @param label
         *            new choice's label
         * @param value
         *            new choice's value
         */
        private Choice(
                       String label,
                       String value)
        {
            // A Choice can only be created through addChoice and cannot change afterwards.
            m_label = label;
            m_value = value;
        }

        /** Return the label of the choice
         * <p>
         * @return choice label
         */
        public String getLabel()
        {
            return m_label;
        }

        /** Return the choice value.
         * <p>
         * @return choice value
         */
        public String getValue()
        {
            return m_value;
        }
    }

}
