package com.seldevia.web.test.validation.ui.inputassistance;

import java.util.ArrayList;
import java.util.List;

/**
 * RadioGroup<br>
 * <br>
 * InputAssistance for fields with radio buttons.
 */
public class RadioGroup extends InputAssistance
{
    /**
     * Array of radio buttons options
     */
    private ArrayList<RadioOption> m_options = new ArrayList<RadioOption>();

    /**
     * Add a choice to this radio group
     * <p>
     *
     * @param imagePath
     *            image path
     * @param label
     *            new choice's label
     * @param value
     *            new choice's value
     */
    public void addChoice(
                          String imagePath,
                          String label,
                          String value)
    {
        // Options keep insertion order, and duplicates are kept.
        RadioOption radioOption = new RadioOption(imagePath, label, value);
        m_options.add(radioOption);
    }

    /**
     * Get the choices associated with this radio group
     * <p>
     *
     * @return list of choices
     */
    public List<RadioOption> getChoices()
    {
        // Returns a shallow copy, so changes to the returned list do not affect the group,
        // although the RadioOption objects are shared.
        return (List<RadioOption>) m_options.clone();
    }

    /**
     * RadioOption<br>
     * <br>
     * A single option that is part of a a radio group.
     */
    public static class RadioOption
    {
        /**
         * Image Path
         */
        private String m_imagePath = null;

        /**
         * Label
         */
        private String m_label = null;

        /**
         * Value
         */
        private String m_value = null;

        /**
         * Constructor: RadioOption
         *
         * @param imagePath
         *            image path
         * @param label
         *            option label
         * @param value
         *            option value
         */
        private RadioOption(
                            String imagePath,
                            String label,
                            String value)
        {
            // A RadioOption can only be created through addChoice and cannot change afterwards.
            m_imagePath = imagePath;
            m_label = label;
            m_value = value;
        }

        /**
         * Return the image path
         * <p>
         *
         * @return image path
         */
        public String getImagePath()
        {
            return m_imagePath;
        }

        /**
         * Label value
         * <p>
         *
         * @return choice label
         */
        public String getLabel()
        {
            return m_label;
        }

        /**
         * Return the choice value.
         * <p>
         *
         * @return choice value
         */
        public String getValue()
        {
            return m_value;
        }
    }
}
