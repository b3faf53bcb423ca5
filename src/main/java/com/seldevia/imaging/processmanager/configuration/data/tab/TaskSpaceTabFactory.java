/*
 * Creates tabs by reflection from a static map of tab type to implementation class name.
 * setTabDataImplClassesLookup must be called before createTab. createTab looks up the type, loads
 * the mapped class and invokes its eight-argument constructor, and a type with no entry gets a
 * plain TaskSpaceTab. One static field holds the map for all callers.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class TaskSpaceTabFactory {
    /**
     * A raw map whose values are read as String class names; null until
     * setTabDataImplClassesLookup runs.
     */
    private static HashMap tabDataImplClassesLookup = null;

    public static TaskSpaceTab createTab(String name, String label,
            boolean enabled, boolean visible, String type, String descr,
            String toolTip, String data) throws ConfigServiceException {
        TaskSpaceTab tab = null;

        // Without the map no type can be resolved, so createTab fails outright instead of falling
        // back to the base class.
        if (tabDataImplClassesLookup == null) {
            throw new ConfigServiceException(
                    "The Mapping between tab types and tab data implmentation classes has not been initialized. " +
                    "Please ensure the setTabDataImplClassesLookup() method is called, and the tabclasses_config.xml is properly formed.");
        }
        String implClassName = (String) tabDataImplClassesLookup.get(type);

        if (implClassName != null) {
            Class tabConfigDataClass = null;
            try {
                tabConfigDataClass = Class.forName(implClassName);
                // Boolean.TYPE is primitive boolean, so the class needs a public constructor
                // taking exactly (String, String, boolean, boolean, String, String, String,
                // String), as TaskSpaceTab and its subclasses here declare.
                Class[] ctorParamTypes = { String.class, String.class,
                        Boolean.TYPE, Boolean.TYPE, String.class, String.class,
                        String.class, String.class };
                Constructor ctor = tabConfigDataClass
                        .getConstructor(ctorParamTypes);

                // Constructor.newInstance unwraps the boxed Boolean arguments to boolean.
                Object[] ctorParams = { name, label, Boolean.valueOf(enabled),
                        Boolean.valueOf(visible), type, descr, toolTip, data };
                tab = (TaskSpaceTab) ctor.newInstance(ctorParams);
            } catch (Exception e) {
                // Any failure, such as a missing class, no matching constructor or a class that is
                // not a TaskSpaceTab, is logged and rethrown as a ConfigServiceException that
                // carries the cause.
                DfLogger.error(null, "Failed to insantiate class:"
                        + implClassName + ". " + e.getMessage(), null, e);
                throw new ConfigServiceException("Failed to insantiate class:"
                        + implClassName + ". " + e.getLocalizedMessage(), e);
            }
        } else {
            // A type missing from the map is not an error; it gets the base TaskSpaceTab.
            tab = new TaskSpaceTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        }

        return tab;
    }

    /**
     * Sets the mapping table between tab types and implementation classes
     * @param tabDataImplClassesLookup mapping table between tab types and implementation class names
     */
    public static void setTabDataImplClassesLookup(
            HashMap tabDataImplClassesLookup) {
        TaskSpaceTabFactory.tabDataImplClassesLookup = tabDataImplClassesLookup;
    }

    /**
     * Gets the mapping table between tab types and implementation classes
     * @return mapping table between tab types and implementation class names
     */
    public static HashMap getTabDataImplClassesLookup() {
        return tabDataImplClassesLookup;
    }

}
