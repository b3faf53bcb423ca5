/*
 * Builds query-language strings that list cabinets, or the subfolders and documents of one folder,
 * for navigation lists. Every select list starts with a fixed set of internal attributes, and the
 * caller's extra attributes are appended after them. The short overloads all pass defaults into
 * the seven-argument buildObjectListQuery, which writes out complete queries. The FindByID
 * overloads start from a template that has {0}, {1} and {2} placeholders, and then fill each
 * placeholder with a fixed token. The two lookup structures are built once, when the class loads,
 * and are only read after that.
 */
package com.seldevia.webcomponent.navigation.doclist;

import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.util.HashSet;

/**
 * A static service to assist with building Docbase queries.
 *
 *
 */
public class DocbaseQueryService
{
    // these are attributes that are always returned within node object property collections
    private static final String[] INTERNAL_ATTRIBUTES = new String[]{
        "r_object_id",
        "object_name",
        "r_object_type",
        "r_lock_owner",
        "owner_name", // not exactly internal, but should be in every property collection
        "r_link_cnt",
        "r_is_virtual_doc",
        "r_content_size",
        "a_content_type",
        "i_is_reference",
        "r_assembled_from_id",
        "r_has_frzn_assembly",
        "a_compound_architecture",
        "i_is_replica",
        "r_policy_id"};
    /**
     * A capacity of 17 with a load factor of 1 holds the 15 internal names without ever rehashing.
     */
    private static final HashSet s_hashAttrs = new HashSet(17, 1);
    private static String s_strInternalAttrs = "";
    static {
        // The set answers membership checks in buildAttributeList, and the comma-joined string
        // becomes the start of every select list.
        for (int i = 0; i < INTERNAL_ATTRIBUTES.length; i++) {
            s_hashAttrs.add(INTERNAL_ATTRIBUTES[i]); 
            s_strInternalAttrs += INTERNAL_ATTRIBUTES[i];
            // No comma goes after the last name, so the string has no trailing comma.
            if (i < INTERNAL_ATTRIBUTES.length-1) { s_strInternalAttrs += ','; }
        }
    }

    // static query broken up into pieces
    private static final String QUERY_SELECT_FOLDER             = "select 1,upper(object_name),"; 
    private static final String QUERY_FROM                      = " from ";
    private static final String QUERY_WHERE_FOLDER              = " where a_is_hidden=false and FOLDER(ID('";
    private static final String QUERY_WHERE_FOLDER_SHOW_HIDDEN_OBJECTS  = " where FOLDER(ID('";
    private static final String QUERY_UNION                     = " union ";
    private static final String QUERY_SELECT_DOC                = "select 2,upper(object_name),"; 
    private static final String QUERY_WHERE_TYPE               = " and not type(";
    private static final String QUERY_ORDERBY                   = " order by 1,2";

    private static final String QUERY_SELECT_ROOT               = "select upper(object_name),"; 
    private static final String QUERY_FROM_ROOT_WITH_PRIVATE_OPTION  = " from dm_cabinet where (is_private=0)";
    private static final String QUERY_FROM_ROOT_WITH_OWNER_OPTION     = " from dm_cabinet where (owner_name=USER)";
    private static final String QUERY_HIDDEN_FALSE_OPTION        = " and a_is_hidden=false";
    private static final String QUERY_ROOT_ORDER_BY             = " order by 1";
    
    /**
     * Passing a null folder ID makes the builder take the cabinet branch, so the other arguments
     * have no effect on the result.
     */
    public static String buildCabinetListQuery(String[] astrAttrs)
    {
        return buildObjectListQuery(null, astrAttrs, false, false, null); 
    }
    public static String buildCabinetListFindByIDQuery(String[] astrAttrs)
    {
        return buildObjectListFindByIDQuery(null, astrAttrs, false, false, null); 
    }
    public static String buildObjectListQuery(String strFolderID,
                                      String[] astrAttrs,
                                      boolean bDoFolders,
                                      boolean bDoDocuments,
                                      String strDocType)
    {
    	// A null folder type is later replaced by dm_folder, and lock=false leaves out the (all)
    	// qualifier.
    	return DocbaseQueryService.buildObjectListQuery(strFolderID, astrAttrs,bDoFolders,bDoDocuments, strDocType, null, false);		
    }    
    public static String buildObjectListFindByIDQuery(String strFolderID,
    										  String[] astrAttrs,
    										  boolean bDoFolders,
    										  boolean bDoDocuments,
    										  String strDocType)
    {
    	return DocbaseQueryService.buildObjectListFindByIDQuery(strFolderID, astrAttrs,bDoFolders,bDoDocuments, strDocType, null, false);
    }
    
