package com.seldevia.webcomponent.library.records;

import com.seldevia.records.util.StringUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a helper service class that you can use to read the column information, as configured in the XML configuration.
 * The values are calculated on first request and cached in the instance. It also exposes API to retrieve the various column infos.
 */
public class ReadConfigHelper {

    /**
     * Comma-separated with no spaces; it is split on "," and merged into the docbase visible list,
     * so these names are always fetched even when no column shows them.
     */
    public static final String INTERNAL_SYSOBJECT_ATTRS = "r_object_id,object_name,r_link_cnt,r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,a_compound_architecture,i_is_replica";	
    /**
     * Every lookup of the "columns" element goes through this component, so each helper reads one
     * component's configuration.
     */
    private Component component;
	
	/**
	 * Each list and its array are filled lazily on first call and never refreshed, so later
	 * changes to the configuration are not seen by this instance.
	 */
	private List docbase_visible_attribute_names_list;
	private String[] docbase_visible_attribute_names_array;
	
	private List docbase_visible_and_hidden_attribute_names_list;
	private String[] docbase_visible_and_hidden_attribute_names_array;
	
	private List custom_visible_attribute_names_list;
	private String[] custom_visible_attribute_names_array;
	
	private List custom_hidden_attribute_names_list;
	private String[] custom_hidden_attribute_names_array;
	
	private List custom_visible_and_hidden_attribute_names_list;
	private String[] custom_visible_and_hidden_attribute_names_array;
	
	private List all_visible_attribute_names_list;
	private String[] all_visible_attribute_names_array;
	
	private List all_visible_and_hidden_attribute_names_list;
	private String[] all_visible_and_hidden_attribute_names_array;
	
	/**
	 * Constructor for ReadConfigHelper
	 * @param c the component
	 */
	public ReadConfigHelper(Component c){ component = c; }

	
	/**
	 * Generates the list of docbase attribute names whose column is not hidden in the "columns" configuration.
	 * The result is computed once and cached.
	 */
	public List getDocbaseVisibleAttrsList(){
		
		// The null check is the only cache guard; an empty list still counts as computed, so a
		// configuration with no columns is read just once.
		if ( docbase_visible_attribute_names_list == null ){
			
			List tmpList = new ArrayList();
			
			IConfigElement columnsElem = component.lookupElement("columns");
			if (columnsElem != null) {
				Iterator colIter = columnsElem.getChildElements("column");
				while (colIter.hasNext()) {				
					IConfigElement columnElem = (IConfigElement) colIter.next();
					// A column whose value is false is skipped here; those are hidden columns and
					// are only picked up by getCustomHiddenAttrsList.
					if (columnElem != null && columnElem.getValueAsBoolean()){  // only count those column with a true value
						String attributeName = columnElem.getAttributeValue("attribute");
						// A column without an "attribute" attribute adds nothing, so the list can
						// hold fewer names than there are true columns.
						if (attributeName != null) tmpList.add(attributeName);
					}
				}
			}
		
			// Custom visible names are taken out, leaving only docbase attributes; for columns a,
			// b, c with only b marked custom_attr, the result is a, c.
			tmpList.removeAll( getCustomVisibleAttrsList() );
		
			docbase_visible_attribute_names_list = tmpList;
			
		} //end if 
		
		return docbase_visible_attribute_names_list;
		
	}//end getDocbaseVisibleAttrsList
	
	
	
	
	
	
	/**
	 * Generates the array of docbase attribute names whose column is not hidden in the "columns" configuration.
	 * The result is computed once and cached.
	 */
	public String[] getDocbaseVisibleAttrsArray(){
		
		if ( docbase_visible_attribute_names_array == null ){
			// The array is built from the cached list, so changing the returned list before the
			// first array call changes the array too.
			docbase_visible_attribute_names_array = StringUtil.convertListToStringArray( this.getDocbaseVisibleAttrsList() );
		}
		
		return docbase_visible_attribute_names_array;
		
	} //end getDocbaseVisibleAttrsArray
	
	
	
	
	
	
	/**
	 * Returns all the docbase attributes supported by this configuration, including the internal and visible ones.
	 */
	public List getDocbaseVisibleAndHiddenAttrsList(){
		
		
		if (docbase_visible_and_hidden_attribute_names_list == null){
			
			// Visible docbase names come first, then any internal names not already present; an
			// internal name that is also a visible column appears once.
			docbase_visible_and_hidden_attribute_names_list = StringUtil.mergeListsUniquely( getDocbaseVisibleAttrsList(), StringUtil.convertToList( ReadConfigHelper.INTERNAL_SYSOBJECT_ATTRS , ",") );
			
		}
		
		
		
		return docbase_visible_and_hidden_attribute_names_list;
		
	}//end getDocbaseVisibleAndHiddenAttrsList
	
	
	
	
	
	
	
