package com.seldevia.webcomponent.library.presets.scopes;

import java.util.List;
import java.util.Map;

/**
 * Describes the scopes that restrict which preset instances apply to a component, along with the
 * package name and description they belong to.
 */
public interface IPresetScopeProvider
{
    //-------------------------------------------------------------------------
    // P U B L I C  M E T H O D S
    //-------------------------------------------------------------------------

    /*
     * Return true if the scope provider is in a valid state, otherwise false.  The
     * notion of basic data validity is defined by the provider.
     */
    boolean isDataValid();

    /*
     * Return the preset package name associated with the PresetScopeProvider's
     * component.
     */
    String getPresetPackageName();

    /*
     * Return the description of the preset package associated with the
     * PresetScopeProvider's component.
     */
    String getPresetPackageDescription();

    /*
     * Return the identifier of the component being scoped.
     */
    public String getComponentId();

    /*
     * Return preset instance scopes and corresponding scope values.
     */
    PresetScope[] getPresetScopes();

    //-------------------------------------------------------------------------
    // S T A T I C  I N N E R  C L A S S E S
    //-------------------------------------------------------------------------

    /*
     * PresetScope is the data container for a scope definition and
     * a corresponding scope value.
     */
    public static class PresetScope
    {
        private List<String> m_values = null;
        private String m_presetScopeName = null;
        private String m_packageName = null;
        private String m_sourceId = null;
        private String m_sourceLabel = null;
        private Map<String,List<String>> m_valueDescriptor = null;

        /**
         * Leaves the value descriptor null. Use the four-argument constructor when callers will
         * read getScopeValueDescriptor.
         */
        public PresetScope(String scopeName, String definitionName, List<String> values)
        {
            // The caller's list is stored as it is, so later changes the caller makes to it show
            // through getScopeValues.
            m_values = values;
            m_presetScopeName = scopeName;
            // The definitionName argument is stored as the package name and is returned by
            // getPackageDefinitionName.
            m_packageName = definitionName;
        }

        public PresetScope(String scopeName, String definitionName, List<String> values,
                Map<String,List<String>> descriptor)
        {
            m_values = values;
            m_presetScopeName = scopeName;
            m_packageName = definitionName;
            m_valueDescriptor = descriptor;
        }

        /**
         * Source id and label are optional and stay null unless they are set after construction.
         */
        public void setSourceId(String id)
        {
            m_sourceId = id;
        }

        /*
         * Return the id of the object that is scoping the preset instances
         * (for example, a repository folder).
         */
        public String getSourceId()
        {
            return m_sourceId;
        }

        public void setSourceLabel(String label)
        {
            m_sourceLabel = label;
        }

        /*
         * Return the UI label of the object that provided the source id (for
         * example, the label of the folder selected from a folder browser).
         */
        public String getSourceLabel()
        {
            return m_sourceLabel;
        }

        public String getScopeName()
        {
            return m_presetScopeName;
        }

        public String getPackageDefinitionName()
        {
            return m_packageName;
        }

        /*
         * Return the list of values for the given scope that will be used to
         * restrict the scope.  The way the values are interpreted depends on
         * the definition of the scope.
         */
        public List<String> getScopeValues()
        {
            return m_values;
        }

        /*
         * Return additional descriptive information about the scope that
         * further restricts the scope.
         */
        public Map<String,List<String>> getScopeValueDescriptor()
        {
            // This is null when the three-argument constructor was used.
            return m_valueDescriptor;
        }
    }

}
