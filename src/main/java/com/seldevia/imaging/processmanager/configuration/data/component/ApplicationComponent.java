package com.seldevia.imaging.processmanager.configuration.data.component;

import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;

/**
 * This class represents all applications components that can be assigned to
 * different application roles
 *
 */

public class ApplicationComponent extends TaskSpaceConfigData 
{
    /**
     * Component type code passed in by the caller; subclasses fix it to a constant, for example 25
     * for task spaces and 8 for processes.
     */
    private int    m_type;
    private String m_objectId;

    /**
     * Construct an object to holds configuration data about an application component such as ProcessApplication, WorkQueueManager, 
     * WorkQueueAdministration, etc.
     *
     * @param objectName
     *            object name
     * @param objectLabel
     *            object label
     * @param bChecked
     *            configuration assign status
     * @param bModified
     *            configuration modification status
     * @param type
     *            configuration data type
     * @param objectId
     *            configuration data object id
     * @param xmlConfig
     *            configuration data serialized xml string
     */
    public ApplicationComponent(String objectName, String objectLabel,
            boolean bChecked, boolean bModified, int type, String objectId, String xmlConfig) {
        // Name, label, the assign and modify flags and the serialized xml are all held by the base
        // configuration data class.
        super(objectName, objectLabel, bChecked, bModified, xmlConfig);
        m_type = type;
        // Kept as given, null included; getObjectId returns it unchanged.
        m_objectId = objectId;
    }

    /**
     * Return the object id
     *
     * @return object id
     */
    public String getObjectId() {
        return m_objectId;
    }
}