	/**
	 * Returns all the docbase attributes supported by this configuration, including the internal and visible ones.
	 */
	public String[] getDocbaseVisibleAndHiddenAttrsArray(){
		
		if( docbase_visible_and_hidden_attribute_names_array == null ){
			docbase_visible_and_hidden_attribute_names_array = StringUtil.convertListToStringArray( this.getDocbaseVisibleAndHiddenAttrsList() );
		}
		
		return docbase_visible_and_hidden_attribute_names_array;
		
	}//end getDocbaseVisibleAndHiddenAttrsArray
	
	
	
	
	
	/**
	 * Returns the custom attributes that are visible to the user in this configuration; as indicated by a true column value and custom_attr="true" in the config.
	 */
	public List getCustomVisibleAttrsList(){
		
		if (custom_visible_attribute_names_list == null ){
		
			List tmpList = new ArrayList();
			
			
			//populate
			IConfigElement columnsElem = component.lookupElement("columns");
			
			if (columnsElem != null) {
				Iterator colIter = columnsElem.getChildElements("column");
				while (colIter.hasNext()) {				
					IConfigElement columnElem = (IConfigElement) colIter.next();
					// Same filter as the docbase scan, so any name kept here was also in the raw
					// docbase list and is removed from it.
					if (columnElem != null && columnElem.getValueAsBoolean() ){
						String attributeName = columnElem.getAttributeValue("attribute");
						if ( attributeName != null ){
							// The null check means a column with no custom_attr attribute is never
							// treated as custom, whatever the boolean read would return.
							if ( columnElem.getAttributeValue("custom_attr") != null && columnElem.getAttributeValueAsBoolean("custom_attr") != false ){					
								tmpList.add(attributeName);	
							}
						}//end if
					}
				}
			}
						
			
			
			custom_visible_attribute_names_list = tmpList;
			
		}//end if
		
		return custom_visible_attribute_names_list;
		
		
	}//end getCustomVisibleAttrsList
	
	
	
	
	
	
	/**
	 * Returns the custom attributes that are visible to the user in this configuration, as indicated by a true column value and custom_attr="true" in the config.
	 */
	public String[] getCustomVisibleAttrsArray(){
		
		
		if (custom_visible_attribute_names_array==null){
			custom_visible_attribute_names_array = StringUtil.convertListToStringArray( this.getCustomVisibleAttrsList() );
		}		
		
		return custom_visible_attribute_names_array;
		
	}//end getCustomVisibleAttrsArray
	
	
	
	
	
	
	/**
	 * Returns the custom attributes that are configured, but are hidden in the UI; which is indicated by a false column value and custom_attr="true" in the config.
	 */
	public List getCustomHiddenAttrsList(){
		
		if (custom_hidden_attribute_names_list==null){
		
			List tmpList = new ArrayList();
			
			IConfigElement columnsElem = component.lookupElement("columns");
			
			if (columnsElem != null) {
				Iterator colIter = columnsElem.getChildElements("column");
				while (colIter.hasNext()) {				
					IConfigElement columnElem = (IConfigElement) colIter.next();
					// Only false-valued columns count here, so a name cannot be both custom
					// visible and custom hidden from a single column entry.
					if (columnElem != null && columnElem.getValueAsBoolean() == false ){
						String attributeName = columnElem.getAttributeValue("attribute");
						if ( attributeName != null ){
						
							// As with visible columns, custom_attr must be present and true;
							// hidden columns without it are dropped entirely and show up in no
							// list.
							if ( columnElem.getAttributeValue("custom_attr") != null && columnElem.getAttributeValueAsBoolean("custom_attr") != false ){
								
								tmpList.add(attributeName);
							
							}//end if
						}//end if
					}
				}
			}
			
			
			custom_hidden_attribute_names_list = tmpList;
		}
		
		return custom_hidden_attribute_names_list;
		
		
	}//end getCustomHiddenAttrsList
	
	
	
	
	
	
	/**
	 * Returns the custom attributes that are configured, but are hidden in the UI; which is indicated by a false column value and custom_attr="true" in the config.
	 */
	public String[] getCustomHiddenAttrsArray(){
		
		if (custom_hidden_attribute_names_array==null){
			custom_hidden_attribute_names_array = StringUtil.convertListToStringArray( this.getCustomHiddenAttrsList() );
		}		
		
		return custom_hidden_attribute_names_array;
		
	}//end getCustomHiddenAttrsArray
	
	
	
	
	
