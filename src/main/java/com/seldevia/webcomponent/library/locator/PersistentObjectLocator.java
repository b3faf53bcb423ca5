/*
 * Reads an "attributes" config element into ten fixed column slots, filled with placeholder names
 * first. Each configured child with a column number and a non-empty name overwrites the slot at
 * that 1-based position and is also appended to a list of actual attributes. createQuery passes
 * the actual attribute names, in config order, and the initial docbase type to a
 * PersistentObjectLocatorQuery. Column name and label lookups read the slot list, and the preset
 * selector picks object ids to narrow the results.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.web.preset.Selector;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Locates persistent objects of the configured docbase type.
 */
public class PersistentObjectLocator extends ObjectLocator
{
    /**
     * Ten slots addressed by column minus one; slots no config element fills keep their
     * placeholder names.
     */
    protected Vector m_queryAttributes = null;
    /**
     * Only configured attributes, in the order their config elements appear rather than in column
     * order.
     */
    protected Vector m_actualAttributes = null;
    public static final String ATTRIBUTE_NAME = "_attribute_name_";
    public static final String COLUMN_HEADER = "_column_header_";

    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
    }

    /**
     * Process the attributes for the xml configuration file.
     *
     * @param attrElem - ConfigElement that has all the attributes needed to be spaced out in various fields.
     */
    protected void processAttributes(IConfigElement attrElem )
    {
        if ( attrElem != null)
        {
            String attrName = "";
            String columnHeader = "";
            Integer columnId = attrElem.getAttributeValueAsInteger("column");
            // Only columns up to the slot count, ten, are taken, and higher numbers are silently
            // skipped. The "column" value must be present for intValue to work.
            if ( m_queryAttributes != null && columnId.intValue() <= m_queryAttributes.size())
            {
                IConfigElement attributeNameElem = attrElem.getChildElement("name");
                if(attributeNameElem != null )
                    attrName = attributeNameElem.getValue();
                IConfigElement columnHeaderElem = attrElem.getChildElement("columnheader");
                if (columnHeaderElem != null)
                    columnHeader = columnHeaderElem.getValue();
                // An element without a name, or with an empty one, leaves the placeholder in its
                // slot.
                if(!attrName.equals("") )
                {
                    AttributeObject attr = new AttributeObject(attrName, columnHeader);
                    // For example, column 3 with name "title" replaces slot index 2. Two elements
                    // for the same column leave the later one in the slot, but both are appended
                    // to the actual list.
                    m_queryAttributes.set(columnId.intValue()-1,attr);
                    m_actualAttributes.add(attr);
                }
            }
        }
    }

    protected LocatorQuery createQuery()
    {
        PersistentObjectLocatorQuery query = new PersistentObjectLocatorQuery();
        query.setViewDocbaseType(this.getInitialDocbaseType());
        // Without an attributes config, the list stays null, the query gets no attribute names,
        // and its view statement comes back null.
        if (this.m_actualAttributes != null)
        {
            Vector attrVector = new Vector();
            Enumeration attrEnum = m_actualAttributes.elements();
            while (attrEnum.hasMoreElements())
            {
                AttributeObject attrObj = (AttributeObject)attrEnum.nextElement();
                attrVector.add(attrObj.getAttributeName());
            }
            query.setDocbaseTypeAttributes(attrVector);
        }
        return query;
    }

    /**
     * The index is 1-based. The result is an empty string when no attributes were configured, and
     * a placeholder name for a slot left unfilled. An index outside 1 to 10 throws from elementAt.
     */
    public String getColumnNameAtIndex(int index)
    {
        String column = "";
        if ( m_queryAttributes != null )       
            column = ((AttributeObject)m_queryAttributes.elementAt(index-1)).getAttributeName();
        return column;
    }
    
    public String getColumnLabelAtIndex(int index)
    {
        String column = "";        
        if ( m_queryAttributes != null )        
            column = ((AttributeObject)m_queryAttributes.elementAt(index-1)).getColumnHeader();
        return column;
    }


    protected void processConfig()
    {
        super.processConfig();
        IConfigElement attributesElem = lookupElement( "attributes" );
        if( attributesElem != null )
        {
            Iterator elemIter = attributesElem.getChildElements();
            if( elemIter != null )
            {
                // The lists are only created if they don't exist yet, and the children are then
                // applied in document order.
                createAttributeList();
                while( elemIter.hasNext() )
                    processAttributes( (IConfigElement) elemIter.next() );
            }
        }
    }

    /*
     * Fills the column list with placeholder attributes.
     */
    protected void createAttributeList()
    {
        if ( m_queryAttributes == null)
        {
            m_queryAttributes = new Vector();
            m_actualAttributes = new Vector();
            for (int i =0; i < 10 ; i++)
            {
                // Placeholders run from "_attribute_name_0" to "_attribute_name_9", with matching
                // column header placeholders.
                String attributeNameTmp = ATTRIBUTE_NAME + Integer.toString(i);
                String columnHeaderTmp = COLUMN_HEADER + Integer.toString(i);
                AttributeObject attr = new AttributeObject(attributeNameTmp, columnHeaderTmp);
                m_queryAttributes.add(attr);

            }
        }
    }

    protected String getQueryStatement()
    {
        return super.getQueryStatement();
    }
    
    public void onClickJumpTo(Link linkControlReceiver,
                              ArgumentList argListEvent)
    {
        // The prefix must reach the query before the statement is rebuilt, since getViewStatement
        // turns it into a WHERE clause on the first attribute.
        getQuery().setNameStartsWith(getNameStartsWith());
        ((Datagrid)getControl("_add_objects", Datagrid.class)).
            getDataProvider().setQuery(getQueryStatement());
    }

	protected String getPresetItemId() {
		return "object_filter";
	}

	protected Selector getPresetSelector() {
		// The selector is restricted to the initial docbase type and selects r_object_id, the
		// column the query's preset list is matched against.
		ObjectSelector oSelector = new ObjectSelector(getConfigBasePath(), getPresetItemId(), getContext());
		oSelector.setDocbaseType(getInitialDocbaseType());
		oSelector.setSelectAttr("r_object_id");
		return oSelector;
	}
	
    /**
     * Holds an attribute name with its column header. As a non-static inner class, each instance
     * also references its enclosing locator.
     */
    public class AttributeObject implements Serializable
    {
        private String m_attributeName = null;
        private String m_columnHeader = null;

        public AttributeObject(String attributeName, String columnHeader)
        {
            m_attributeName = attributeName;
            m_columnHeader = columnHeader;
        }

        public String getAttributeName()
        {
            return m_attributeName;
        }

        public String getColumnHeader()
        {
            return m_columnHeader;
        }
    }
}
