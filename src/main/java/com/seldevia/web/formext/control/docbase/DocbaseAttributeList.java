/*
 * Builds and caches the ordered attribute categories and attributes that a property page renders
 * for one repository object, which a DocbaseObject control on the same form holds, and handles the
 * link that shows or hides the secondary attributes. The category getters first call
 * resetAllIfObjectChanged, which rebuilds the list when the object has changed, and otherwise
 * build it lazily through buildCategoryList. That method takes either the data dictionary path
 * (DQL against dmi_dd_attr_info plus a repository display config) or the XML config file path, and
 * merges the two depending on the server version. The object control name and the attribute config
 * id must be set first, because getContext, getLookupKey and every query read them. Query results
 * are shared through per-request caches kept in servlet request attributes, while the category
 * list, NLS bundle and pseudo attributes are cached in fields of the control.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Holds markup fragments and the name of the object control as plain settings; everything about
 * categories is derived state that is rebuilt when the watched object changes.
 */
public class DocbaseAttributeList extends Control
{
	/**
	 * Inner wrapper exposing only the name and label of a category; getCategoriesInfo creates one
	 * per category of the sorted list, passing the category's name and display name.
	 */
	public class CategoryInfo implements Serializable
	{
		private com.seldevia.web.formext.control.docbase.CategoryInfo m_delegate = null;
		public CategoryInfo(String name, String label)
		{
			m_delegate = new com.seldevia.web.formext.control.docbase.CategoryInfo(name, label);
		}
		public String getName() { return m_delegate.getName(); }
		public String getLabel() { return m_delegate.getLabel(); }
	}
	/**
	 * A configured attribute that has no repository column, with name, type, category,
	 * display-after name and label read from the pseudo_attributes config element; the string "*"
	 * in a field acts as a wildcard when an instance is used as the receiver of equals.
	 */
	public final static class PseudoAttribute implements Serializable
	{
		private String m_strName = null;
		private String m_strType = null;
		private String m_strCategoryName = null;
		private String m_strDisplayAfterName = null;
		private String m_strLabel = null;
		public PseudoAttribute(
				String strName,
				String strType,
				String strCategoryName,
				String strDisplayAfterName,
				String strLabel)
		{
			m_strName = strName;
			m_strType = strType;
			m_strCategoryName = strCategoryName;
			m_strDisplayAfterName = strDisplayAfterName;
			m_strLabel = strLabel;
		}
		
		/**
		 * A "*" in the receiver's checked fields matches anything. That is why the pattern built
		 * in createPseudoAttributesList, with only a real name, matches any entry whose name is
		 * equal ignoring case; "Title" matches a pattern named "title". Only the receiver's
		 * wildcards are looked at, so swapping receiver and argument can change the result.
		 * ArrayList.contains calls equals on its argument, so the pattern is the receiver there.
		 * The type takes no part in the comparison.
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof PseudoAttribute))
				return false;
			PseudoAttribute pseudoAttributeCompared = (PseudoAttribute)obj;
			
			boolean bEqual = false;
			boolean bNameEqual = false;
			boolean bLabelEqual = false;
			boolean bCategorynameEqual = false;
			boolean bDisplayAfterEqual = false;
			if (getName().equals("*"))
				bNameEqual = true;
			else if (pseudoAttributeCompared.getName().compareToIgnoreCase(getName()) == 0)
				bNameEqual = true;
			if (getCategoryName().equals("*"))
				bCategorynameEqual = true;
			else if (pseudoAttributeCompared.getDislpayAfterName().compareToIgnoreCase(getDislpayAfterName()) == 0)
				bCategorynameEqual = true;
			if (getDislpayAfterName().equals("*"))
				bDisplayAfterEqual = true;
			else if (pseudoAttributeCompared.getDislpayAfterName().compareToIgnoreCase(getDislpayAfterName()) == 0)
				bDisplayAfterEqual = true;
			if (getLabel().equals("*"))
				bLabelEqual = true;
			else if (pseudoAttributeCompared.getLabel().compareToIgnoreCase(getLabel()) == 0)
				bLabelEqual = true;

			if (bNameEqual == true &&
					bLabelEqual == true &&
					bCategorynameEqual == true &&
					bDisplayAfterEqual == true)
			{
				//name, label, and display_after_name are equal,
				//so return true
				bEqual = true;
			}
			return bEqual;
		}
		
		/**
		 * Adds the String hash of each non-null field that is not "*", leaving out the type as
		 * equals does; a pattern ("a","*","*","*","*") hashes to "a".hashCode().
		 */
		public int hashCode()
		{
			int nHash = 0;
			if (getName() != null)
            {
                if(!getName().equals("*"))
                    nHash += getName().hashCode();
            }
			if (getCategoryName() != null)
            {
                if(!getCategoryName().equals("*"))
                    nHash += getCategoryName().hashCode();
            }
			if (getDislpayAfterName() != null)
            {
                if(!getDislpayAfterName().equals("*"))
                    nHash += getDislpayAfterName().hashCode();
            }
			if (getLabel() != null)
            {
                if(!getLabel().equals("*"))
                    nHash += getLabel().hashCode();
            }
			return nHash;
		}
		
		/**
		 * @return the m_strCategoryName
		 */
		public String getCategoryName() {
			return m_strCategoryName;
		}
		/**
		 * @return the m_strDisplayAfterName
		 */
		public String getDislpayAfterName() {
			return m_strDisplayAfterName;
		}
		/**
		 * @return the m_strLabel
		 */
		public String getLabel() {
			return m_strLabel;
		}
		/**
		 * @return the m_strName
		 */
		public String getName() {
			return m_strName;
		}
		/**
		 * @return the m_strType
		 */
		public String getType() {
			return m_strType;
		}
		
	}
	/**
	 * Mutable int box that processAttributeSeparators uses to carry the previous attribute's
	 * display mode from one loop pass to the next; it is recreated with 0 for each category.
	 */
	final static class IntHolder
	{
		public IntHolder()
		{ }
		public IntHolder(int n)
		{
			value = n;
		}
		public int value;
	}
	/**
	 * Inner wrapper that forwards every call to an AttributeCategory delegate; equality, hashing
	 * and ordering are all decided by the delegates, so two wrappers around equal delegates are
	 * equal.
	 */
	class Category
		implements Cloneable, Comparable
	{
		private AttributeCategory m_deligate = null;
		/**
		 * Wraps an existing delegate without creating a new one; CategoryList uses it, so changes
		 * made through the returned Category reach the category held in the underlying list.
		 */
		private Category(AttributeCategory delegate)
		{
			m_deligate = delegate;
		}
		public Category(String name, String displayName)
		{
			// The public constructors create the delegate through the private subclass
			// AttributeCategoryDeligate rather than AttributeCategory itself.
			m_deligate = new AttributeCategoryDeligate(name, displayName);
		}
			
		public Category(String name, String displayName, int position)
		{
			m_deligate = new AttributeCategoryDeligate(name, displayName, position);
		}
			
		public void addAttribute(Attribute attr)
		{
		    m_deligate.addAttribute(attr);
		}
		public Object clone() throws CloneNotSupportedException
		//Clone the entire AttributeCategory, including
		//all the attributes contained in it
		{
			// The delegate's clone result is cast to AttributeCategoryDeligate, so this expects
			// the delegate's clone to return that subclass.
			AttributeCategoryDeligate cloneCategoryDelegate = (AttributeCategoryDeligate)m_deligate.clone();			
			return new Category(cloneCategoryDelegate);
		}
		
		/**
		 * Another Category is unwrapped so the two delegates are compared directly; any other
		 * object is handed unchanged to the delegate's compareTo.
		 */
		public int compareTo(Object obj)
		{
		    if(obj instanceof Category)
		    {
		        Category category = (Category)obj;
		        return m_deligate.compareTo(category.getDeligate());
		    }
		    
		    return m_deligate.compareTo(obj);
		}
		/**
		 * Unwraps another Category before comparing, which keeps equals consistent with hashCode,
		 * since that hashes the delegate too.
		 */
		public boolean equals(Object obj)
		{
		    if(obj instanceof Category)
		    {
		        Category category = (Category)obj;
		        return m_deligate.equals(category.getDeligate());
		    }
		    
            return m_deligate.equals(obj);
		}
		public AttributeList getAttributeList()
		{
			return m_deligate.getAttributeList();
		}
		public AttributeList getAttributeList(int nMode)
		{
			return m_deligate.getAttributeList(nMode);
		}
		public String[] getAttributeNames(int nMode)
		{
			return m_deligate.getAttributeNames(nMode);
		}
		public String getDisplayName()
		{
			return m_deligate.getDisplayName();
		}
		public String getName() 
		{
			return m_deligate.getName();
		}
		public int getPosition() 
		{
			return m_deligate.getPosition();
		}
		
		public int hashCode()
		{
			return m_deligate.hashCode();
		}
		public boolean isEmpty()
		{
			return m_deligate.isEmpty();
		}
		public void setPosition(int nPosition)
		{
			m_deligate.setPosition(nPosition);
		}
		public void sort()
		{
			m_deligate.sort();
		}
		public String toString()
		{
			return m_deligate.toString();
		}
		/**
		 * Used by CategoryList to unwrap a Category before passing it to the AttributeCategoryList
		 * delegate.
		 */
		private AttributeCategory getDeligate()
		{
		    return m_deligate;
	    }
		/**
		 * Subclass with nothing but constructors, through which the public Category constructors
		 * create their delegates.
		 */
		private class AttributeCategoryDeligate extends AttributeCategory
        {
            public AttributeCategoryDeligate(String name, String displayName)
            {
                super(name, displayName);
            }
            public AttributeCategoryDeligate(String name, String displayName, int position)
            {
                super(name, displayName, position);
            }
        }
		
	}

