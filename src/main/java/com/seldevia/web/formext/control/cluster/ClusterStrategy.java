/*
 * Serializable description of one clustering strategy: id, NLS key, icon, a threshold that
 * defaults to 3, and an ordered list of attribute names. addAttribute splits comma-separated text,
 * addAttributes appends whole strings, and getStrAttributesList joins the list back with commas.
 */
package com.seldevia.web.formext.control.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ClusterStrategy implements Serializable
{

    private String m_strategyId;
	
    private String m_strategyNlsId;

    private int m_threshold = 3; // the strategy criteria number required to create a cluster level

    private List<String> m_attributeList;

    private String m_icon;

    private static String ATTRIBUTE_SEPARATORS = ",";


	public ClusterStrategy()
    {
		m_attributeList = new ArrayList<String>(5);
	}


    public ClusterStrategy(String strategyId, String strategyNLSId)
    {
		m_strategyId = strategyId;
		m_strategyNlsId = strategyNLSId;
		m_attributeList = new ArrayList<String>(5);
	}

	public void addAttribute(String attributes)
    {
        // For "a,,b" the tokens are "a" and "b"; spaces are not trimmed, so "a, b" keeps " b" with
        // its leading space.
        StringTokenizer st = new StringTokenizer(attributes, ATTRIBUTE_SEPARATORS);
        while (st.hasMoreTokens())
        {
            String argvs = st.nextToken();
            if (argvs.length() > 0)
            {
                m_attributeList.add(argvs);
            }
        }
	}

	public void addAttributes(List<String> list)
    {
		m_attributeList.addAll(list);
	}

    public void setId(String id)
    {
        m_strategyId = id;
    }

    public void setNlsId(String nlsId)
    {
        m_strategyNlsId = nlsId;
    }

    public String getId()
    {
		return m_strategyId;
	}

    public String getNlsId()
    {
		return m_strategyNlsId;
	}

    /**
     * Returns the live list, so a caller's changes alter this strategy.
     */
    public List<String> getAttributesList()
    {
         return m_attributeList;
    }

    public String getStrAttributesList()
    {
        StringBuffer sb = new StringBuffer(500);
        for (String attributes : m_attributeList)
        {
            sb.append(attributes).append(ATTRIBUTE_SEPARATORS);
        }

        // Drops the trailing separator: ["a","b"] gives "a,b", and an empty list gives an empty
        // string.
        if (sb.length() > 0)
        {
            sb.deleteCharAt(sb.length() - 1);
        }
        
        return sb.toString();
    }

	public String getIcon()
    {
		return m_icon;
	}

    public void setIcon(String icon)
    {
         m_icon = icon;
    }

    public int getThreshold()
    {
        return m_threshold;
    }

    public void setThreshold(int threshold)
    {
         m_threshold = threshold;
    }

}
