package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

/**
 * This class subclasses from <b>{@link com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery }</b>
 * and builds the Docbase locator component query statement.<p>
 *
 * The method <b>{@link ImageFileLocatorQuery#getNonContainerStatement(StringBuffer, String) }</b> builds
 * the query statement by appending the filter images to it.<br>
 *
 */

public class ImageFileLocatorQuery
    extends SysObjectLocatorQuery
{
    private ImageFileLocatorQueryHelper m_helper;

    public ImageFileLocatorQuery()
    {
        // The helper is built with the view alias and this query, since the filter column names
        // need the alias as a prefix.
        m_helper = new ImageFileLocatorQueryHelper(getViewAlias(), this);
    }

    protected void getNonContainerStatement(StringBuffer statement, String qualification)
    {
        // The filter clause is added before the parent builds the statement so that it is included
        // in that statement.
        addFilterImagesWhereClause();
        super.getNonContainerStatement(statement, qualification);
    }

    protected void addFilterImagesWhereClause()
    {
        addWhereClause("AND", m_helper.getFileFilter());
    }

    protected String getViewStatement()
    {
        return super.getViewStatement();
    }

}