    public static String buildObjectListQuery(String strFolderID,
            String[] astrAttrs,
            boolean bDoFolders,
            boolean bDoDocuments,
            String strDocType,
            String strFolderType)
    {
    	return DocbaseQueryService.buildObjectListQuery(strFolderID, astrAttrs,bDoFolders,bDoDocuments, strDocType, strFolderType, false);
    }
    
    public static String buildObjectListFindByIDQuery(String strFolderID,
                                          String[] astrAttrs,
                                          boolean bDoFolders,
                                          boolean bDoDocuments,
                                          String strDocType,
                                          String strFolderType)
    {
    	return DocbaseQueryService.buildObjectListFindByIDQuery(strFolderID, astrAttrs,bDoFolders,bDoDocuments, strDocType, strFolderType, false);	
    }
    
    
    public static String buildObjectListQuery(String strFolderID,
									  String[] astrAttrs,
									  boolean bDoFolders,
									  boolean bDoDocuments,
									  String strDocType, boolean lock)
    {
        return DocbaseQueryService.buildObjectListQuery(strFolderID, astrAttrs,bDoFolders,bDoDocuments, strDocType, null, lock);
    	
    }    
    
    public static String buildObjectListFindByIDQuery(String strFolderID,
                                          String[] astrAttrs,
                                          boolean bDoFolders,
                                          boolean bDoDocuments,
                                          String strDocType, boolean lock)
    {
        return DocbaseQueryService.buildObjectListFindByIDQuery(strFolderID, astrAttrs,bDoFolders,bDoDocuments, strDocType, null, lock);
         
    }
    