	/**
	 * Wrapper over an AttributeCategoryList; getCategoryList and getSortedCategoryList each return
	 * a new wrapper around the control's own m_categoryList, so changes made through it alter the
	 * control's cached list.
	 */
	class CategoryList
	//A list of AttributeCategory objects
	{
		private AttributeCategoryList m_deligate = null;
	    private CategoryList(AttributeCategoryList deligate)
	    {
	        m_deligate = deligate;
	    }
	
		public void addCategory(Category category)
		//Add a new AttributeCategory to the list
		{
		    // A null category is passed to the delegate as null rather than rejected here.
		    m_deligate.addCategory(category != null ? category.getDeligate() : null);
		}
		public Object clone() throws CloneNotSupportedException
		//Clone the list as well as the category objects
		//inside
		{
		    AttributeCategoryList clonedDeligate = (AttributeCategoryList)m_deligate.clone();			
			return new CategoryList(clonedDeligate);
		}

		public boolean contains(String strName)
		//Check to see if it contains the particular category name
		{
			return m_deligate.contains(strName);
		}
		public boolean equals(Object obj)
		{
            if(obj instanceof CategoryList)
            {
                CategoryList categoryList = (CategoryList)obj;
                return m_deligate.equals(categoryList.getDeligate());
            }
            
            return m_deligate.equals(obj);
		}
		/**
		 * Returns null when the delegate has no list; otherwise a new ArrayList whose Category
		 * wrappers share the delegate's category objects, so adding to or removing from the
		 * returned list does not change the delegate, but changing a category does.
		 */
		public java.util.List/*<Category>*/ getCategories()
		{
		    java.util.List/*<AttributeCategory>*/ categoryList = m_deligate.getCategories();           
            java.util.List/*<Category>*/ categories = null;
            if(categoryList != null)
            {
                categories = new ArrayList();
                for(Iterator iterator = categoryList.iterator(); iterator.hasNext(); )
                    categories.add(new Category((AttributeCategory)iterator.next()));
                
            }
            return categories;
		}
		public Category getCategory(String strName)
		//Get this particular category from the list
		{
			// The result wraps the delegate's category directly, so changes through it reach the
			// list.
			return new Category(m_deligate.getCategory(strName));
		}
		public String[] getCategoryNames()
		//String array of Category names
		{
			return m_deligate.getCategoryNames();
		}
		public int hashCode()
		{
			return m_deligate.hashCode();
		}
		public void removeAndAddAttributeToCategoryList(Category category, boolean bReadonly)
		//Each attribute that is contained in 'category' is being removed 
		//from the category with the same name and added again
		{
		    m_deligate.removeAndAddAttributeToCategoryList(category.getDeligate(), bReadonly);
		}
		public void removeAttributeInCategory(
				Category category,
				boolean bReadonly)
		//Remove each particular attribute contained in 'category'
		//from 'categoryList'
		{
		    m_deligate.removeAttributeInCategory(category.getDeligate(), bReadonly);
        }
		public void removeCategory(String strName)
		//Remove the category with the name from list
		{
			m_deligate.removeCategory(strName);
		}
		
		public void removeEmptyCategories()
		//If this category doesn't contain any attributes,
		//remove it from the list
		{
			m_deligate.removeEmptyCategories();
		}
	
        public void removeDuplicateAttribute(String strAttrName, boolean bStopFlag, String category)
        //remove duplicate entries of normal attribute list and more attribute list
        {
            m_deligate.removeDuplicateAttribute(strAttrName, bStopFlag, category);
        }
		public int size()
		//How many categories are contained by the list
		{
			return m_deligate.size();
		}
		public void sort()
		//Sort the list of AttributeCategory objects in the 
		//list
		{
			m_deligate.sort();
		}
		public String toString()
		{
			return m_deligate.toString();
		}
		private AttributeCategoryList getDeligate()
        {
            return m_deligate;
        }
	}

	/**
	 * Wrapper around one scope class and value pair; the private constructor lets
	 * DDScopeInfo.getScopeInfo wrap an item it already holds.
	 */
	public class DDScopeInfoItem implements Serializable
	{
		private com.seldevia.web.formext.control.docbase.DDScopeInfo.DDScopeInfoItem m_deligate = null;
		public DDScopeInfoItem(String strScopeClass, String strScopeValue)
		{
			m_deligate = new com.seldevia.web.formext.control.docbase.DDScopeInfo.DDScopeInfoItem(strScopeClass, strScopeValue);
		}
		private DDScopeInfoItem(com.seldevia.web.formext.control.docbase.DDScopeInfo.DDScopeInfoItem deligate)
		{
		    m_deligate = deligate;
		}
		public String getScopeClass() { return m_deligate.getScopeClass(); }
		public String getScopeValue() { return m_deligate.getScopeValue(); }
	}

	/**
	 * Wrapper around a list of scope pairs; getDDScopeInfo wraps the control's cached
	 * m_ddScopeInfo, so addDDScopeInfo through the wrapper changes the cached instance.
	 */
	public class DDScopeInfo implements Serializable
	{
		private com.seldevia.web.formext.control.docbase.DDScopeInfo m_delegate = null;
		private DDScopeInfo(com.seldevia.web.formext.control.docbase.DDScopeInfo delegate)
        {
		    m_delegate = delegate;
        }
		public DDScopeInfo()
		{
			m_delegate = new com.seldevia.web.formext.control.docbase.DDScopeInfo();	
		}
		
		public void addDDScopeInfo(String strScopeClass, String strScopeValue)
		{
			m_delegate.addDDScopeInfo(strScopeClass, strScopeValue);
		}
		
		/**
		 * Creates a new item wrapper on each call; the valid index range is whatever the delegate
		 * accepts, from 0 below getSize.
		 */
		public DDScopeInfoItem getScopeInfo(int nIndex) 
		{
			com.seldevia.web.formext.control.docbase.DDScopeInfo.DDScopeInfoItem item = m_delegate.getScopeInfo(nIndex);
			return new DDScopeInfoItem(item);
		}
		
		public int getSize() 
		{
			return m_delegate.getSize();
		}
	}

	/**
	 * Per-type holder stored in m_mapTypeInfo; it starts with an empty list, which buildTypeInfo
	 * replaces with the categories it reads from the data dictionary.
	 */
	class TypeInfo
	{
		private AttributeCategoryList m_categoryList = new AttributeCategoryList();
		/**
		 * @return the m_categoryList
		 */
		private AttributeCategoryList getCategoryList() {
			return m_categoryList;
		}
		/**
		 * @param categoryList the m_categoryList to set
		 */
		private void setCategoryList(AttributeCategoryList categoryList) {
			m_categoryList = categoryList;
		}
		
	}

	/**
	 * getLookupKey wraps the attribute config id between these two strings; an id of "props" gives
	 * "attributelist[id=props]", the root under which the config lookups read their child
	 * elements.
	 */
	public static final String LOOKUP_KEY = "attributelist[id=";
	public static final String CLOSE_BRACKET = "]";

	/**
	 * Element and attribute names read from the config tree; for example
	 * createReadOnlyAttributesList reads <lookup key>.data_dictionary_population, then
	 * readonly_attributes, then each attribute's name.
	 */
	public final static String TAG_DD_POPULATION			= "data_dictionary_population";
	public final static String TAG_CATEGORY					= "category";
	public final static String TAG_ATTRIBUTES				= "attributes";
	public final static String TAG_IGNORE_ATTRIBUTES			= "ignore_attributes";
	public final static String TAG_READONLY_ATTRIBUTES		= "readonly_attributes";
	public final static String TAG_PSEUDO_ATTRIBUTES		= "pseudo_attributes";
	public final static String TAG_ATTRIBUTE				= "attribute";
	public final static String TAG_SEPARATOR				= "separator";
	public final static String TAG_MORE_ATTRIBUTES		= "moreattributes";
	public final static String TAG_NAME					= "name";
	public final static String TAG_TYPE					= "type";
	public final static String TAG_DISPLAY_AFTER			= "display_after";
	public final static String TAG_ENABLE					= "enable";
	public final static String TAG_DDSCOPES				= "ddscopes";
	public final static String TAG_DDSCOPE				= "ddscope";
	public final static String TAG_NLS_BUNDLE				= "nlsbundle";
	public final static String TAG_ID						= "id";
    
	/**
	 * Column names selected by the queries built in getDDQuery and read back row by row in
	 * buildItemsFromQueryHelper and getAttrVisiblityFromQuery.
	 */
	public final static String ATTR_NAME = "attr_name";
	public final static String ATTR_LABEL_TEXT = "label_text";
	public final static String ATTR_IS_HIDDEN = "is_hidden";
	public final static String ATTR_CATEGORY_NAME = "category_name";
	public final static String ATTR_DISPLAY_HINT = "attribute_display_hint";
	
	/**
	 * buildTypeInfo reads the two map_* columns from the distinct-map query on dmi_dd_type_info.
	 */
	public final static String ATTR_R_OBJ_ID = "r_object_id";
	public final static String ATTR_MAP_DATA_STRING = "map_data_string";
	public final static String ATTR_MAP_DISPLAY_STRING = "map_display_string";
	public final static String ATTR_OBJ_NAME = "object_name";
	public final static String ATTR_ATTRIBUTE_NAME = "attribute_name";
	public final static String ATTR_ATTRIBUTE_DISPLAY_HINT = "attribute_display_hint";
	
	public final static int ATTRNAME_COLUMN = 1;
	public final static int CATEGORY_NAME_COLUMN = 2;
	
	public final static int PRECEDENCE_INSIDE_CATEGORY_COLUMN = 3;

	/**
	 * The literal passed as the name marker in toggleVisibilityOfSecondaryControls has the same
	 * value as MORE_ATTR_SEPARATOR.
	 */
	protected static final String MORE_LINK_SEPARATOR     = "__link__";
	protected static final String ATTR_SEPARATOR          = "__attribute__";
    protected static final String MORE_ATTR_SEPARATOR     = "__moreAttributes__";
	protected static final String SEPARATOR               = "__separator__";
    

	/**
	 * onShowOrHideMore decides the current state by comparing the link label with one of these
	 * spans followed by the localized text, so the label the link starts with must be built in
	 * exactly the same way.
	 */
	static final String SHOW_MORE_TRIANGLE_STYLE = "<span class=\"disclosureTriangleClosed\">&nbsp;</span>";
	static final String HIDE_MORE_TRIANGLE_STYLE = "<span class=\"disclosureTriangleOpen\">&nbsp;</span>";
	
	
	/**
	 * Pass the link's element name to onShowOrHideMore through the argument keyed by
	 * JSON_SHOWHIDE_LINK_ELEMNAME; it sends its new state back under the three JSON_KEY names.
	 */
	static final String SHOW_OR_HIDE_MORE_ID = "SHOW_OR_HIDE_MORE_ID";
    
	/**
	 * DEFAULT_PRE is PRE1 followed by PRE2, and isInlineRefresh reports true only while getPre
	 * equals DEFAULT_PRE ignoring case, so editing either part also changes that test.
	 */
	static final String DEFAULT_PRE1           = "<tr";
	static final String DEFAULT_PRE2           = "><td scope='row' nowrap class='fieldlabel rightAlignment'>";
	static final String DEFAULT_PRE            = DEFAULT_PRE1 + DEFAULT_PRE2;
	/**
	 * DEFAULT_SEPARATOR is the pre part followed by the post part; isInlineRefresh compares
	 * getSeparator with it in the same way as it compares the row prefix.
	 */
	static final String DEFAULT_SEPARATOR_PRE  = "<tr";
	static final String DEFAULT_SEPARATOR_POST = "><td colspan=\"3\"><hr></td></tr>";
	static final String DEFAULT_SEPARATOR      = DEFAULT_SEPARATOR_PRE + DEFAULT_SEPARATOR_POST;

    static final String JSON_SHOWHIDE_LINK_ELEMNAME = "JSON_SHOWHIDE_LINK_ELEMNAME";
    static final String JSON_KEY_IS_SHOW_MORE = "JSON_KEY_IS_SHOW_MORE";
    static final String JSON_KEY_SHOWHIDE_LINK_LABEL = "JSON_KEY_SHOWHIDE_LINK_LABEL";
    static final String JSON_KEY_SHOWHIDE_LINK_TOOLTIP = "JSON_KEY_SHOWHIDE_LINK_TOOLTIP";

