/*
 * Lists content items in a datagrid, in one of two modes chosen by the object id given to
 * updateControlsFromPath. For ids starting with "09" it shows one row per rendition of that
 * document. Otherwise it runs the inherited folder or flat-list locator query. Both modes build a
 * TableResultSet whose columns follow SELECTED_ATTRIBUTES in order, so the grid always sees the
 * same column layout. Each query opens an IDfCollection that is closed in a finally block, and
 * every DfException is rethrown as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;

import java.util.StringTokenizer;

public class DMRContentLocator extends SysObjectLocator
{

    /**
     * Column order for every result set built here; both builders index rows by this array, and
     * the parent DQL in createRenditionResultSetTable aliases one column to each of these names,
     * so the two lists must stay in step.
     */
    private final String  SELECTED_ATTRIBUTES[] = {
        "notnavigatable", "r_object_type", "r_lock_owner", "r_object_id", "selectable", 
        "r_has_frzn_assembly", "i_is_replica", "isfolder", "objname", "owner_name", 
        "r_version_label", "i_is_reference", "a_content_type", "object_name", "idunion", 
        "r_is_virtual_doc", "navigatable", "r_link_cnt", "r_assembled_from_id", "r_content_size"
    };
    /**
     * Parsed by getArrayFromString together with m_strVisibleAttrs, where "name as storage_name"
     * is reduced to its alias storage_name.
     */
    protected static final String RENDITIONS_INTERNAL_ATTRS = "r_object_id,owner_name,r_link_cnt,r_is_virtual_doc,r_object_type,r_lock_owner, i_is_reference, name as storage_name, i_is_replica";
    /**
     * The trailing comma is required: the value is appended directly before the fixed attribute
     * list of the rendition DQL and before RENDITIONS_INTERNAL_ATTRS when building allAttrs.
     */
    protected String m_strVisibleAttrs = "full_format,full_content_size,set_time,name,";

    public DMRContentLocator()
    {
    }

    public void onInit(ArgumentList argumentlist)
    {
        // Set before super.onInit so the base initialisation runs with dmr_content as the initial
        // type.
        setInitialDocbaseType("dmr_content");
        super.onInit(argumentlist);
    }

    protected String updateControlsFromPath(String folderPath, String objectId)
    {
    	boolean bIsRendition = false;
    	// Only the prefix is checked; a null id or any other prefix takes the normal folder
    	// navigation path.
    	if(objectId != null && objectId.startsWith("09")) { // object id given: list its renditions
    		bIsRendition = true;
    	}
    	
    	if(bIsRendition) {
    		// In rendition mode the grid is fed directly, with no breadcrumb or previous-container
    		// update, and folderPath is returned unchanged.
    		Datagrid datagrid = (Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            TableResultSet renditionResultSet = createRenditionResultSetTable(objectId);
            datagrid.getDataProvider().setScrollableResultSet(renditionResultSet);
            
            Panel panel1 = (Panel)getControl("attributefilter_panel0", com.seldevia.web.form.control.Panel.class);
            Panel panel2 = (Panel)getControl("attributefilter_panel1", com.seldevia.web.form.control.Panel.class);
            Panel panel3 = (Panel)getControl("attributefilter_panel2", com.seldevia.web.form.control.Panel.class);
            Panel panel4 = (Panel)getControl("attributefilter_panel3", com.seldevia.web.form.control.Panel.class);
            // Rendition rows are not built from the locator query, so the four attribute filter
            // panels are hidden in this mode.
            panel1.setVisible(false);
            panel2.setVisible(false);
            panel3.setVisible(false);
            panel4.setVisible(false);
    	}
    	else {
	        updateControlsFromViewDef(folderPath, objectId);
	        LocatorQuery locatorquery = getQuery();
	        locatorquery.setFlatListEnabled(isFlatListEnabled());
	        if(isFlatListEnabled())
	        {
	            // In flat-list mode the returned path and the recorded previous container are both
	            // null.
	            folderPath = null;
	            setBreadcrumbPath(getRootListName());
	        } else
	        {
	            // The query normalises the path after the root is stripped, and that normalised
	            // value is what gets returned and shown in the breadcrumb.
	            locatorquery.setContainerPath(stripRootPath(folderPath), objectId);
	            folderPath = locatorquery.getContainerPath();
	            setBreadcrumbPath(getRootListName() + folderPath);
	        }
	        locatorquery.setNameStartsWith(getNameStartsWith());
	        setPreviousContainerNavigated(folderPath);
	        // The statement must be built after the container path and name filter are set on the
	        // query, because it is generated from that state.
	        String queryStatement = getQueryStatement();
	        com.seldevia.web.form.control.databound.Datagrid objectsDatagrid = (com.seldevia.web.form.control.databound.Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
	        TableResultSet tableresultset = createResultSetTable(queryStatement);
	        objectsDatagrid.getDataProvider().setScrollableResultSet(tableresultset);
    	}
        return folderPath;
    }

    protected TableResultSet createResultSetTable(String dql)
    {
        IDfCollection collection = null;
        TableResultSet result;
        try
        {
            String columns[] = new String[SELECTED_ATTRIBUTES.length];
            for(int i = 0; i < SELECTED_ATTRIBUTES.length; i++)
                columns[i] = SELECTED_ATTRIBUTES[i];

            IDfQuery idfquery = new DfQuery();
            idfquery.setDQL(dql);
            collection = idfquery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            TableResultSet tableresultset = new TableResultSet(columns);
            // Each collection row becomes one String row laid out in SELECTED_ATTRIBUTES order.
            while(collection.next())
            {
                String row[] = new String[SELECTED_ATTRIBUTES.length];
                for(int j = 0; j < SELECTED_ATTRIBUTES.length; j++)
                    if(SELECTED_ATTRIBUTES[j].equals("notnavigatable"))
                    {
                        // Runs one extra query per row. If the object has renditions,
                        // notnavigatable is blanked here and navigatable is set to "y" below, so
                        // the row can be opened to list its renditions; otherwise both columns
                        // keep the values returned by the DQL.
                        if(isAnyRendition(collection.getString("r_object_id")))
                            row[j] = "";
                        else
                            row[j] = collection.getString(SELECTED_ATTRIBUTES[j]);
                    } else
                    if(SELECTED_ATTRIBUTES[j].equals("navigatable"))
                    {
                        if(isAnyRendition(collection.getString("r_object_id")))
                            row[j] = "y";
                        else
                            row[j] = collection.getString(SELECTED_ATTRIBUTES[j]);
                    } else
                    {
                        row[j] = collection.getString(SELECTED_ATTRIBUTES[j]);
                    }

                tableresultset.add(row);
            }

            result = tableresultset;
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Error creating the table result set", dfexception);
        }
        finally
        {
            // An exception thrown while closing replaces any exception already propagating from
            // the try block.
            try
            {
                if(collection != null)
                    collection.close();
            }
            catch(DfException dfexception1)
            {
                throw new WrapperRuntimeException("Failed to close collection", dfexception1);
            }
        }
        return result;
    }

    protected TableResultSet createRenditionResultSetTable(String documentId)
    {
        IDfCollection parentCollection = null;
        IDfCollection renditionCollection = null;

        TableResultSet result;
        try
        {
            // The id is spliced into DQL string literals, so each single quote is doubled, e.g.
            // a'b becomes a''b.
            String escapedId = documentId.replace("'", "''");

            StringBuffer parentDql = new StringBuffer(512);
            // The parent query fills every SELECTED_ATTRIBUTES column through aliases: constant
            // 'y' for notnavigatable and selectable, '0' for isfolder, 100 for idunion, empty
            // r_version_label and navigatable, and r_content_size taken from r_full_content_size.
            parentDql.append("SELECT ALL 'y' AS ").append("notnavigatable, o.r_object_type AS r_object_type, o.r_lock_owner AS r_lock_owner, ").append("o.r_object_id AS r_object_id, 'y' AS selectable, ").append("o.r_has_frzn_assembly AS r_has_frzn_assembly, o.i_is_replica AS i_is_replica, '0' AS isfolder, upper(o.object_name) AS objname, o.owner_name ").append("AS owner_name, '' AS r_version_label, o.i_is_reference AS i_is_reference, o.a_content_type AS a_content_type, o.object_name AS object_name, ").append("100 AS idunion, o.r_is_virtual_doc AS r_is_virtual_doc, '' AS navigatable, o.r_link_cnt AS r_link_cnt, o.r_assembled_from_id AS ").append("r_assembled_from_id, o.r_full_content_size AS r_content_size FROM dm_document o WHERE r_object_id='").append(escapedId).append("'");

            IDfQuery queryParent = new DfQuery();
            queryParent.setDQL(parentDql.toString());
            parentCollection = queryParent.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

            StringBuffer renditionDql = new StringBuffer(512);
            renditionDql.append("SELECT ");
            renditionDql.append(m_strVisibleAttrs);
            // realoid is the content object's own r_object_id; it later replaces the r_object_id
            // column of each rendition row.
            renditionDql.append("r_object_id,owner_name,r_link_cnt,r_is_virtual_doc,r_object_type,r_lock_owner, i_is_reference, name as storage_name, i_is_replica,r.r_object_id as realoid");
            renditionDql.append(" FROM dm_sysobject (ALL) s, dmr_content r, dm_store t ");
            renditionDql.append("WHERE r_object_id = ID('");
            renditionDql.append(escapedId);
            renditionDql.append("') AND ");
            // Drops the listed formats and any format whose dm_format entry has is_hidden above
            // zero.
            renditionDql.append("(full_format != 'jpeg_story'  AND full_format != 'bin'  AND full_format != 'rsrc9'  AND full_format != 'rsrc10'  AND  full_format NOT IN (select name from dm_format where is_hidden > 0) )");
            // Keeps only page 0 content whose parent_id includes the document id; the join below
            // adds the store name.
            renditionDql.append(" AND ANY (parent_id=ID('");
            renditionDql.append(escapedId);
            renditionDql.append("') AND page = 0)");
            renditionDql.append(" AND r.storage_id=t.r_object_id");
            String renditionQuery = renditionDql.toString();

            String realObjectIdAttr = "realoid";
            String contenttype = "full_format";
            // For example, allAttrs yields the names full_format, full_content_size, set_time,
            // name, r_object_id, owner_name, r_link_cnt, r_is_virtual_doc, r_object_type,
            // r_lock_owner, i_is_reference, storage_name, i_is_replica and realoid once aliases
            // are reduced.
            String allAttrs = m_strVisibleAttrs + RENDITIONS_INTERNAL_ATTRS + "," + realObjectIdAttr; 
            
            String attsArrayList[] = getArrayFromString(allAttrs, ",");
            String columns[] = new String[SELECTED_ATTRIBUTES.length];
            for(int j = 0; j < SELECTED_ATTRIBUTES.length; j++){
                columns[j] = SELECTED_ATTRIBUTES[j];
            }

            TableResultSet tableresultset = 
            new TableResultSet(columns);
            
            // If the document is not found, parentRow stays all null and each rendition row
            // carries only the three values overwritten below.
            String parentRow[] = new String[SELECTED_ATTRIBUTES.length];
        	if(parentCollection.next()){
        		for(int i = 0; i < SELECTED_ATTRIBUTES.length; i++){
        			parentRow[i] = parentCollection.getString(SELECTED_ATTRIBUTES[i]);
        		}
        	}
            
        	IDfQuery queryRenditions = new DfQuery();
            queryRenditions.setDQL(renditionQuery);
            renditionCollection = queryRenditions.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

        	while(renditionCollection.next())
        	{
        		String realObjectUnit = "";
        		String contenttypeUnit = "";
        		String objectnameUnit = "";
        		// Each row gets its own copy of the parent values, so rows do not share one array.
        		String row[] = new String[parentRow.length];
        		for(int k = 0; k < parentRow.length; k++)
        			row[k] = parentRow[k];

        		// Only realoid and full_format are read. The format fills both the content type
        		// and the object name, so each rendition row is named by its format.
        		for(int k = 0; k < attsArrayList.length; k++)
        		{
        			if(attsArrayList[k].trim().equalsIgnoreCase(realObjectIdAttr))
        			{
        				realObjectUnit = renditionCollection.getString(attsArrayList[k]);
        				continue;
        			}
        			if(attsArrayList[k].trim().equalsIgnoreCase(contenttype))
        			{
        				contenttypeUnit = renditionCollection.getString(attsArrayList[k]);
        				objectnameUnit = renditionCollection.getString(attsArrayList[k]);
        			}
        		}

        		// Only a_content_type, object_name and r_object_id differ from the parent row;
        		// every other column repeats the document's values.
        		for(int k = 0; k < SELECTED_ATTRIBUTES.length; k++)
        		{
        			if(SELECTED_ATTRIBUTES[k].equals("a_content_type"))
        				row[k] = contenttypeUnit;
        			else
        			if(SELECTED_ATTRIBUTES[k].equals("object_name"))
        				row[k] = objectnameUnit;
        			else
        			if(SELECTED_ATTRIBUTES[k].equals("r_object_id"))
        				row[k] = realObjectUnit;
        		}

        		tableresultset.add(row);
        	}
            result = tableresultset;
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to initialize Rendition List", dfexception);
        }
        finally
        {
            try
            {
            	// The rendition collection is closed first, then the parent; if the first close
            	// throws, the second is not attempted.
            	if(renditionCollection != null)
            		renditionCollection.close();
            	
            	if(parentCollection != null)
            		parentCollection.close();
            }
            catch(DfException dfexception2)
            {
                throw new WrapperRuntimeException("Failed to close collection", dfexception2);
            }
        }
        return result;
    }
    
    /**
     * Returns true when some dmr_content lists the id among its parent_ids with a full format
     * other than 'jpeg_story'; the argument must be non-null.
     */
    protected boolean isAnyRendition(String renditionParentID){
	    IDfCollection collection = null;
	    boolean bLink;
	    try
	    {
	            String query;
			    // Ids not starting with "09" return false without running a query.
			    if(! renditionParentID.startsWith("09")){
			    	bLink = false;
			        return bLink;
	            }
	            query = "select r_object_id from dmr_content ";
	            query = query + " where any i_full_format!='jpeg_story' AND any parent_id='" + renditionParentID.replace("'", "''");
	            query = query + "'";
	            IDfQuery idfquery = new DfQuery();
	            idfquery.setDQL(query);
	            collection = idfquery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
	            // Only existence matters, so only the first row is fetched.
	            if(collection.next())
	            	bLink = true;
	            else
	            	bLink = false;       
	    }
	    catch(DfException dfexception)
	    {
	        throw new WrapperRuntimeException("Exception during checking for any rendition: ", dfexception);
	    }
	    catch(IllegalArgumentException illegalargumentexception)
	    {
	        // IllegalArgumentException is wrapped the same way as DfException, keeping its text as
	        // the message.
	        throw new WrapperRuntimeException(illegalargumentexception.toString(), illegalargumentexception);
	    }
	    finally
	    {
	        try
	        {
	            if(collection != null)
	            	collection.close();
	        }
	        catch(DfException dfexception1)
	        {
	            throw new WrapperRuntimeException("Failed to close collection", dfexception1);
	        }
	    }
	    return bLink;

    }
  
    /**
     * Splits on any of the delimiter characters, trims each token and keeps only the alias of
     * "<expr> as <alias>", e.g. " name as storage_name" becomes "storage_name".
     */
    private String[] getArrayFromString(String text, String delimiters)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(text, delimiters);
        // The array is sized by the raw token count, so blank tokens that are skipped leave null
        // slots at the end.
        String result[] = new String[stringtokenizer.countTokens()];
        String token = "";
        int i = 0;
        while(stringtokenizer.hasMoreElements())
        {
            token = (String)stringtokenizer.nextElement();
            if(!token.trim().equalsIgnoreCase(""))
            {
                String attrName = token.trim();
                // keep only the alias of "<expr> as <alias>"
                int aliasIndex = attrName.toLowerCase().indexOf(" as ");
                if(aliasIndex != -1)
                    attrName = attrName.substring(aliasIndex + 4).trim();
                result[i] = attrName;
                i++;
            }
        }

        return result;
    }
}
