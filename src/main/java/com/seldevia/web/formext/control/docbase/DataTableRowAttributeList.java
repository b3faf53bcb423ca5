/*
 * Builds the attribute category list for a data table row from its schema's display configuration
 * instead of from type attributes. The result has one category, named after that configuration,
 * holding an Attribute for each schema column whose id the configuration lists. Some column type
 * codes mark the attribute as pseudo with a rendering type, and code 13 may add a second attribute
 * read through a query. A DfException is rethrown wrapped in a runtime exception.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableManager;
import com.seldevia.services.collaboration.IDataTableQuery;
import com.seldevia.services.collaboration.IDataTableRowDisplay;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;

public final class DataTableRowAttributeList extends DocbaseAttributeList
{
    @Override
	protected AttributeCategoryList getSortedAttributeCategoryList()
    {
        AttributeCategoryList result = new AttributeCategoryList();

        // The DocbaseObject control on this form supplies both the row's type and the session used
        // below.
        DocbaseObject dbObject = (DocbaseObject)getForm().getControl(getObject());

        try
        {
            IDataTableManager dataTableMgr = (IDataTableManager)DfcUtils.getClientX().getLocalClient().newModule(SessionManagerHttpBinding.getCurrentDocbase(), IDataTableManager.class.getName(), SessionManagerHttpBinding.getSessionManager());

            IDataTableSchema schema = dataTableMgr.fetchSchema(dbObject.getType());
            // The display configuration is fetched with the fixed arguments application and
            // webtop.
            IDataTableRowDisplay displayConfig = schema.getDisplayConfig(dbObject.getDfSession(), "application", "webtop");

            AttributeCategory category = new AttributeCategory(displayConfig.getName(), displayConfig.getLabel());
            result.addCategory(category);
             
            //Create a query on the data table schema
            IDataTableQuery dataTableQuery = dataTableMgr.newQuery(schema);
   
            //Add attributes in display config to a list (ArrayList)
            int nCount = displayConfig.getAttributeCount();
            // The configured ids are gathered only for the membership test; the output order
            // follows the schema's column order, not this list.
            ArrayList attribNames = new ArrayList();
            for(int i =0; i < nCount; i++) {
                attribNames.add(displayConfig.getAttributeName(i));
            }

            IDfList columnDefinitions = schema.enumColumns();

            // Shared by parent and sub-attributes, so ordinals stay consecutive: columns A, B
            // (with a sub-attribute) and C get 0, 1, 2 for B's sub, and 3.
            int catOrdinal = 0;

            for (int j = 0; j < columnDefinitions.getCount(); j++)
            {
                IDataTableColumn col = (IDataTableColumn) columnDefinitions.get(j);
                String colId = col.getId();
                //If column id is in display config list, add it to result
                if(attribNames.contains(colId)) {
                    Attribute subAttribute = null;
                    // The attribute's id is the column id and its name is the column name; the
                    // category's display name ties it to the single category.
                    Attribute attr = new Attribute(colId, col.getName(), category.getDisplayName(), false, false, catOrdinal++);
                    
                    // The query is narrowed to this one column. The first returned string is split
                    // on commas, and its trimmed second part, if not empty, names a sub-attribute.
                    // For example, "a,b" yields the sub-attribute b.
                    if (col.getType() == 13)
                    {
                        //check whether the column names a second attribute
                        dataTableQuery.setColumnIds(new String[] {colId});
                        String[] attrStrings = dataTableQuery.getAttributes();
                        if(attrStrings != null && attrStrings.length != 0) {
                            String[] attrName = attrStrings[0].split(",");
                            if(attrName.length > 1 && attrName[1].length() > 0)  {
                                subAttribute = new Attribute(attrName[1].trim(), "", category.getDisplayName(), false, false, catOrdinal++);
                                
                            }
                        }
                    }
                    else if(col.getType() == 1) {
                        // Codes 1, 6 and 5 each make the attribute pseudo, with the rendering
                        // types rich_text, trafficlight and yes_no.
                        attr.setIsPseudo(true);
                        attr.setPseudoType("rich_text");
                    }
                    else if(col.getType() == 6) {
                        attr.setIsPseudo(true);
                        attr.setPseudoType("trafficlight");
                    }
                    else if(col.getType() == 5) {
                        attr.setIsPseudo(true);
                        attr.setPseudoType("yes_no");
                    }
                    else if(col.getType() == 8) {
                        String[] visibleMembers = col.getMembers();
                        // For code 8, only a column with no visible members becomes pseudo;
                        // whether it allows multiple choices selects multimember or singlemember.
                        // A column that lists members stays a plain attribute.
                        if (visibleMembers == null || visibleMembers.length == 0) {
                        	//this is an open membership column.
                        	attr.setIsPseudo(true);
                        	if (col.getAllowMultipleChoices())
                        		attr.setPseudoType("multimember");
                        	else
                        		attr.setPseudoType("singlemember");
                        }
                    }
                    category.addAttribute(attr);
                    // The sub-attribute is added straight after its parent, so the two stay
                    // adjacent in the category.
                    if(subAttribute != null) {
                        category.addAttribute(subAttribute);
                    }
                 }
            }
        }
        catch (DfException dfe)
        {
        	throw new WrapperRuntimeException("Error in DataTableAttributeList", dfe);
        }

        return result;
    }
}