    /**
     * The order of the builder's arguments sets the select layout: column 1 is the 1/2 constant,
     * column 2 is upper(object_name), and the attribute list follows.
     */
    public static String buildObjectListQuery(String strFolderID,
            String[] astrAttrs,
            boolean bDoFolders,
            boolean bDoDocuments,
            String strDocType,
            String strFolderType,  boolean lock)
	{
		StringBuffer query = new StringBuffer(768);
		
		
		// The hidden-objects preference is read again on every call, so a preference change shows
		// up in the next query that is built.
		boolean bShowHidden = HiddenObjectUtil.getShowHiddenObjectPreference();
		// determine the select-list positions of r_object_id and r_version_label
		// so they can be appended to the order by clause

	
		 // fallback in case NULL is passed in for folder type
        if (strFolderType == null) {
            strFolderType = "dm_folder";
        }
		String strAttrList = DocbaseQueryService.buildAttributeList(astrAttrs);
		// select column 1 is the 1/2 constant and column 2 is upper(object_name); the attribute list follows
		java.util.List cols = java.util.Arrays.asList(strAttrList.split(","));
		// The lookup is done on the merged list, internal attributes included. The match is exact,
		// so a name with surrounding spaces would not be found.
		int iId = cols.indexOf("r_object_id"), iVer = cols.indexOf("r_version_label");
		// The offset of 3 turns a list index into a select column number. For example, r_object_id
		// is always at index 0, so n_id is 3. With astrAttrs {"title","r_version_label"},
		// r_version_label lands at index 16, so n_ver is 19 and the query ends with "order by
		// 1,2,3,19".
		int n_id = iId < 0 ? 0 : iId + 3;
		int n_ver = iVer < 0 ? 0 : iVer + 3;
		// The cabinet branch unions public cabinets with the cabinets owned by the current USER.
		// It sorts only by upper(object_name) and does not use n_id or n_ver.
		if ((strFolderID == null) || (strFolderID.length() == 0)) 
		{ // if no strFolderID is passed in, assume cabinet query
			query.append(QUERY_SELECT_ROOT);
			query.append(strAttrList);
			query.append(",'1' as isfolder");
			query.append(QUERY_FROM_ROOT_WITH_PRIVATE_OPTION);
			// This filter is added to each half of the union separately, because the condition
			// does not carry across the union.
			if(!bShowHidden)
			{
				query.append(QUERY_HIDDEN_FALSE_OPTION);
			}
			query.append(QUERY_UNION);
			query.append(QUERY_SELECT_ROOT);
			query.append(strAttrList);
			query.append(",'1' as isfolder");
			query.append(QUERY_FROM_ROOT_WITH_OWNER_OPTION);
			if(!bShowHidden)
			{
				query.append(QUERY_HIDDEN_FALSE_OPTION);
			}
			query.append(QUERY_ROOT_ORDER_BY);
		}else
		{
			// With both flags false, the folder branch produces nothing but the order by clause.
			if(bDoFolders)
			{
			  query.append(QUERY_SELECT_FOLDER);
			  query.append(strAttrList);
			  query.append(",'1' as isfolder");
			  query.append(QUERY_FROM);
			  
	        
             query.append(strFolderType);
			  if(bShowHidden)
			  {
			  	query.append(QUERY_WHERE_FOLDER_SHOW_HIDDEN_OBJECTS);
			  }
			  else
			  {
			  	  query.append(QUERY_WHERE_FOLDER);
			  }
			  
			  query.append(quoteLiteral(strFolderID));
			  query.append("'))");
			  // The union keyword is added only when a document select will follow, so a
			  // folders-only query has no dangling union.
			  if(bDoDocuments)
			  {
				 query.append(QUERY_UNION);
			  } 
			}
			// strDocType must not be null here, because it is appended to the query and then
			// compared with equals.
			if(bDoDocuments)
			{
			  query.append(QUERY_SELECT_DOC);
			  query.append(strAttrList);
			  query.append(",'0' as isfolder");
			  query.append(QUERY_FROM);
			  query.append(strDocType);
			  if (lock) {
				  query.append("(all)");
			  }
			  if(bShowHidden)
			  {
			  	query.append(QUERY_WHERE_FOLDER_SHOW_HIDDEN_OBJECTS);
			  }
			  else
			  {
			  	query.append(QUERY_WHERE_FOLDER);
			  }
			  query.append(quoteLiteral(strFolderID) + "'))");
			  // When the document type equals the folder type, or TypeUtil places the folder type
			  // under the document type, folder-typed rows are excluded from the document select.
			  // This keeps a folder from showing up in the document half of the list.
			  if(strDocType.equals(strFolderType) || TypeUtil.isSubtypeOf(strFolderType, strDocType))
			  {
				  query.append(QUERY_WHERE_TYPE);
				  query.append(strFolderType);
				  query.append(')');
			  }
			}
			// The extra sort keys added after "1,2" refer to the column numbers worked out above.
			// A value of 0 means the attribute is not selected, so no key is added for it.
			query.append(QUERY_ORDERBY);			
			if(n_id > 0)
                query.append("," + n_id);
			if (n_ver > 0)
			    query.append("," + n_ver);
		} 
		
		if(Trace.COMPONENT)
		{
		  Trace.println("DocbaseQueryService query: " + query.toString());
		}

		return query.toString();
	}