	/**
	 * Returns the list of custom attributes in this configuration, regardless of whether or not they are visible or hidden in the UI.
	 */
	public List getCustomVisibleAndHiddenAttrsList(){
		
		if (custom_visible_and_hidden_attribute_names_list == null){
			// Visible custom names come first; a name set up both as a true and a false column
			// appears once.
			custom_visible_and_hidden_attribute_names_list = StringUtil.mergeListsUniquely(this.getCustomVisibleAttrsList(), this.getCustomHiddenAttrsList() );
		}
		
		return custom_visible_and_hidden_attribute_names_list;
		
	}//end getCustomVisibleAndHiddenAttrsList
	
	
	
	
	/**
	 * Returns the list of custom attributes in this configuration, regardless of whether or not they are visible or hidden in the UI.
	 */
	public String[] getCustomVisibleAndHiddenAttrsArray(){
		
		if (custom_visible_and_hidden_attribute_names_array == null){
			custom_visible_and_hidden_attribute_names_array = StringUtil.convertListToStringArray( this.getCustomVisibleAndHiddenAttrsList() );
		}
		
		return custom_visible_and_hidden_attribute_names_array;
		
	}//end getCustomVisibleAndHiddenAttrsArray
	
	
	
	/**
	 * Returns the list of both the docbase and custom attribute names that are visible in the UI.
	 */
	public List getAllVisibleAttrsList(){
		
		if( all_visible_attribute_names_list == null ){
			// The two inputs do not overlap, since custom names were removed from the docbase
			// list, so this merge keeps both in order.
			all_visible_attribute_names_list = StringUtil.mergeListsUniquely( this.getDocbaseVisibleAttrsList(), this.getCustomVisibleAttrsList() );
		}
		
		return all_visible_attribute_names_list;
		
	}//end getAllVisibleAttrsList
	
	
	
	/**
	 * Returns the array of both the docbase and custom attribute names that are visible in the UI.
	 */
	public String[] getAllVisibleAttrsArray(){
		
		if( all_visible_attribute_names_array == null ){
			all_visible_attribute_names_array = StringUtil.convertListToStringArray( this.getAllVisibleAttrsList() );
		}
		
		return all_visible_attribute_names_array;
		
	}//end getAllVisibleAttrsArray
	
	
	
	
	
	
	/**
	 * Returns the list of both the docbase and custom attribute names that are in the configuration, regardless of whether or not they are visible or hidden in the UI.
	 */
	public List getAllVisibleAndHiddenAttrsList(){
		
		if( all_visible_and_hidden_attribute_names_list == null ){
			// Unlike getAllVisibleAttrsList this includes the internal attributes and the hidden
			// custom columns.
			all_visible_and_hidden_attribute_names_list = StringUtil.mergeListsUniquely( this.getDocbaseVisibleAndHiddenAttrsList(), this.getCustomVisibleAndHiddenAttrsList() );
		}
		
		return all_visible_and_hidden_attribute_names_list;
		
	}//end getAllVisibleAndHiddenAttrsList
	
	
	
	
	/**
	 * Returns the array of both the docbase and custom attribute names that are in the configuration, regardless of whether or not they are visible or hidden in the UI.
	 */
	public String[] getAllVisibleAndHiddenAttrsArray(){
		
		if( all_visible_and_hidden_attribute_names_array == null ){
			all_visible_and_hidden_attribute_names_array = StringUtil.convertListToStringArray( this.getAllVisibleAndHiddenAttrsList() );
		}
		
		return all_visible_and_hidden_attribute_names_array;
		
	}//end getAllVisibleAndHiddenAttrsArray
	
	
	
	
	
	
}//end class
