/*
 * Supplies fourteen datatable column type names to the inherited cell list logic through getTypes.
 * The names are package-visible static fields, copied into one static array shared by every
 * instance.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.web.form.control.databound.CellList;

/**
 * 
 * Helper class for defined list of datatable columns
 */
public class DataTableCellList extends CellList
{
    /**
     * Each constant's value equals its own name; the constructor stores them in TYPES in the order
     * declared here.
     */
    static String DT_COL_PLAIN_TEXT      = "DT_COL_PLAIN_TEXT";
    static String DT_COL_FORMATTED_TEXT  = "DT_COL_FORMATTED_TEXT";
    static String DT_COL_DATE            = "DT_COL_DATE";
    static String DT_COL_NUMBER          = "DT_COL_NUMBER";
    static String DT_COL_AUTO_NUMBER     = "DT_COL_AUTO_NUMBER";
    static String DT_COL_YES_NO          = "DT_COL_YES_NO";
    static String DT_COL_TRAFFIC_LIGHT   = "DT_COL_TRAFFIC_LIGHT";
    static String DT_COL_CHOICE_LIST     = "DT_COL_CHOICE_LIST";
    static String DT_COL_MEMBER_LIST     = "DT_COL_MEMBER_LIST";
    static String DT_COL_LIFECYCLE       = "DT_COL_LIFECYCLE";
    static String DT_COL_COMMENTS        = "DT_COL_COMMENTS";
    static String DT_COL_ATTACHMENTS     = "DT_COL_ATTACHMENTS";
    static String DT_COL_CHANGE_LOG      = "DT_COL_CHANGE_LOG";
    static String DT_COL_DUE_DATE        = "DT_COL_DUE_DATE";
    
    
    /**
     * Holds exactly the fourteen constants above; its entries stay null until the first instance
     * is constructed.
     */
    private static final String[] TYPES = new String[14];
    
    /**
     * Constructor for Datatable Cell List
     */
    public DataTableCellList()
	{
    	// Every construction rewrites all fourteen slots with the same values, so later instances
    	// change nothing.
    	TYPES[0] = DT_COL_PLAIN_TEXT;
    	TYPES[1] = DT_COL_FORMATTED_TEXT ;
    	TYPES[2] = DT_COL_DATE ;
    	TYPES[3] = DT_COL_NUMBER ;
    	TYPES[4] = DT_COL_AUTO_NUMBER ;
    	TYPES[5] = DT_COL_YES_NO ;
    	TYPES[6] = DT_COL_TRAFFIC_LIGHT ;
    	TYPES[7] = DT_COL_CHOICE_LIST ;
    	TYPES[8] = DT_COL_MEMBER_LIST ;
    	TYPES[9] = DT_COL_LIFECYCLE ;
    	TYPES[10] = DT_COL_COMMENTS ;
    	TYPES[11] = DT_COL_ATTACHMENTS ;
    	TYPES[12] = DT_COL_CHANGE_LOG ;
    	TYPES[13] = DT_COL_DUE_DATE ;
    }

    /**
     * get the List of column cell types
     * @return Array of strings for column types
     */
     protected String[] getTypes()
    {
        // Returns the shared array itself, so a change a caller makes to it is seen by all
        // instances.
        return TYPES;
    }	
    
	
}