	/**
	 * Default markup for the label colon column, the value cell and the row end, for category
	 * heading rows and for the more-link row; each has a setter that replaces it per instance.
	 */
	private static final String DEFAULT_COL1              = "</td><td nowrap class='defaultcolumnspacer leftAlignment'>:</td><td nowrap>";
	private static final String DEFAULT_COL2              = "</td><td>";
	private static final String DEFAULT_POST              = "</td></tr>";
	private static final String DEFAULT_CATEGORY_PRE      = "<tr><td colspan=\"3\"><hr></td></tr><tr><td class='leftAlignment' scope=\"row\">";                                      
	private static final String DEFAULT_CATEGORY_POST     = "</td></td></tr>";
	private static final String DEFAULT_MORE_LINK_PRE     = "<tr><td colspan=\"4\" scope=\"row\">";
	private static final String DEFAULT_MORE_LINK_POST    = "</td></tr>";
	private static final String DEFAULT_SIZE              = "48";
	/**
	 * getDDQuery joins these fragments in order; each ends with a space or with "=" followed by
	 * OPEN_QUOTE's leading space, so the concatenation keeps tokens apart.
	 */
	private static final String SELECT_STATEMENT          = "select attr_name, label_text, is_hidden, category_name ";
	private static final String FROM_STATEMENT            = "from dmi_dd_attr_info ";
	private static final String WHERE_STATEMENT           = "where ";
	private static final String POLICY_ID                 = "business_policy_id =";
	private static final String AND                       = "and ";
	private static final String POLICY_STATE_NAME         = "state_name =";
	private static final String TYPE_NAME                 = "type_name =";
	private static final String OPEN_QUOTE                = " '";
	private static final String CLOSE_QUOTE               = "' ";
	private static final String NLS_KEY                   = "nls_key =";
	private static final String DM_SESSION_DD_LOCALE      = "DM_SESSION_DD_LOCALE";
	private static final String EN_LOCALE                 = "en";
	private static final String DEFAULT_NLS_BUNDLE        = "com.seldevia.web.formext.control.docbase.DocbaseAttributeListNlsProp";
	private static final String TAG_DISPLAYCONFIG_ROOT    = "displayconfig.root.";
    private static final String R_SUPERTYPE               = "r_supertype";
    /**
     * Wrapped around a type name, gives that type's supertype rows ordered by i_position;
     * buildTypeInfo walks them in that order.
     */
    private static final String SUPER_TYPE_QUERY1         = "select i_position, r_supertype from dmi_type_info where r_type_name ='";
    private static final String SUPER_TYPE_QUERY2         = "' order by i_position";
    /**
     * Wrapped around a type name, reads distinct category map pairs for the session's data
     * dictionary locale and the fixed business_policy_id literal.
     */
    private static final String MAP_DATA_QUERY1           = "select distinct map_data_string, map_display_string from dmi_dd_type_info where type_name ='";
    private static final String MAP_DATA_QUERY2           = "' and nls_key = DM_SESSION_DD_LOCALE and business_policy_id = '0000000000000000'";   
    private static final String TYPE_OVERRIDE_ID          = "type_override_id";  
    private static final String STATE_NAME                = "state_name";
    /**
     * hasTypeOverride appends a lifecycle id and "' " to this; the finished string is both the
     * query and its request cache key.
     */
    private static final String LIFECYCLE_SELECT_STATEMENT= "select state_name,type_override_id from dm_policy where r_object_id = '";
    
    //three modes of displaying attributes
    private static final int MODE_PRIMARY_ATTR    = 1; 
    /**
     * Display modes run primary 1, secondary 2, hidden 3; getAttrDisplayMode checks hidden before
     * secondary, so a hidden secondary attribute is mode 3.
     */
    private static final int MODE_SECONDARY_ATTR  = 2;
    private static final int MODE_HIDDEN_ATTR     = 3;
    
    //docbase version
    private static final int SERVER_UNDEFINED     = 0;
    /**
     * The server states rise with the version so callers can test ranges with < and >=; 0
     * (SERVER_UNDEFINED) means getServerVersionState has not yet computed a state.
     */
    private static final int SERVER_BELOW_42      = 1;
    private static final int SERVER_42_ABOVE      = 2;
    private static final int SERVER_51_ABOVE      = 3;
    private static final int SERVER_52_ABOVE      = 4;   
	
	/**
	 * Request attribute names prefixed with the class name; every instance of this control
	 * handling the same request shares the two caches.
	 */
	private static final String ATTR_VISIBILITY_REQ_CACHE = DocbaseAttributeList.class.getName() + "attrVisiblityFromQueryCache";
	private static final String TYPE_OVERRIDE_REQ_CACHE = DocbaseAttributeList.class.getName() + "typeOverrideCache"; 
	/**
	 * Null means not built yet; getSortedAttributeCategoryList and getSortedCategoryList build it
	 * on demand and resetAllIfObjectChanged rebuilds it.
	 */
	private AttributeCategoryList m_categoryList = null;
    private com.seldevia.web.formext.control.docbase.DDScopeInfo m_ddScopeInfo = null;
	/**
	 * Cached outputs of getVisibleCategory and getCategoriesInfo, taken from m_categoryList;
	 * resetAllIfObjectChanged clears both so they are rebuilt from the new list.
	 */
	private List/*<String>*/ m_listCategory = null;
	private List/*<CategoryInfo>*/ m_listCategoriesInfo = null;
	/**
	 * Name of the DocbaseObject control on the same form; the queries, getContext and the pseudo
	 * attribute registration look that control up by this name.
	 */
	private String m_strObject = null;
	private String m_strAttrConfigId = null;
	private String m_strReadonly = null;
	private String m_strPre = DEFAULT_PRE;
	private String m_strCol1 = DEFAULT_COL1;
	private String m_strCol2 = DEFAULT_COL2;
	private String m_strPost = DEFAULT_POST;
	private String m_strCategoryPre = DEFAULT_CATEGORY_PRE;
	private String m_strCategoryPost = DEFAULT_CATEGORY_POST;
	private String m_strMoreLinkPre = DEFAULT_MORE_LINK_PRE;
	private String m_strMoreLinkPost = DEFAULT_MORE_LINK_POST;
	private String m_strSeparator = DEFAULT_SEPARATOR;
	private String m_strSize = DEFAULT_SIZE;
	/**
	 * Computed once per control by getServerVersionState and kept for the control's lifetime.
	 */
	private int    m_nDocbaseVersionState = SERVER_UNDEFINED;
	private Boolean    m_bShowCategory = Boolean.TRUE;
	private boolean m_bShowObjectIdAsName = true;
	/**
	 * Sticky change flag: setObject and hasObjectChanged can only set it, and only
	 * resetAllIfObjectChanged clears it.
	 */
	private boolean m_bHasChanged = false;
	private NlsResourceBundle m_nlsResourceClass;
	/**
	 * Type name to TypeInfo, filled through getTypeInfo; resetAllIfObjectChanged does not clear
	 * it.
	 */
	private Map/*<String, TypeInfo>*/ m_mapTypeInfo = new HashMap/*<String, TypeInfo>*/(7);
	/**
	 * Null until createPseudoAttributesList first runs; from then on that method copies its
	 * entries instead of reading the config again.
	 */
	private List/*<PseudoAttribute>*/ m_pseudoAttributeCache = null;
	private boolean m_bInlineRefresh           = true;

	//-------------------------------------------------------------------------------
	//	Default Getter and Setter Methods
	//-------------------------------------------------------------------------------
	public String getObject()
	{
		return m_strObject;
	}
	
	/**
	 * Marks a change only when both the old and the new name are non-null and differ: the first
	 * assignment, or setting null, leaves the flag alone, while changing "doc1" to "doc2" sets it.
	 */
	public void setObject(String strObject)
	{
		if ((strObject != null) && (m_strObject != null) && !strObject.equals(m_strObject))
			m_bHasChanged = true;

		m_strObject = strObject;
	}
	
	public String getAttrConfigId()
	{
		return m_strAttrConfigId;
	}
	
	public void setAttrConfigId(String strAttrConfigId)
	{
		m_strAttrConfigId = strAttrConfigId;
	}
	
	public String getCol1()
	{
		return m_strCol1;
	}
    
	public void setCol1(String strCol1)
	{
		m_strCol1 = strCol1;
	}
    
	public String getCol2()
	{
		return m_strCol2;
	}
    
	public void setCol2(String strCol2)
	{
		m_strCol2 = strCol2;
	}
	
	public String getPre()
	{
		return m_strPre;
	}

	String getPre1()
	{
		return DEFAULT_PRE1;
	}

	String getPre2()
	{
		return DEFAULT_PRE2;
	}

	public void setPre(String strPre)
	{
		m_strPre = strPre;
	}
    
	public String getPost()
	{
		return m_strPost;
	}
	
	public void setPost(String strPost)
	{
		m_strPost = strPost;
	}

	public String getReadonly()
	{
		return m_strReadonly;
	}
	
	public void setReadonly(String strReadonly)
	{
		m_strReadonly = strReadonly;
	}

	public String getSize()
	{
		return m_strSize;
	}
	
	public void setSize(String strSize)
	{
		m_strSize = strSize;
	}

	public boolean getShowCategoryNames()
	{
		return m_bShowCategory.booleanValue();
	}
	
	public void setShowCategoryNames(boolean bShowCategory)
	{
		m_bShowCategory =  bShowCategory ? Boolean.TRUE: Boolean.FALSE;
	}

	public boolean getShowObjectIdAsName()
	{
		return m_bShowObjectIdAsName;
	}
	
	public void setShowObjectIdAsName(boolean bShowObjectIdAsName)
	{
		m_bShowObjectIdAsName = bShowObjectIdAsName;
	}

	public String getCategoryPre()
	{
		return m_strCategoryPre;
	}

	public void setCategoryPre(String strCategoryPre)
	{
		m_strCategoryPre = strCategoryPre;
	}
	
	public String getCategoryPost()
	{
		return m_strCategoryPost;
	}

	public void setCategoryPost(String strCategoryPost)
	{
		m_strCategoryPost = strCategoryPost;
	}
	
	public String getMoreLinkPre()
	{
		return m_strMoreLinkPre;
	}

	public void setMoreLinkPre(String strMoreLinkPre)
	{
		m_strMoreLinkPre = strMoreLinkPre;
	}
	
	public String getMoreLinkPost()
	{
		return m_strMoreLinkPost;
	}

	public void setMoreLinkPost(String strMoreLinkPost)
	{
		m_strMoreLinkPost = strMoreLinkPost;
	}
	
	public String getSeparator()
	{
		return m_strSeparator;
	}
	
	String getSeparatorPre()
	{
		return DEFAULT_SEPARATOR_PRE;
	}
	
	String getSeparatorPost()
	{
		return DEFAULT_SEPARATOR_POST;
	}
	
	public void setSeparator(String strSeparator)
	{
		m_strSeparator = strSeparator;
	}
	
	public List/*<String>*/ getVisibleCategory()
	{
		// Resets first so a changed object cannot leave a stale name list behind.
		resetAllIfObjectChanged();

		// Built once from the category names, in the order of the current category list; later
		// calls return the same list object until a reset.
		if(m_listCategory == null)
		{
			List/*<AttributeCategory>*/ lstCategories = getSortedAttributeCategoryList().getCategories();
			m_listCategory = new ArrayList/*<String>*/(11);
			for(int nIndex = 0; nIndex < lstCategories.size(); nIndex++)
			{
				String name = ((AttributeCategory)lstCategories.get(nIndex)).getName();
				m_listCategory.add(name);
			}
		}
		return m_listCategory;
	}

	/**
	 * Stores the caller's list as it is; a later reset replaces it with names derived from the
	 * rebuilt category list.
	 */
	public void setVisibleCategory(List/*<String>*/ visibleCategory)
	{
		m_listCategory = visibleCategory;
	}


	public void setInlineRefresh(boolean bInlineRefresh)
	{
		m_bInlineRefresh = bInlineRefresh;
	}
	
	public boolean getInlineRefresh()
	{
		return m_bInlineRefresh;
	}
	
