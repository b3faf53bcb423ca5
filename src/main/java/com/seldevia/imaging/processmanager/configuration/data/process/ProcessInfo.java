package com.seldevia.imaging.processmanager.configuration.data.process;

import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;

import java.util.List;

/**
 * This class represents a business process that can be assigned to
 * different application roles
 *
 */

public class ProcessInfo extends ApplicationComponent 
{
    /**
     * Declared but never assigned or read in this class, so it stays null for every instance.
     */
    @SuppressWarnings("unused")
	private List<TaskSpaceTab> m_assginedTabs;

    /**
     * Construct an object to holds configuration data about a process. 
     *
     * @param objectName
     *            object name
     * @param objectLabel
     *            object label
     * @param bChecked
     *            configuration assign status
     * @param bModified
     *            configuration modification status
     * @param version
     *            configuration data version
     * @param objectId
     *            configuration data object id
     * @param xml
     *            configuration data serialized xml string
     */
    public ProcessInfo(String objectName, String objectLabel,
            boolean bChecked, boolean bModified, String version, String objectId, String xml) {
        // 8 is the process component type
        super(objectName, objectLabel, bChecked, bModified, 8,
        		objectId, xml);
    }
}
