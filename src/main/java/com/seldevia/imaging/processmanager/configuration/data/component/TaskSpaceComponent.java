package com.seldevia.imaging.processmanager.configuration.data.component;

/**
 * This class represents a task space for the retrieval of business
 * documents that can be assigned to different application roles
 *
 */

public class TaskSpaceComponent extends ApplicationComponent 
{
    /**
     * Template type is the only field this class adds, and unlike the inherited fields it can be
     * replaced after construction.
     */
    private String  m_templateType;

    /**
     * Construct an object to holds configuration data about a task space.
     *
     * @param objectName
     *            object name
     * @param objectLabel
     *            object label
     * @param bChecked
     *            configuration assign status
     * @param bModified
     *            configuration modification status
     * @param templateType
     *            configuration task space template type
     * @param objectId
     *            configuration data object id
     * @param xml
     *            configuration data serialized xml string
     */
    public TaskSpaceComponent(String objectName, String objectLabel,
            boolean bChecked, boolean bModified, String templateType, String objectId, String xml) {
        // 25 is the task space template component type
        super(objectName, objectLabel, bChecked, bModified, 25,
        		objectId, xml);
        // Stored as given; a null here makes getTemplateType return null.
        m_templateType = templateType;
    }

    /**
     * Return the task space template type
     *
     * @return task space template type
     */
    public String getTemplateType() {
        return m_templateType;
    }

    /**
     * Set the task space template type
     *
     * @param templateType
     *            task space template type
     */
    public void setTemplateType(String templateType) {
        // No check is made, so null or an empty string is stored as is.
        m_templateType = templateType;
    }
}