	public List/*<CategoryInfo>*/ getCategoriesInfo()
	{
		// Same reset-then-build-once pattern as getVisibleCategory, keeping each category's
		// display name along with its name.
		resetAllIfObjectChanged();

		if(m_listCategoriesInfo == null)
		{
			List/*<AttributeCategory>*/ lstCategories = getSortedAttributeCategoryList().getCategories();
			m_listCategoriesInfo = new ArrayList/*<CategoryInfo>*/(11);
			for(int nIndex = 0; nIndex < lstCategories.size(); nIndex++)
			{
				AttributeCategory category = (AttributeCategory)lstCategories.get(nIndex);
				String name = category.getName();
				String display = category.getDisplayName();
				m_listCategoriesInfo.add(new CategoryInfo(name, display));
			}
		}
		return m_listCategoriesInfo;
	}

	
	/**
	 * Toggles the label and tooltip of the show/hide link and the
	 * visibility of the secondary attributes.
	 */
	public void onShowOrHideMore(Link link, ArgumentList args)
	{
        // The link's current label decides the direction: a label equal to the show-more triangle
        // plus localized text means the section is collapsed, so it is expanded; any other label
        // is treated as expanded and collapsed.
        boolean isShowMore = false;
        boolean isInlineRequest = getForm().getFormRequest().isInlineRequest();
        // On an inline request the link passed in is replaced by the control that the form finds
        // under the element name sent in the arguments.
        if(isInlineRequest)
        {
            Control ctrl = null;
            Form form = getForm();
            String ctrlName = (String)args.get(JSON_SHOWHIDE_LINK_ELEMNAME);
            ctrl = form.getControlByElement(ctrlName);
            link = (Link) ctrl;
        }
	    // Labels are built in the same form as they are compared, triangle span followed by
	    // localized text, so the next call can recognise the state.
	    String showMore = getNlsResourceBundle().getString("MSG_SHOW_MORE", LocaleService.getLocale());
	    String showMoreInline = SHOW_MORE_TRIANGLE_STYLE + showMore;

        String showMoreToolTip = getNlsResourceBundle().getString("MSG_SHOW_MORE_TIP", LocaleService.getLocale());
        String showLess = getNlsResourceBundle().getString("MSG_HIDE_MORE", LocaleService.getLocale());
        String showLessInline = HIDE_MORE_TRIANGLE_STYLE + showLess;

        String showLessToolTip = getNlsResourceBundle().getString("MSG_HIDE_MORE_TIP", LocaleService.getLocale());
		if (link.getLabel().equals(showMoreInline))
		{
            isShowMore = true;
			link.setLabel(showLessInline);
			link.setToolTip(showLessToolTip);
		}
		else
		{
            isShowMore = false;
			link.setLabel(showMoreInline);
			link.setToolTip(showMoreToolTip);
		}
	
		// Changes the visibility of the secondary attribute controls only after the label has been
		// flipped, passing true when the section was just opened.
		toggleVisibilityOfSecondaryControls(link, isShowMore);
	    // Inline requests get the new state, label and tooltip back as JSON; a form that is not a
	    // Component sends no JSON.
	    if(isInlineRequest)
        {
	        Map jsonMap = new HashMap();
            jsonMap.put(JSON_KEY_IS_SHOW_MORE, isShowMore);
            jsonMap.put(JSON_KEY_SHOWHIDE_LINK_LABEL, link.getLabel());
            jsonMap.put(JSON_KEY_SHOWHIDE_LINK_TOOLTIP, link.getToolTip());
            Form form = getForm();
            if(form instanceof Component)
                ((Component)form).setRedirectJsonRendererUrl(jsonMap);
        }

	}
	