    public static String buildObjectListFindByIDQuery(String strFolderID,
             String[] astrAttrs,
             boolean bDoFolders,
             boolean bDoDocuments,
             String strDocType,
             String strFolderType, boolean lock)
    {
		// Each placeholder appears at most once in the template, so replaceFirst is enough. A
		// placeholder that the chosen branch did not emit is left alone. Unlike
		// buildObjectListQuery, this result has no hidden-object filter and no order by clause.
		return DocbaseQueryService.buildObjectListQueryTemplate(strFolderID, astrAttrs,bDoFolders, bDoDocuments,strDocType,strFolderType, lock).
		replaceFirst("\\{0\\}", "FIND_BY_ID_QUERY_TOKEN").
		replaceFirst("\\{1\\}", "FIND_BY_ID_QUERY_TOKEN").
		replaceFirst("\\{2\\}", "FIND_BY_ID_QUERY_TOKEN");
    }

    
    /**
     * astrAttrs must not be null. Null entries and internal names are skipped, but a name the
     * caller repeats is kept each time. For example, {"title","r_object_id",null} adds only
     * ",title" after the internal list.
     */
    public static String buildAttributeList(String[] astrAttrs)
    {
        StringBuffer strQuery = new StringBuffer(128);
        strQuery.append(s_strInternalAttrs); // always add the internal attributes

        for (int i = 0; i < astrAttrs.length; i++) {
            String strAttr = astrAttrs[i];
            if (strAttr != null && !s_hashAttrs.contains(strAttr)) { 
                strQuery.append(','); 
                strQuery.append(strAttr); 
            }
        }
        return strQuery.toString();
    }
    /**
     * Every column is qualified with the alias and then renamed back to its plain name. For
     * example, with alias "d", the list begins "d.r_object_id as r_object_id".
     */
    public static String buildAliasedAttributeList(String[] astrAttrs, String strAlias)
    {
        StringBuffer strQuery = new StringBuffer(256);
        for (int i = 0; i < INTERNAL_ATTRIBUTES.length; i++) {
            strQuery.append(strAlias).append('.').append(INTERNAL_ATTRIBUTES[i]).append(" as ").append(INTERNAL_ATTRIBUTES[i]);
            if (i < INTERNAL_ATTRIBUTES.length-1 ) { strQuery.append(','); }
        }
        // add the requested attributes that are not internal ones
        for (int i = 0; i < astrAttrs.length; i++) {
            String strAttr = astrAttrs[i];
            if (!s_hashAttrs.contains(strAttr)) { 
                strQuery.append(',').append(strAlias).append('.').append(strAttr).append(" as ").append(strAttr); 
            }
        }
        return strQuery.toString();
    }
    
    private static String quoteLiteral(String strValue)
    {
        // Doubling each single quote lets the folder ID sit inside the ID('...') literal. For
        // example, a'b becomes a''b.
        return strValue.replaceAll("'", "''");
    }

    /**
     * The template keeps the same branch structure as the full builder, but each where clause is a
     * placeholder: {0} for folders, {1} for documents and {2} for cabinets.
     */
    private static String buildObjectListQueryTemplate(String strFolderID,
									  String[] astrAttrs,
									  boolean bDoFolders,
									  boolean bDoDocuments,
									  String strDocType,
									  String strFolderType, boolean all)
	{
		StringBuffer query = new StringBuffer();
		
		
		String strAttrList = DocbaseQueryService.buildAttributeList(astrAttrs);
		
		if (strFolderType == null) {
		    strFolderType = "dm_folder";
		}
		
		if ((strFolderID == null) || (strFolderID.length() == 0)) { 
		    // if no strFolderID is passed in, assume cabinet query 
		    query.append(QUERY_SELECT_ROOT).append(strAttrList).append(",'1' as isfolder").append(QUERY_FROM).append("dm_cabinet").append(" where {2}");
		} else {
		    if(bDoFolders) {
                query.append(QUERY_SELECT_FOLDER).append(strAttrList).append(",'1' as isfolder").append(QUERY_FROM).append(strFolderType).append(" where {0}");
                
                if(bDoDocuments) {
                    query.append(QUERY_UNION);
                } 
		    }
            
            if(bDoDocuments) {
                query.append(QUERY_SELECT_DOC).append(strAttrList).append(",'0' as isfolder").append(QUERY_FROM).append(strDocType);
                // The all flag adds the same (all) qualifier that lock adds in
                // buildObjectListQuery.
                if (all) query.append("(all)");
                query.append(" where {1}");
            }
		} 
		
		return query.toString();
	}

}
