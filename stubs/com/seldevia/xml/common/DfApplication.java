// Stand-in for the XML-application library: an XML application, as read from its configuration file: whether
// work in progress (files that do not parse) is allowed, and the link rules (element, attribute) that name other
// files.
package com.seldevia.xml.common;

import java.util.ArrayList;
import java.util.List;

public class DfApplication
{
    /** Work-in-progress settings of an application. */
    public static class Wip
    {
        private final boolean m_allowed;

        public Wip(boolean allowed)
        {
            m_allowed = allowed;
        }

        public boolean canAllowWIP()
        {
            return m_allowed;
        }
    }

    /** A rule: the attribute of the element holds a link (an empty attribute: the element's text). */
    public static class LinkRule
    {
        private final String m_element;
        private final String m_attribute;

        public LinkRule(String element, String attribute)
        {
            m_element = element;
            m_attribute = attribute;
        }

        public String getElement()
        {
            return m_element;
        }

        public String getAttribute()
        {
            return m_attribute;
        }
    }

    /** One application. */
    public static class App
    {
        public String name;
        public Wip wip = new Wip(false);
        private final List<LinkRule> m_linkRules = new ArrayList<LinkRule>();

        public void addLinkRule(LinkRule rule)
        {
            m_linkRules.add(rule);
        }

        public List<LinkRule> getLinkRules()
        {
            return new ArrayList<LinkRule>(m_linkRules);
        }
    }
}
