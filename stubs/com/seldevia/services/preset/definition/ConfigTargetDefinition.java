// Stand-in for the preset service library: the configuration element a preset item changes (element name, input source, path).
package com.seldevia.services.preset.definition;

public class ConfigTargetDefinition
{
    private final String m_id;
    private final String m_name;
    private final String m_inputSource;
    private final String m_pathExpression;

    public ConfigTargetDefinition(String id, String name, String inputSource, String pathExpression)
    {
        m_id = id;
        m_name = name;
        m_inputSource = inputSource;
        m_pathExpression = pathExpression;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getInputSource()
    {
        return m_inputSource;
    }

    public String getPathExpression()
    {
        return m_pathExpression;
    }
}
