package com.seldevia.imaging.processmanager.configuration.data.type;

import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;

/**
 * This class represents an object type that is part of a TaskSpace application. Types are equal
 * by name.
 */
public class TypeInfo extends ApplicationComponent
{
    /**
     * Construct an object to hold configuration data about an object type.
     *
     * @param objectName
     *            type name
     * @param objectLabel
     *            type label
     * @param bChecked
     *            configuration assign status
     * @param bModified
     *            configuration modification status
     * @param objectId
     *            object id of the type
     */
    public TypeInfo(String objectName, String objectLabel, boolean bChecked, boolean bModified,
            String objectId)
    {
        // Every TypeInfo passes ITaskSpaceApplication.TYPE_TYPE and an empty final argument, so
        // only the name, label, both flags and the object id vary between instances.
        super(objectName, objectLabel, bChecked, bModified, ITaskSpaceApplication.TYPE_TYPE,
                objectId, "");
    }
}