	/**
	 * Reads, for every supertype of objType, the distinct category map pairs from the data
	 * dictionary and stores them as a TypeInfo in m_mapTypeInfo, after flushing the repository's
	 * dictionary cache for the type.
	 */
	protected TypeInfo buildTypeInfo(String objType)
	{
		TypeInfo info = null;
		IDfCollection superTypeCollection = null;
		try
		{
			DocbaseObject object = (DocbaseObject)getForm().getControl(getObject());
			if(info == null)
			{
				// Flushes the data dictionary cache for the type before reading from it, at most
				// once per repository and type (see flushDDCache).
				flushDDCache(objType);
				info = new TypeInfo();
				m_mapTypeInfo.put(objType, info);
				if(Trace.DOCBASEATTRLIST)
					Trace.println("DocbaseAttributeList::buildTypeInfo(), type= " + objType + ", lifecycleid= " + object.getLifecycleId() + ", lifecyclestate= " + object.getLifecycleState());
			}
			IDfSession vdmSession = object.getDfSession();
		 
			AttributeCategoryList categoryList = new AttributeCategoryList();
			// The new list is attached to the TypeInfo before the queries run and is filled in
			// place as rows arrive.
			info.setCategoryList(categoryList);
		
			IDfQuery superTypeQuery = DfcUtils.getClientX().getQuery();
			StringBuffer superTypeQueryString = new StringBuffer(128);
			superTypeQueryString.append(SUPER_TYPE_QUERY1)
				.append(objType)
				.append(SUPER_TYPE_QUERY2);
		
			superTypeQuery.setDQL(superTypeQueryString.toString());
			superTypeCollection = superTypeQuery.execute(vdmSession, IDfQuery.DF_READ_QUERY);
			List/*<String>*/ superTypeArray = new ArrayList/*<String>*/(7);
			
			// Null or blank supertype values are skipped, so only real type names reach the
			// map-data query.
			while (superTypeCollection.next())
			{
				String superType = superTypeCollection.getString(R_SUPERTYPE);
				if(superType != null)
				{
					superType = superType.trim();
					if(superType.length() > 0)
						superTypeArray.add(superType);
				}
	        }
			
			// Closing and nulling here lets the same variable hold each map-data collection in
			// turn, and keeps the finally block from closing an already closed one.
			superTypeCollection.close();
			superTypeCollection = null;

			for(int i = 0; i < superTypeArray.size(); i++)
			{
				IDfQuery mapDataQuery = DfcUtils.getClientX().getQuery();
				StringBuffer mapDataQueryString = new StringBuffer(128);
				mapDataQueryString.append(MAP_DATA_QUERY1)
					.append((String)superTypeArray.get(i))
					.append(MAP_DATA_QUERY2);

				mapDataQuery.setDQL(mapDataQueryString.toString());
				superTypeCollection = mapDataQuery.execute(vdmSession, IDfQuery.DF_READ_QUERY);
	        
				while (superTypeCollection.next())
				{
					String strMapData = superTypeCollection.getString(ATTR_MAP_DATA_STRING);
					// Rows whose category name is already in the list are skipped, so the first
					// supertype in i_position order that supplies a name also supplies its display
					// string. The lookup uses the name run through replaceSpecialCharInStr, so
					// "Main Info" is looked up as "Main__replace__Info".
					if(!categoryList.contains(replaceSpecialCharInStr(strMapData)))
					{
						String strMapDisplay = superTypeCollection.getString(ATTR_MAP_DISPLAY_STRING);
						// An empty or null display string falls back to the raw map data string.
						if((strMapDisplay == null) ||
								(strMapDisplay.length() == 0))
							strMapDisplay = strMapData;
						
						categoryList.addCategory(new AttributeCategory(strMapData, strMapDisplay));
										
					}
		        }
				superTypeCollection.close();
				superTypeCollection = null;
			}
		}	
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Error in DocbaseAttributeList::buildTypeInfo(): ", e);
		}
		finally
		{
			// Closes whatever collection is still open after a failure, ignoring errors from close
			// so the wrapped exception or the result is what the caller sees.
			if (superTypeCollection != null)
			{
				try 
				{
					superTypeCollection.close();
				}
				catch (DfException e) 
				{ }
			}
		}
		return info;
	}

	/**
	 * @return the m_categoryList
	 */
	protected AttributeCategoryList getAttributeCategoryList() {
		return m_categoryList;
	}

	/**
	 * @return the m_categoryList
	 */
	protected CategoryList getCategoryList() {
		// Unlike getSortedCategoryList this neither resets nor builds, so it wraps whatever list
		// is cached at the moment.
		return new CategoryList(m_categoryList);
	}

	protected DDScopeInfo getDDScopeInfo()
	{
	    com.seldevia.web.formext.control.docbase.DDScopeInfo ddScopeInfoEx = getDDScopeInfoEx();
        return new DDScopeInfo(ddScopeInfoEx);
    }
	/**
	 * Read from config once per control through the lookup key; resetAllIfObjectChanged does not
	 * clear it.
	 */
	protected com.seldevia.web.formext.control.docbase.DDScopeInfo getDDScopeInfoEx()
    {
        if(m_ddScopeInfo == null)
            m_ddScopeInfo = DocbaseAttributeListUtility.getDDScopeInfo(getContext(), getLookupKey());
        return m_ddScopeInfo;
    }
	protected NlsResourceBundle getNlsResourceBundle()
	{
		// Resets first, which clears the cached bundle when the object changed, so the bundle is
		// looked up again under the new object's context.
		resetAllIfObjectChanged();

		if (m_nlsResourceClass == null)
			m_nlsResourceClass = DocbaseAttributeListUtility.getNLSResourceBundle(getContext(), getLookupKey(), DEFAULT_NLS_BUNDLE);
		return m_nlsResourceClass;
	}

	protected CategoryList getSortedCategoryList()
	//Utility method to setup a list containing references
	//to each AttributeCategory
	{
		// When resetAllIfObjectChanged has just rebuilt the list, the null check below no longer
		// triggers, so the list is built once per change.
		resetAllIfObjectChanged();

		if (m_categoryList == null)
			buildCategoryList();
			
		return new CategoryList(m_categoryList);
	}

	/**
	 * @return the m_categoryList
	 */
	protected AttributeCategoryList getSortedAttributeCategoryList() {
		resetAllIfObjectChanged();

		if (m_categoryList == null)
			buildCategoryList();
			
		return m_categoryList;
	}
	/**
	 * Returns the cached TypeInfo for the type, or builds and caches it through buildTypeInfo.
	 */
	protected TypeInfo getTypeInfo(String objType)
	{
		TypeInfo info = (TypeInfo)m_mapTypeInfo.get(objType);
		if(info == null)
			info = buildTypeInfo(objType);
		return info;
	}
	protected boolean hasObjectChanged()
	//the object (or any of its property attributes) has changed
	{
		// Reads the object control by name and class; a missing control counts as unchanged. The
		// result is ORed into the sticky flag, so once true it stays true until
		// resetAllIfObjectChanged clears it.
		boolean bHasChanged = false;

		if (getObject() != null)
		{
			DocbaseObject doc = (DocbaseObject) getForm().getControl(getObject(), DocbaseObject.class);
			if ((doc != null) && (doc.hasObjectChanged()))
				bHasChanged = true;
		}
		m_bHasChanged = m_bHasChanged || bHasChanged;
		return m_bHasChanged;
	}
	
	
	/*
	 * Return a list of attribute names that are being
	 * ignored.
	 */
	protected List/*<String>*/ createIgnoreAttributesList()
	{
	    return DocbaseAttributeListUtility.getIgnoredAttributesList(getContext(), getLookupKey());
	}
  
	/**
	 * On the first call reads <lookup key>.pseudo_attributes, keeps one entry per name compared
	 * ignoring case, registers each entry with the object control and caches them; later calls
	 * return a new list copied from the cache, so callers can change the returned list without
	 * touching the cache.
	 */
	public List/*<PseudoAttribute>*/ createPseudoAttributesList()
	{
		DocbaseObject doc = (DocbaseObject) getForm().getControl(getObject());
		List/*<PseudoAttribute>*/ listPseudoAttrs = new ArrayList/*<PseudoAttribute>*/();
		if (m_pseudoAttributeCache == null)
		{
			m_pseudoAttributeCache = new ArrayList/*<PseudoAttribute>*/();
			IConfigLookup lookup = ConfigService.getConfigLookup();
			Context ctxt = getContext();
			StringBuffer buffer = new StringBuffer(128);
			buffer.append(getLookupKey())
			.append(".")
			.append(TAG_PSEUDO_ATTRIBUTES);
		
			IConfigElement rootElem = lookup.lookupElement(buffer.toString(), ctxt);
			// With no pseudo_attributes element the cache stays an empty list, so later calls
			// return empty without looking the config up again.
			if(rootElem == null)
				return listPseudoAttrs;
		
			Iterator/*<IConfigElement>*/ attributeIter = rootElem.getChildElements(TAG_ATTRIBUTE);
			IConfigElement attrElem=null;
			String strAttrName=null;
			String strType=null;
			String strCategory=null;
			String strDisplayAfter=null;
			String strLabelText=null;
			while (attributeIter.hasNext() == true)
			{
				attrElem = (IConfigElement)attributeIter.next();
				if(null == attrElem)
					continue;
		        
				strAttrName = attrElem.getAttributeValue(TAG_NAME);
				strType = attrElem.getAttributeValue(TAG_TYPE);				
				strCategory = attrElem.getAttributeValue(TAG_CATEGORY);
				strDisplayAfter = attrElem.getAttributeValue(TAG_DISPLAY_AFTER);
				strLabelText = attrElem.getChildValue(ATTR_LABEL_TEXT);
				//Rich text attributes are skipped when rich text is disabled,
				//and folder_description also when extended folders are disabled.
				if(strType.compareToIgnoreCase("rich_text") == 0)
				{
                    CollaborationService collabService = CollaborationService.getInstance();
                    if (!collabService.isRichTextEnabled() ||
                            (strAttrName.equals("folder_description") && !collabService.isExtendedFoldersEnabled()))
				        continue;
				}
		        
				// The wildcard pattern matches any entry already accepted with the same name
				// ignoring case, so a repeated name in config keeps its first definition.
				if (!listPseudoAttrs.contains(new PseudoAttribute(strAttrName,
						"*",
						"*",
						"*",
						"*")))
				{
					PseudoAttribute pseudoAttr =
						new PseudoAttribute(strAttrName,
											strType,
											strCategory,
											strDisplayAfter,
											strLabelText);
					//Keep this list in a private cache so that the next time
					//"createPseudoAttributesList()" is called, it won't have
					//to go and find it again.
					m_pseudoAttributeCache.add(pseudoAttr);
					
					//Keep this list in a local variable and return it to called
					listPseudoAttrs.add(pseudoAttr);
					
					// Registration with the object control happens only on this first pass; calls
					// served from the cache do not register again.
					doc.addPseudoDocbaseAttribute(strAttrName,strType, false, strLabelText);
				}
			}
		}
		else
		{
			Iterator/*<PseudoAttribute>*/ cachedAttributeIter = m_pseudoAttributeCache.iterator();
			PseudoAttribute pseudoAttr = null;
			while(cachedAttributeIter.hasNext())
			{
				pseudoAttr = (PseudoAttribute)cachedAttributeIter.next();
				listPseudoAttrs.add(pseudoAttr);
			}
		}
		return listPseudoAttrs;
	}
	/**
	 * Reads <lookup key>.data_dictionary_population.readonly_attributes and returns each attribute
	 * name once, in order of first appearance; with no readonly_attributes element the list is
	 * empty.
	 */
	protected List/*<String>*/ createReadOnlyAttributesList()
	{
		List/*<String>*/ readonlyList = new ArrayList/*<String>*/(13);
		IConfigLookup lookup = ConfigService.getConfigLookup();
		Context ctxt = getContext();
		StringBuffer buffer = new StringBuffer(128);
		buffer.append(getLookupKey())
			.append(".")
			.append(TAG_DD_POPULATION);
		
		IConfigElement rootElem = lookup.lookupElement(buffer.toString(), ctxt);
		IConfigElement readonlyElement = rootElem.getChildElement(TAG_READONLY_ATTRIBUTES);
		if (readonlyElement != null)
		{		
			Iterator/*<IConfigElement>*/ attributeIter = readonlyElement.getChildElements(TAG_ATTRIBUTE);
			IConfigElement attrElem=null;
			String name=null;
			while (attributeIter.hasNext() == true)
			{
				attrElem = (IConfigElement)attributeIter.next();
				if(null != attrElem)
					name = attrElem.getAttributeValue(TAG_NAME);
				if (readonlyList.contains(name) == false)
					readonlyList.add(name);
			}
		}
		return readonlyList;
	}
	/**
	 * @return whether data dictionary population is enabled
	 */
	protected boolean enableDataDictionaryPopulation()
	{
		// Only an enable element whose value parses as a boolean changes the default;
		// <enable>false</enable> turns the population off.
		boolean  bEnableDataDictionaryPopulation = true;       //If not specified, then default to "true")
		IConfigLookup lookup = ConfigService.getConfigLookup();
		Context ctxt = getContext();
		StringBuffer buffer = new StringBuffer(128);
		buffer.append(getLookupKey())
			.append(".")
			.append(TAG_DD_POPULATION);
		IConfigElement rootElem = lookup.lookupElement(buffer.toString(), ctxt);
		IConfigElement enableElement = rootElem.getChildElement(TAG_ENABLE);
		if (enableElement != null)
		{
			Boolean enableFlag = enableElement.getValueAsBoolean();
			if (enableFlag != null)
				bEnableDataDictionaryPopulation = enableFlag.booleanValue();
		}
		return bEnableDataDictionaryPopulation;
	}
	/**
	 * Clears the change flag first, then drops the cached bundle, rebuilds the category list at
	 * once, and clears the name and info lists so their getters derive them from the new list. The
	 * version state, type map, scope info and pseudo attribute cache survive a reset.
	 */
	protected void resetAllIfObjectChanged()
	{
		if (hasObjectChanged() == true)
		{
			m_bHasChanged = false;
			m_nlsResourceClass = null;
			m_categoryList = null;
			buildCategoryList();
			m_listCategoriesInfo = null;
			m_listCategory = null;
		}
	}
	protected void toggleVisibilityOfSecondaryControls(Link link, boolean bIsExpand)
	{
		AttributeCategoryList attributeCategoryList = getSortedAttributeCategoryList();
		// Without an object control the type stays "", and that is the value passed to the
		// utility.
		String type = "";
		DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
		if(docbaseObject != null)
			type = docbaseObject.getType();		
		
		DocbaseAttributeListUtility.toggleVisibilityOfSecondaryControls(
				getForm(), 
				link, 
				attributeCategoryList, 
				type,
				getName(),
				"__moreAttributes__",
				DocbaseAttribute.class,
				bIsExpand);
	}

	/**
	 * True only while inline refresh is on and both the row prefix and the separator are still
	 * their defaults, ignoring case; calling setPre with any other markup makes it false.
	 */
	boolean isInlineRefresh()
	{
		//Here we want to check whether the pre and 
		//post contents have been modified.
		if((m_bInlineRefresh)				&&
			(DEFAULT_PRE.equalsIgnoreCase(getPre()))	&&
			(DEFAULT_SEPARATOR.equalsIgnoreCase(getSeparator())))
			return true;
		else
			return false;

	}

	/**
	 * Builds categories from the repository's display config for the type when there is one,
	 * otherwise from displayconfig.root.<dd application>, using visibility read with the session's
	 * data dictionary locale.
	 */
	private AttributeCategoryList buildCategoryListFromDOM(
		List/*String*/ listIgnoreAttributes,
		List/*String*/ listReadOnlyAttributes,
		List/*String*/ listPseudoAttributes)
	{
		// The config dump runs only when tracing is on and does not change the result.
		if(Trace.DOCBASEATTRLIST)
			testDisplayConfigLookup();
        AttributeCategoryList categoryList = new AttributeCategoryList();
		StringBuffer buffer = new StringBuffer(64);
		IConfigLookup configLookup = ConfigService.getConfigLookup();
		buffer.append(TAG_DISPLAYCONFIG_ROOT)
            .append(DocbaseAttributeListUtility.getDdApplicationName(getContext(), getLookupKey()))
            ;
		IConfigElement rootElem = lookupScopeConfig();
		if(rootElem == null)
			rootElem = configLookup.lookupElement(buffer.toString(), getContext());
		Map/*<String, Boolean>*/ mapAttributeVisibility = getAttrVisiblityFromQuery(true, null);
		
		DocbaseAttributeListUtility.readDOMObjects(
				rootElem,
				mapAttributeVisibility,
				listIgnoreAttributes,
				categoryList,
				listReadOnlyAttributes,
				listPseudoAttributes);
		return categoryList;
	}

	/**
	 * Trace-only dump of the categories under displayconfig.root.<dd application>. It throws
	 * IllegalStateException when a category has no id or repeats one, and uses the id as the name
	 * when the name element is missing or empty.
	 */
	private void testDisplayConfigLookup()
	{
		StringBuffer buffer = new StringBuffer(64);
		IConfigLookup configLookup = ConfigService.getConfigLookup();
		buffer.append(TAG_DISPLAYCONFIG_ROOT)
            .append(DocbaseAttributeListUtility.getDdApplicationName(getContext(), getLookupKey()))
            ;
		IConfigElement rootElem = configLookup.lookupElement(buffer.toString(), getContext());
		if(rootElem != null)
		{
			Iterator/*<IConfigElement>*/ iterator = rootElem.getChildElements(TAG_CATEGORY);

			List/*<String>*/ listCategories = new ArrayList/*<String>*/(101);
    
			IConfigElement categoryElem = null;
			IConfigElement itemsElem = null;
			Iterator/*<IConfigElement>*/ iteratorAttribute=null;
			IConfigElement attributeElem=null;
			IConfigElement detailsElem = null;
			IConfigElement detailElem = null;
			Iterator/*<IConfigElement>*/ iteratorDetail=null;
			String id = null;
			String name = null;
			String elementType = null;
			int nNumberAttributes = 0;
			
			while(iterator.hasNext())
			{
				categoryElem = (IConfigElement)iterator.next();
				id = categoryElem.getAttributeValue(TAG_ID);
				if(Trace.DOCBASEATTRLIST)
					Trace.println("<category id='" + id + "'>"); 
        
				// Ids are checked in document order, so the second occurrence of a repeated id
				// raises the error.
				if(id == null)
					throw new IllegalStateException("Category id is not being specified in the configuration file");
				if (listCategories.contains(id) == true)
					throw new IllegalStateException("Duplicate category entry for: " + id);
				else
					listCategories.add(id);
				IConfigElement nameElem = categoryElem.getChildElement(TAG_NAME);
				name = null;
				if(nameElem != null)         
					name = nameElem.getValue();
				if(name == null || name.length() == 0) 
					name = id;
				if(Trace.DOCBASEATTRLIST)
					Trace.println("\t<name>" + name + "</name>"); 

				itemsElem = categoryElem.getChildElement(TAG_ATTRIBUTES);
				if(Trace.DOCBASEATTRLIST)
					Trace.println("\t<attributes>");

				iteratorAttribute = itemsElem.getChildElements();       
				while (iteratorAttribute.hasNext())
				{
					attributeElem = (IConfigElement)iteratorAttribute.next();
					if(attributeElem != null)
					{
						elementType = attributeElem.getName();
						if (elementType.equals(TAG_SEPARATOR) &&
								(nNumberAttributes != 0))
						{ 
							if(Trace.DOCBASEATTRLIST) 
								Trace.println("\t\t<separator>");
						}
						else if (elementType.equals(TAG_ATTRIBUTE))
						{
							name = attributeElem.getAttributeValue(TAG_NAME);
							if(Trace.DOCBASEATTRLIST)
								Trace.println("\t\t<attribute name='" + name + "'/>"); 
						}
					}
				}
				if(Trace.DOCBASEATTRLIST) 
					Trace.println("\t</attributes>"); 

				detailsElem = categoryElem.getChildElement(TAG_MORE_ATTRIBUTES);
				if(Trace.DOCBASEATTRLIST) 
					Trace.println("\t<moreattributes>");

				iteratorDetail = detailsElem.getChildElements();       
				while (iteratorDetail.hasNext())
				{
					detailElem = (IConfigElement)iteratorDetail.next();
					if(detailElem == null)
						continue;
        
					elementType = detailElem.getName();
					if (elementType.equals(TAG_SEPARATOR) &&
						(nNumberAttributes != 0))
					{
						if(Trace.DOCBASEATTRLIST)
							Trace.println("\t\t<separator>");
					}
					else if (elementType.equals(TAG_ATTRIBUTE))
					{
						name = detailElem.getAttributeValue(TAG_NAME);
						if(Trace.DOCBASEATTRLIST)
							Trace.println("\t\t<attribute name='" + name + "'/>");
					}
				}
				if(Trace.DOCBASEATTRLIST) 
					Trace.println("\t</moreattributes>"); 
				if(Trace.DOCBASEATTRLIST) 
					Trace.println("</category>"); 
			}
		}

	}


	private void buildCategoryList()
	{
		// With data dictionary population on, the list comes from queries or the repository
		// display config; on servers below 5.2 the config file list is then the base into which
		// the query categories are merged.
		if (enableDataDictionaryPopulation())
		{
			m_categoryList = buildCategoryListFromQuery(createIgnoreAttributesList(),
					createReadOnlyAttributesList(),
					createPseudoAttributesList());
			int serverState = getServerVersionState();
			if (serverState < SERVER_52_ABOVE)
			{
				AttributeCategoryList configFileCategoryList = buildCategoryListFromConfigFile();
				m_categoryList = merge(m_categoryList, configFileCategoryList);
			}
		}
		else
		{
			// With population off the config file list is the base, and categories from the
			// repository's scope config, when present, are merged into it.
			m_categoryList = buildCategoryListFromConfigFile();
			// the categories the repository's display config gives the type join those of the config file
			IConfigElement scopeConfig = lookupScopeConfig();
			if(scopeConfig != null)
			{
				AttributeCategoryList scopeCategoryList = new AttributeCategoryList();
				DocbaseAttributeListUtility.readDOMObjects(scopeConfig, getAttrVisiblityFromQuery(true, null),
					createEmptyIgnoreAttributesList(), scopeCategoryList, new ArrayList/*<String>*/(), createPseudoAttributesList());
				m_categoryList = merge(scopeCategoryList, m_categoryList);
			}
		}
	}

	/** the scopeconfig element DocbaseScopeConfigService builds from the repository's display configs for the type */
	private IConfigElement lookupScopeConfig()
	{
		String strDdApplication = DocbaseAttributeListUtility.getDdApplicationName(getContext(), getLookupKey());
		DocbaseScopeConfigService.initConfigLookupEntries(strDdApplication, ConfigService.getAppName());
		return ConfigService.getConfigLookup().lookupElement(DocbaseScopeConfigService.getPrimaryLookupKey(strDdApplication), getContext());
	}

	/**
	 * Reads the layout from the config element at the lookup key itself, with visibility from the
	 * data dictionary and with empty ignore and read-only lists.
	 */
	private AttributeCategoryList buildCategoryListFromConfigFile()
	{
		if(Trace.DOCBASEATTRLIST)
			Trace.println("DocbaseAttributeList::buildCategoryListFromConfigFile()... ");

		boolean bUseSessionLocale = false;
		String locale = null;
		Map/*<String, Boolean>*/ mapAttributeVisibility = null;
		int serverState = getServerVersionState();
		// From 5.1 upward visibility is queried in the session's data dictionary locale; for 4.2
		// it uses the user's language and falls back to "en" when that returns no rows; below 4.2
		// this throws.
		if (serverState >= SERVER_52_ABOVE)
		{
			//Retrieve attribute name,hidden status,label,category name form dmi_dd_attr_info table.
			bUseSessionLocale = true;
			mapAttributeVisibility = getAttrVisiblityFromQuery(bUseSessionLocale, locale);
		}
		else if (serverState >= SERVER_51_ABOVE)
		{
			bUseSessionLocale = true;
			mapAttributeVisibility = getAttrVisiblityFromQuery(bUseSessionLocale, locale);
		}
		else if (serverState >= SERVER_42_ABOVE)
		{
			//Query with the user's locale, falling back to English
			//when nothing is found.
			bUseSessionLocale = false;
	        mapAttributeVisibility = getAttrVisiblityFromQuery(bUseSessionLocale, LocaleService.getLocale().getLanguage());
	         
			if (mapAttributeVisibility.size() == 0)
				mapAttributeVisibility = getAttrVisiblityFromQuery(bUseSessionLocale,EN_LOCALE);
		}
		else
			throw new WrapperRuntimeException("version 4.1 or below of eContent Server is not supported");

        Context context = getContext();
		IConfigElement rootElem = ConfigService.getConfigLookup().lookupElement(getLookupKey(), context);
        AttributeCategoryList categoryList = new AttributeCategoryList();
		
		DocbaseAttributeListUtility.readDOMObjects(
				rootElem,
				mapAttributeVisibility,
				createEmptyIgnoreAttributesList(),
				categoryList,
				new ArrayList/*<String>*/(),
				createPseudoAttributesList());
		return categoryList;
	}

	/**
	 * On 5.2 and above delegates to buildCategoryListFromDOM; below that it queries the attributes
	 * themselves, groups them by category, sorts the categories and sets separators.
	 */
	private AttributeCategoryList buildCategoryListFromQuery(
		List/*<String>*/ listIgnoreAttributes,
		List/*<String>*/ listReadOnlyAttributes,
		List/*<String>*/ listPseudoAttributes)
	{
		AttributeCategoryList categoryList = new AttributeCategoryList();
		int serverState = getServerVersionState();
		if (serverState >= SERVER_52_ABOVE)
		{
			categoryList = buildCategoryListFromDOM(listIgnoreAttributes, listReadOnlyAttributes, listPseudoAttributes);
			
		}
		else
		{
		//This is a **custom attributes array** that has
		//to be processed, retrieving the distinct categories.
			AttributeList attributeList = null;
			boolean bUseSessionLocale = false;
			if (serverState >= SERVER_51_ABOVE)
			{
				bUseSessionLocale = true;
				attributeList = buildItemsFromQueryHelper(bUseSessionLocale, null, false, listReadOnlyAttributes);
			}
			else if (serverState >= SERVER_42_ABOVE)
			{
				bUseSessionLocale = false;
				attributeList = buildItemsFromQueryHelper(bUseSessionLocale, LocaleService.getLocale().getLanguage(), false, listReadOnlyAttributes);
				 
				//Check if there is any items that should be listed
				//for this session's locale.
				 
				if (attributeList.getSizeOfVisibleAttributes(listIgnoreAttributes) ==0)
					attributeList = buildItemsFromQueryHelper(bUseSessionLocale,EN_LOCALE, false, listReadOnlyAttributes);
			}
			else
				throw new WrapperRuntimeException("version 4.1 or below of eContent Server is not supported");

			buildCategoryListFromQueryHelper(categoryList, attributeList, listIgnoreAttributes);
			categoryList.sort();
			processAttributeSeparators(categoryList, attributeList, listIgnoreAttributes);
		}
		return categoryList;
	}

	/**
	 * Adds a clone of each visible attribute not in the ignore list to the category with its
	 * category name, creating that category from the first attribute that names it, which supplies
	 * the display name.
	 */
	private void buildCategoryListFromQueryHelper(
			AttributeCategoryList categoryList,
			AttributeList attributeList,
			List/*<String>*/ listIgnoreAttributes)
	{
		//Extract all the AttributeCategories and store
		//the reference in the list
		List/*<Attribute>*/ visibleObjects = attributeList.getVisibleAttributeObjects(listIgnoreAttributes);
		Attribute attr = null;
		AttributeCategory item = null;
		for(int nIndex = 0; nIndex < visibleObjects.size(); nIndex++)
		{
			attr = (Attribute)visibleObjects.get(nIndex);              
			//If the category already exists, grab it,
			//otherwise create a new one.
			String categoryName = attr.getCategoryName();
			if(!categoryList.contains(categoryName))
			{
				item = new AttributeCategory(categoryName, attr.getDisplayCategoryName());
				categoryList.addCategory(item);
			}
			else
				item = categoryList.getCategory(categoryName);

			try
			{
				// A clone that fails is printed and that attribute is left out; the loop carries
				// on with the rest.
				item.addAttribute((Attribute)attr.clone());
			}
			catch(CloneNotSupportedException e)
			{
				if(Trace.DOCBASEATTRLIST)   
					Trace.println("CloneNotSupportedException!! ");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the data dictionary query on the object control's session and turns each row into an
	 * Attribute, marking those named in the read-only list as read only.
	 */
	private AttributeList buildItemsFromQueryHelper(boolean bUseSessionLocale, String strLocale, boolean bAddHiddenAttributes, List/*<String>*/ listReadOnlyAttributes)
	{
		if(Trace.DOCBASEATTRLIST)
			Trace.println("DocbaseAttributeList::buildCategoryListFromQuery()... ");
		AttributeList attributeList;
		IDfCollection srcAttributeCollection = null;
		
		attributeList = new AttributeList(2);
		try
		{
			String strQuery = getDDQuery(bUseSessionLocale, strLocale);

			//Execute a DQL statement
			IDfQuery query = DfcUtils.getClientX().getQuery();
			query.setDQL(strQuery);
			if(Trace.DOCBASEATTRLIST)
				Trace.println("query: " + strQuery);
			srcAttributeCollection = query.execute(((DocbaseObject)getForm().getControl(getObject())).getDfSession(), 0);
		
			String strAttrName = null;
			String strLabelText = null;
			String strHidden = null;
			String strCategoryName = null;
			while (srcAttributeCollection.next())
			{
				strAttrName = srcAttributeCollection.getString(ATTR_NAME);
				strLabelText = srcAttributeCollection.getString(ATTR_LABEL_TEXT);	 
				strHidden = srcAttributeCollection.getString(ATTR_IS_HIDDEN);
				strCategoryName = srcAttributeCollection.getString(ATTR_CATEGORY_NAME);
				boolean bHidden;

				// Only is_hidden equal to "0" counts as visible; a null or any other value means
				// hidden, and hidden rows are dropped unless bAddHiddenAttributes is true.
				if((strHidden != null) && (strHidden.equals("0")))
					bHidden = false;
				else
					bHidden = true;
				
				if(!bAddHiddenAttributes && bHidden)
					continue;
				
				Attribute attribute =
					new Attribute(strAttrName,
							strLabelText,
							strCategoryName,
							false,
							bHidden);
				if (listReadOnlyAttributes.contains(strAttrName) == true)
					attribute.setReadOnly(true);
				attributeList.addAttribute(attribute);
				if(Trace.DOCBASEATTRLIST)
					attribute.print();
			}	
		}	
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Error in DocbaseAttributeList::buildCategoryListFromQuery(): ", e);
		}
		finally
		{
			if (srcAttributeCollection != null)
			{
				try 
				{
					srcAttributeCollection.close();
				}
				catch (DfException e) 
				{ }
			}
		}
		return attributeList;
	}

	/**
	 * A new list on each call, so no caller can change another's ignore list.
	 */
	private List/*<String>*/ createEmptyIgnoreAttributesList()
	{
		return new ArrayList/*<String>*/();
	}

	/*
	 * Flush the data dictionary cache for the type once per docbase.
	 */
	private void flushDDCache(String strType)
	{
		// The record of flushed repository and type pairs is kept by DocbaseUtils, not by this
		// control, so flushes are skipped for pairs already recorded there.
		try
		{
			IDfSession vdmSession = ((DocbaseObject)getForm().getControl(getObject())).getDfSession();
			String docbaseName = vdmSession.getDocbaseName();
			//Only flush if this type has not been flushed yet
			if(!DocbaseUtils.containDDCacheFlushKeys(docbaseName, strType))
			{
				vdmSession.flush("ddcache", strType);
				DocbaseUtils.addDDCacheFlushKey(docbaseName, strType);
			}
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Error in DocbaseAttributeList::flushDDCache(): ", e);
		}
	}

	/**
	* Maps an <code>Attribute</code> to one of the
	* <code>MODE_xxxxxx_ATTR</code> display modes.
	*
	* @param attrItem is <code>Attribute</code> to map.
	*
	* @return an <code>int</code> mode.
	*
	*/
	private int getAttrDisplayMode(Attribute attrItem)
	{
		boolean bSecondary = attrItem.isSecondary();
		int nMode = MODE_PRIMARY_ATTR;

		if(attrItem.isHidden())
			nMode = MODE_HIDDEN_ATTR;
		else if(bSecondary)
			nMode = MODE_SECONDARY_ATTR;
		else if(!bSecondary)
			nMode = MODE_PRIMARY_ATTR;

		return nMode;
	}

	/**
	 * Get a list of attribute names and its hidden status.
	 * The result is cached per request and query.
	 * 
	 * @returns a Map<String, Boolean> with true indicating that this
	 * attribute is visible.
	 */
	private Map/*<String, Boolean>*/ getAttrVisiblityFromQuery(boolean bUseSessionLocale, String strLocale)
	{
		if(Trace.DOCBASEATTRLIST)
			Trace.println("DocbaseAttributeList::getAttrVisiblityFromQuery()... ");
    
		Map/*<String, Boolean>*/ mapAttrVisibility = null;
		String strAttrName = null;
		String strHidden = null;
		IDfCollection srcAttributeCollection = null;
		try
		{
			String strQuery = getDDQuery(bUseSessionLocale, strLocale);

			//Let's check the request cache first to see
			//if this query has already executed.
			//If so, grab the map from the cache.
			Map/*<String, Map<String, Boolean>>*/ queryCache =
				getReqCachedMap(ATTR_VISIBILITY_REQ_CACHE);
				       
			mapAttrVisibility = (Map)queryCache.get(strQuery);

			if(mapAttrVisibility == null)
			{
				mapAttrVisibility = new HashMap/*<String, Boolean>*/();
				//Execute a DQL statement
				IDfQuery query = DfcUtils.getClientX().getQuery();
				query.setDQL(strQuery);
				if(Trace.DOCBASEATTRLIST)
					Trace.println("query: " + strQuery);
				srcAttributeCollection = query.execute(((DocbaseObject)getForm().getControl(getObject())).getDfSession(), 0);
				while (srcAttributeCollection.next())
				{
					strAttrName = srcAttributeCollection.getString(ATTR_NAME);
					strHidden = srcAttributeCollection.getString(ATTR_IS_HIDDEN);
					// As in buildItemsFromQueryHelper, only "0" means visible; null or any other
					// value maps to false.
					if((strHidden != null) && (strHidden.equals("0")))
					{
						mapAttrVisibility.put(strAttrName, Boolean.TRUE);
						if(Trace.DOCBASEATTRLIST)
							Trace.println("strAttrName: " + strAttrName + ", visibility: true");
					}
					else
					{
						mapAttrVisibility.put(strAttrName, Boolean.FALSE);
						if(Trace.DOCBASEATTRLIST)
							Trace.println("strAttrName: " + strAttrName + ", visibility: false");
					}
				}
				//Before leaving, put this map in the cache.
				queryCache.put(strQuery, mapAttrVisibility);
			}

		}	
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Error in DocbaseAttributeList::getAttrVisiblityFromQuery(): ", e);
		}
		finally
		{
			if (srcAttributeCollection != null)
			{
				try 
				{
					srcAttributeCollection.close();
				}
				catch (DfException e) 
				{ }
			}
		}
		return mapAttrVisibility;
	}

	/**
	 * Get a context.
	 * 
	 * @return The context.
	 */
	private Context getContext()
	{
		Context ctxt = null;
    
		Form form = getForm();
		if (form instanceof Component)
		{
			Component component = (Component) form;
			Context component_context = component.getContext();
			ctxt = new Context(component_context);
		}

		if (ctxt == null)
			ctxt = new Context();
		//Add the type of the docbase object to the context.
		DocbaseObject doc = (DocbaseObject)form.getControl(getObject(), DocbaseObject.class);
		String strType = doc.getType();
		ctxt.set("type", strType);
		return ctxt;
	}
	/**
	 * Assembles the attribute query for the object's type, lifecycle and state; an empty lifecycle
	 * state becomes a single space so the quoted literal is ' '.
	 */
	private String getDDQuery(boolean bUseSessionLocale, String strLocale) throws  DfException
	{
		DocbaseObject doc = (DocbaseObject)getForm().getControl(getObject());
		String strLifecycleState = doc.getLifecycleState();
		if(strLifecycleState == null || strLifecycleState.length() == 0)
			strLifecycleState = " ";
		String strLifecycleId = doc.getLifecycleId();
		// Without a type override the lifecycle id is replaced by the null id and the state by a
		// space, selecting the type's default entries.
		if (hasTypeOverride(strLifecycleId, strLifecycleState) == false)
		{
			//No type override, use the default data dictionary entries
			strLifecycleId = DfId.DF_NULLID.toString();
			strLifecycleState = " ";
		}

    
		//build a query string
		StringBuffer queryString = new StringBuffer(256);
		queryString
			//"select attr_name, label_text, is_hidden, category_name "
			.append(SELECT_STATEMENT)
			//"from dmi_dd_attr_info "
			.append(FROM_STATEMENT)
			//"where "
			.append(WHERE_STATEMENT)
			//"business_policy_id ="
			.append(POLICY_ID)
			//" '0000000000000000' "
			.append(OPEN_QUOTE)
			.append(strLifecycleId)
			.append(CLOSE_QUOTE)
			//"and "
			.append(AND)
			//"state_name ="
			.append(POLICY_STATE_NAME)
			//" 'Draft' "
			.append(OPEN_QUOTE)
			.append(strLifecycleState)
			.append(CLOSE_QUOTE)
			//"and "
			.append(AND)
			//"type_name ="
			.append(TYPE_NAME)
			//" 'vdm_sql_model_folder' "
			.append(OPEN_QUOTE)
			.append(doc.getType())
			.append(CLOSE_QUOTE)
			//"and "
			.append(AND)
			//"nls_key ="
			.append(NLS_KEY);

		// With bUseSessionLocale the server-side DM_SESSION_DD_LOCALE is compared unquoted;
		// otherwise the given locale is quoted, so "fr" gives a query ending "type_name =
		// 'dm_document' and nls_key = 'fr' " for a dm_document object.
		if (bUseSessionLocale)
			//"DM_SESSION_DD_LOCALE"
			queryString.append(DM_SESSION_DD_LOCALE);
		else
			//" 'en' "
			queryString.append(OPEN_QUOTE)
				.append(strLocale)
				.append(CLOSE_QUOTE);

		return queryString.toString();
	}
	/**
	 * Get a unique key that identifies this control in the config xml file.
	 * 
	 * @return The lookup key.
	 */
	private String getLookupKey()
	{
		// A null config id gives "attributelist[id=null]", because StringBuffer appends a null
		// String as "null".
		StringBuffer buffer = new StringBuffer(128);

		buffer.append(LOOKUP_KEY)
			.append(getAttrConfigId())
			.append(CLOSE_BRACKET);

		return buffer.toString();
	}

	/**
	 * Determine the version range of the docbase server.
	 * @return     	one of the SERVER_xxx constants
	 */
	private int getServerVersionState()
	{
		// Checks the thresholds from highest to lowest, so the first one that holds sets the
		// state; the result is cached in the field.
		if (m_nDocbaseVersionState == SERVER_UNDEFINED)
		{
			if (ServerUtil.compareDocbaseVersion(5, 2))
				m_nDocbaseVersionState = SERVER_52_ABOVE;
			else if (ServerUtil.compareDocbaseVersion(5, 1))
				m_nDocbaseVersionState = SERVER_51_ABOVE;
			else if (ServerUtil.compareDocbaseVersion(4, 2))
				m_nDocbaseVersionState = SERVER_42_ABOVE;
			else // Anything below version 4.2 are not allowed for now
				m_nDocbaseVersionState = SERVER_BELOW_42;

		}
		return m_nDocbaseVersionState;
	}
	/*
	 * Returns true if the display mode differs from the previous one,
	 * never for the first attribute.
	 */
	private boolean hasSwitchDisplayMode(
			int currentMode,
			int attrPreviousHidden,
			int nAttribute)
	{
		// For j = 0 this is always false; later, primary after primary (1, 1) gives false and
		// hidden after primary (3, 1) gives true.
		boolean bSwitchDisplayMode = false;

		if (nAttribute != 0)
            bSwitchDisplayMode = currentMode != attrPreviousHidden;
		return bSwitchDisplayMode;
	}
     
	/**
	 * Return true if this document has a lifecycle that has type override overwriting 
	 * the regular properties layout when its current state is the same as the passed-in
	 * lifecycle state.
	 * @param strLifeCycleId The lifecycle id for this object
	 * @param strLifeCycleState The lifecycle state
	 * @return True if this document has a lifecycle that has type override.
	 */
	private boolean hasTypeOverride(String strLifeCycleId, String strLifeCycleState) throws DfException
	{
		// Only a lifecycle id other than the null id string reaches the query; the null id, and a
		// null id, returns false without touching the repository.
		Boolean bQueryCacheFlag = Boolean.FALSE;
		if (strLifeCycleId !=null)
		{
			if (!strLifeCycleId.equals(DfId.DF_NULLID.toString()))
			{
				String strRequestKey = null;
				StringBuffer buffer = new StringBuffer(128);

				buffer.append(LIFECYCLE_SELECT_STATEMENT)
					.append(strLifeCycleId)
					.append("' ");
        
				strRequestKey =
					buffer.toString();
        
				//Let's check the Map first to see
				//if this query has already executed.
				//If so, grab the result from this Map.

				Map typeOverrideCache =
					getReqCachedMap(TYPE_OVERRIDE_REQ_CACHE);

				bQueryCacheFlag = (Boolean)typeOverrideCache.get(strRequestKey);

				if(bQueryCacheFlag == null)
				{
					bQueryCacheFlag = Boolean.FALSE;
					//If not found in the cache, then execute
					//the query.
					DocbaseObject doc =
						(DocbaseObject)getForm().getControl(getObject());
					IDfQuery qryLifeCycle = DfcUtils.getClientX().getQuery();
					IDfCollection srcLifeCycleCollection = null;
					String strStateName = null;
					try
					{
						qryLifeCycle.setDQL(strRequestKey);
						srcLifeCycleCollection = qryLifeCycle.execute(doc.getDfSession(), 0);
						// The first row whose state name matches decides; when no row matches, the
						// result stays false.
						while (srcLifeCycleCollection.next())
						{
							strStateName = srcLifeCycleCollection.getString(STATE_NAME);
							if((strStateName != null) &&
									(strStateName.compareTo(strLifeCycleState)==0))
							{
								//We have obtained the current state for this document.  If the
								//type_override_id is not null, that means that this document
								//has a type_override.
								IDfId idTypeOverride = srcLifeCycleCollection.getId(TYPE_OVERRIDE_ID);
								if (idTypeOverride.isNull()!=true)
								{
									bQueryCacheFlag = Boolean.TRUE;
								}
								break;
							}
						}
					}
					finally
					{
						// Closing happens even when reading a row fails; an exception from close
						// itself passes to the caller.
						if (srcLifeCycleCollection != null)
							srcLifeCycleCollection.close();
					}
					//Before leaving, put this map in the cache.
					typeOverrideCache.put(strRequestKey, bQueryCacheFlag);
				}
			}
		}
		return bQueryCacheFlag.booleanValue();
	}
	
    private Map/*<String, Object>*/ getReqCachedMap(String strCacheKey)
    {
        // The map lives in a request attribute inside a TransientObjectWrapper; it is replaced by
        // a new empty map when the attribute is missing or the wrapper holds nothing.
        ServletRequest request = getPageContext().getRequest();
        TransientObjectWrapper wrapper = (TransientObjectWrapper ) request.getAttribute(strCacheKey);
        Map cache = null;
        
        if (wrapper != null)
            cache = (Map)wrapper.get();
        
        if (cache == null) 
        {    
            cache = new HashMap();
            wrapper = new TransientObjectWrapper(cache);
            request.setAttribute(strCacheKey, wrapper);
        }
        return cache;
    }
    /**
     * Merge the categories of "dbCategoryList" into a copy of
     * "configFileCategoryList" and return the result.
     */
    private AttributeCategoryList merge(AttributeCategoryList dbCategoryList, AttributeCategoryList configFileCategoryList)
    {
		AttributeCategoryList mergeCategoryList = null;
		try 
		{
	            if (configFileCategoryList == null)
	                mergeCategoryList = (AttributeCategoryList)dbCategoryList.clone();
	            else if (dbCategoryList == null)
	                mergeCategoryList = (AttributeCategoryList)configFileCategoryList.clone();
	            else
	            {
	                //Only add a category and/or attribute if they are not there currently
	                AttributeCategoryList tempCategoryList = (AttributeCategoryList)configFileCategoryList.clone();
	                for(Iterator categoryIter = dbCategoryList.getCategories().iterator(); categoryIter.hasNext(); )
	                {
	                    AttributeCategory otherCategory = (AttributeCategory)categoryIter.next();
	                    if(tempCategoryList.contains(otherCategory.getName()))
	                    {
	                        tempCategoryList.removeAndAddAttributeToCategoryList(otherCategory, false);
	                        tempCategoryList.removeAndAddAttributeToCategoryList(otherCategory, true);
	                    }
	                    else
	                    {
	                            AttributeCategory tempCategory = (AttributeCategory)otherCategory.clone();
	                            tempCategoryList.removeAttributeInCategory(tempCategory, false);
                                tempCategoryList.removeAttributeInCategory(tempCategory, true);
	                        tempCategoryList.addCategory(tempCategory);
	                    }
	                }
	                //Remove categories that don't have any attributes
	                tempCategoryList.removeEmptyCategories();
	                mergeCategoryList = tempCategoryList;
	            }
		}
		catch(CloneNotSupportedException e)
		{
			if(Trace.DOCBASEATTRLIST)
				Trace.println("CloneNotSupportedException!! ");
				e.printStackTrace();
		}
		return mergeCategoryList;
    }

    /**
     * Returns at once unless the server state is 5.2 or above; otherwise it reorders a clone of
     * the attribute list, regroups it and walks each category's visible attributes to decide
     * separators, writing the changes into categoryList.
     */
    private void processAttributeSeparators(
    		AttributeCategoryList categoryList,
    		AttributeList attributeList,
    		List/*<String>*/ listIgnoreAttributes)
    //This is a **custom attributes array** that has
    //to be processed, retrieving the separator information.
    {
    	//Should only be called for dmi_dd_info of 5.2
        if (getServerVersionState() < SERVER_52_ABOVE)
        	return;
		
        try
		{
	         //Clone the AttributeList with a different sort mode and
	    	 //walk through it to set the separator information.
            AttributeList orderedAttributeList = (AttributeList)attributeList.clone();
            // The separator flags are read from this reordered copy, whose attributes are separate
            // clones, while setAttributeSeparator changes the attributes in categoryList, so the
            // walk always sees the values the attributes started with.
            orderedAttributeList.setMode(5);
            AttributeCategoryList orderedCategoryList = new AttributeCategoryList();
            buildCategoryListFromQueryHelper(orderedCategoryList, orderedAttributeList, listIgnoreAttributes);
            orderedCategoryList.sort();
            List/*<AttributeCategory>*/ listReparsedCategories = orderedCategoryList.getCategories();
            AttributeCategory reparsedCategory = null;
            IntHolder previousDisplayModeHolder = null;
            boolean bPreviousHasSeparator = false;
            int primaryAttributeCount = 0;
            int secondaryAttributeCount = 0;
            int currentDisplayMode = 0;
            boolean bCurrentHasSeparator = false;
            boolean bCurrentIsHidden = false;
            for (int i =0; i< listReparsedCategories.size(); i++)
            {
            	reparsedCategory = (AttributeCategory)listReparsedCategories.get(i);
            	List/*<Attribute>*/ reorderedMoreAttributes = reparsedCategory.getAttributeList().getVisibleAttributeObjects();
            
            	// Counters and the previous mode start afresh per category, so separator rules
            	// never carry across categories.
            	previousDisplayModeHolder = new IntHolder(0);
                bPreviousHasSeparator = false;
                primaryAttributeCount=0;
                secondaryAttributeCount=0;
            	for (int j=0; j<reorderedMoreAttributes.size(); j++)
            	{
        			Attribute currentAttr = (Attribute)reorderedMoreAttributes.get(j);         			

            		bCurrentHasSeparator = currentAttr.hasSeparator();
            		bCurrentIsHidden = currentAttr.isHidden();
            		currentDisplayMode = getAttrDisplayMode(currentAttr);
		    	
            		//Set a separator where the display mode changes and the
            		//previous attribute had one
            		if (
            			(hasSwitchDisplayMode(currentDisplayMode, previousDisplayModeHolder.value, j)) &&
            			(bPreviousHasSeparator) &&
            			(bCurrentHasSeparator == false))
            		{
            			// A separator is added when the mode switches after an attribute that had
            			// one, but only if an attribute of the same kind already came before in
            			// this category, or the current one is hidden.
            			if (((currentAttr.isSecondary()) && 
            					(secondaryAttributeCount > 0)) ||
            					((currentAttr.isSecondary() == false) &&
            							(primaryAttributeCount > 0)))
        	    			setAttributeSeparator(categoryList, currentAttr, true);
            			else if (bCurrentIsHidden)
            				setAttributeSeparator(categoryList, currentAttr, true);            			
        	    	}

            		//No separator before the first attribute of a list
            		if (((currentAttr.isSecondary()) && 
            				(secondaryAttributeCount == 0)) ||
	    				((currentAttr.isSecondary() == false) &&
	    						(primaryAttributeCount == 0)))
	    			{
	    	    	    // The first primary or first secondary attribute of a category loses its
	    	    	    // separator; with primary A (separator) followed by secondary B (none),
	    	    	    // A's separator is cleared and B gets none, since no secondary came before
	    	    	    // it.
	    	    	    if (bCurrentHasSeparator)
	    	    	    	setAttributeSeparator(categoryList, currentAttr, false);
	    			}
    	    	
                	// A separator on a hidden attribute is not lost when the next attribute has
                	// none: the flag carries forward to the following one.
                	if ((previousDisplayModeHolder.value == MODE_HIDDEN_ATTR) &&
                			(bPreviousHasSeparator) &&
                			(bCurrentHasSeparator == false))
                	{
                		//A separator before hidden attributes carries over
                		//to the next attribute.
                		bPreviousHasSeparator = true;
                	}
                	else
                		bPreviousHasSeparator = bCurrentHasSeparator;
                	previousDisplayModeHolder.value = currentDisplayMode;
                	// Hidden attributes that are not secondary increase neither counter, so they
                	// never count as the first of a kind.
                	if (currentAttr.isSecondary())
                		secondaryAttributeCount++;
                	else if (currentAttr.isHidden() == false)
                			primaryAttributeCount++;
            	}
            }
		}
		catch(CloneNotSupportedException e)
		{
			if(Trace.DOCBASEATTRLIST)
				Trace.println("CloneNotSupportedException!! in processAttributeSeparators() ");
				e.printStackTrace();
		}
    }

    /**
     * Sets the attribute separator.
     *
     * @param categoryList     The <code>AttributeCategoryList</code>.
     * @param attribute        The requested <code>Attribute</code>.
     * @param bAfter           Whether the attribute has a separator.
     */
    private void setAttributeSeparator(
    		AttributeCategoryList categoryList,
            Attribute attribute,
            boolean bAfter)
    {
    	String strCategoryName = attribute.getCategoryName();
        String strAttrName = attribute.getName();
        boolean bSecondary = attribute.isSecondary(); 
        
        // Looks the attribute up in the secondary list (mode 2) when it is secondary, otherwise in
        // the primary list (mode 1); a missing category or attribute leaves everything unchanged.
        int nMode = (bSecondary ? 2 : 1);
        AttributeCategory category = categoryList.getCategory(strCategoryName);
        if(category != null)
        {
			Attribute item = category.getAttributeList(nMode).getAttribute(strAttrName);
			if (item != null)
				item.setSeparator(bAfter);
        }
    }

	/**
	 * Replaces every character that is not a letter, digit or
	 * underscore with "__replace__".
	 * @param strTempString
	 */
	public static String replaceSpecialCharInStr(
		String strTempString)
	{
		StringBuffer newStringBuffer = new StringBuffer(128);
		char utilesigm       = '_';
		char spacechar       = ' ';
		// 65535 is CharacterIterator.DONE, which first and next return when the text has been used
		// up, so the loop stops there.
		char onlyvalidchar   = (char)65535;
    	
		// Null or empty input returns an empty string.
		if((strTempString == null) ||
			(strTempString.length() == 0))
			return newStringBuffer.toString();

		CharacterIterator strString = 
			new StringCharacterIterator(strTempString);

		for (char currentchar = strString.first(); currentchar != onlyvalidchar; currentchar = strString.next())
		{
			// Underscores, letters and digits are kept and anything else becomes "__replace__", so
			// "A b-c" becomes "A__replace__b__replace__c".
			if ((currentchar != utilesigm) &&
				((currentchar == spacechar) ||
				(!Character.isLetterOrDigit(currentchar))))
			{
				newStringBuffer.append("__replace__");
			}
			else
				newStringBuffer.append(currentchar);
		}
		return newStringBuffer.toString();
	}
}
