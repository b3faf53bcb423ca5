/*
 * A form control that stores display options (two css classes and two show flags) and a search
 * template. The template is held either as a repository object id or as an in-memory object.
 * getTemplate prefers the id and loads the template through SearchUtil on each call, falling back
 * to the stored object only when no id is set.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.services.searchtemplates.ISearchTemplate;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.SearchUtil;

public class SearchTemplateHiddenFixedList extends Control{

    private String m_strTemplateId = null;
    private String m_cssclassText = null;
    private String m_cssclassLabel = null;
    private boolean m_bshowSources = true;
    private boolean m_bshowFixed = false;
    /**
     * Transient, so it is not serialized with the control; after deserialization it is null and
     * only the id can supply a template.
     */
    private transient ISearchTemplate m_template = null;

    public void setObjectId(String objectId)
    {
        m_strTemplateId = objectId;
    }
    public String getObjectId()
    {
        return m_strTemplateId;
    }

    public void setCssclasstext(String cssclassText)
    {
        m_cssclassText = cssclassText;
    }
    public String getCssclasstext()
    {
        return m_cssclassText;
    }

    public void setCssclasslabel(String cssclassLabel)
    {
        m_cssclassLabel = cssclassLabel;
    }
    public String getCssclasslabel()
    {
        return m_cssclassLabel;
    }

    public void setShowsources(boolean bShow)
    {
        m_bshowSources = bShow;
    }
    public boolean isShowsources()
    {
        return m_bshowSources;
    }

    public void setShowfixedconstraints(boolean bShow)
    {
        m_bshowFixed = bShow;
    }
    public boolean isShowfixedconstraints()
    {
        return m_bshowFixed;
    }

    /**
     * Gets ISearchTemplate object
     * @return the search template
     */
    public ISearchTemplate getTemplate()
    {
        // Nothing is cached, so each call made while an id is set loads the template again.
        ISearchTemplate retval = null;
        if (m_strTemplateId!=null)
            retval = SearchUtil.getSearchTemplateObject(m_strTemplateId);
        else
            retval = m_template;

        return retval;
    }
    /**
     * Sets ISearchTemplate object
     * @param template the search template
     */
    public void setTemplate(ISearchTemplate template)
    {
        // Setting a non-null template clears the id so that getTemplate returns this object.
        // Passing null leaves any id in place.
        m_template = template;
        //mark that the template should not be read from the repository
        if(template!=null)
            m_strTemplateId = null;
    }
}
