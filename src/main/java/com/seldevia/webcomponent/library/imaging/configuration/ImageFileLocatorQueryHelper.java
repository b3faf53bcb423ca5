/*
 * Builds and caches the filter expression that limits a locator query to gif, jpeg and png
 * content, with the column optionally prefixed by the query's view alias.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

import java.io.Serializable;

public class ImageFileLocatorQueryHelper
    implements Serializable
{

    private Expression m_fileFilter;
    private SysObjectLocatorQuery m_parent;
    private String m_viewAlias;

    /**
     * A null alias leaves the columns unqualified; a null parent is rejected at construction.
     */
    public ImageFileLocatorQueryHelper(String viewAlias, SysObjectLocatorQuery parent)
    {
        m_fileFilter = null;
        m_viewAlias = "";
        if (parent == null)
        {
            throw new NullPointerException("Argument cannot be null.");
        } else
        {
            m_parent = parent;
            if (viewAlias != null)
                m_viewAlias = viewAlias;
            return;
        }
    }

    protected Expression getFileFilter()
    {
        String aliasDot = "";
        // Built once and reused. With alias "d" the text is "d.a_content_type = 'gif' OR
        // d.a_content_type = 'jpeg' OR d.a_content_type = 'png' ".
        if (m_fileFilter == null)
        {
            if (m_viewAlias.length() > 0){ aliasDot = m_viewAlias + '.';}
            StringBuffer buff = new StringBuffer(175);
            buff.append(aliasDot);
            buff.append("a_content_type = 'gif' OR ");
            buff.append(aliasDot);
            buff.append("a_content_type = 'jpeg' OR ");
            buff.append(aliasDot);
            buff.append("a_content_type = 'png' ");
            m_fileFilter = new ParsedExpression(buff.toString());
        }
        return m_fileFilter;
    }
}
