/*
 * Component that shows and edits the repository attributes of one object through a DocbaseObject
 * control named "obj". onInit sets up the show-all checkbox, binds "obj" to the objectId argument,
 * fills an all-properties grid and then applies read-only mode. Commit, cancel and page requests
 * later act on that bound control. When the component is hosted in a Properties container with
 * showpagesastabs on, attribute categories become component pages and setComponentPage switches
 * the visible category. The grid rows are label and name pairs sorted by label, built from a query
 * result plus the attribute list's pseudo-attributes.
 */
package com.seldevia.webcomponent.library.attributes;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeDelegate;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeList;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.properties.Properties;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class Attributes extends Component implements DocbaseAttributeDelegate.IVisibilityObserver
{
	/**
	 * Set to true by initDocbaseControls. The page methods read category info only once it is
	 * true.
	 */
	private boolean m_bIsDocbaseObjectInitialized = false;
	private static final String SHOW_PAGES_AS_TABS = "showpagesastabs";
	/**
	 * Controls passed to forceVisible. It is created lazily and stays null until the first call,
	 * and onShowAllClicked hides these controls when show-all is unchecked.
	 */
	private List<Control> m_forcedVisibleControls = null;
  
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		initShowAllControl(args);
		
		initDocbaseControls(args);
		
		initReadOnly(args);
	}
  
	public boolean onCommitChanges()
	{
		boolean completed = false;
		// An invalid form saves nothing and returns false without setting any error.
		if (getIsValid())
		{
			DocbaseObject docbaseObject = (DocbaseObject)getControl("obj");
 
			try
			{
				 // The folder cache is cleared before saving, and only for a folder whose name or
				 // owner changed. Other edits leave the cache untouched.
				 if ((FolderUtil.isFolderType(docbaseObject.getObjectId())) &&
					((docbaseObject.hasValueChanged("object_name")) ||
					 (docbaseObject.hasValueChanged("owner_name"))))
				 {
					FolderUtil.clearFolderCache();
				 }

				 docbaseObject.save();
				 completed = true;
			}
			catch (Exception e)
			{
				// Any exception, from the folder check or from save, is reported as a non-fatal
				// error, and false tells the caller the commit did not complete.
				setReturnError("MSG_SAVE_ERROR", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_SAVE_ERROR", e);
			}
		}
		return completed;
   }
 
	public boolean onCancelChanges()
	{
		boolean completed = false;
		DocbaseObject docbaseObject = (DocbaseObject)getControl("obj");
 
		try
		{
			// Discards unsaved edits held by the obj control.
			docbaseObject.revert();
			completed = true;
		} catch (Exception e)
		{
			setReturnError("MSG_CANCEL_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANCEL_ERROR", e);
		}
		return completed;
	}

	public boolean onRevertChanges()
	{
		// Always reports revert as not completed.
		return false;
	}

	public List getComponentPages()
	{
		Control container = getContainer();
 
		// Categories become pages only inside a Properties container with showpagesastabs set to
		// true. Every other case uses the parent's pages.
		if(container != null && container instanceof Properties)
		{
			Boolean bShowPagesAsTabs = lookupBoolean(SHOW_PAGES_AS_TABS);          
			if(bShowPagesAsTabs != null && bShowPagesAsTabs)
			{
				// If the object is not yet bound, this empty list is returned instead of the
				// parent's pages.
				List pages = new ArrayList(7); 
 
				if(getIsDocbaseObjectInitialized())
				{
					DocbaseAttributeList da = (DocbaseAttributeList)getControl("attrlist", DocbaseAttributeList.class);
 
					// The attribute list is pointed at obj with the "attributes" config before
					// categories are read, so the categories come from that config.
					da.setObject("obj");
					da.setAttrConfigId("attributes");
 
					List categories = da.getCategoriesInfo();
 
					for(int i=0; i < categories.size(); i++)
					{
						DocbaseAttributeList.CategoryInfo cat = (DocbaseAttributeList.CategoryInfo)categories.get(i);
						// Each category becomes a page built from its name and label.
						pages.add(new ComponentPageItem(cat.getName(), cat.getLabel()));
					}
				}
				return pages;
			}
			else
				return super.getComponentPages();
		}
		else
			return super.getComponentPages();		
	}
  
	public void setComponentPage(String nTag)
	{
		Boolean bShowPagesAsTabs = lookupBoolean(SHOW_PAGES_AS_TABS);          
 
		if(getIsDocbaseObjectInitialized() && (bShowPagesAsTabs != null && bShowPagesAsTabs))
		{
      
			DocbaseAttributeList da = (DocbaseAttributeList)getControl("attrlist", DocbaseAttributeList.class);
 
			// A non-empty tag is shown as a single category only if it names one, otherwise the
			// parent handles it. For example, "all" from onShowAllClicked goes to the parent when
			// no category has that name. A null or empty tag passes null to setVisibleCategory.
			if(nTag != null && nTag.length() > 0)
			{
				List categories = da.getCategoriesInfo();	
				boolean bFound = false;
				for(int i=0; i < categories.size(); i++)
				{
					DocbaseAttributeList.CategoryInfo cat = (DocbaseAttributeList.CategoryInfo)categories.get(i);
          
					if (cat.getName().equals(nTag))
					{
						bFound = true;
						break;
					}
				}
              
				if(bFound) 
				{
					List callingArguments = new ArrayList(1); 
					callingArguments.add(nTag);
					da.setVisibleCategory(callingArguments); 
				}
				else
					super.setComponentPage(nTag);
			}
			else
				da.setVisibleCategory(null);
		}
		else
			super.setComponentPage(nTag);   
	}
 
	public void onShowAllClicked(Checkbox sender, ArgumentList args)
	{
		// Checked selects page "all". Unchecked first hides the forced-visible controls and drops
		// the list, then selects page "start".
		if (sender.getValue())
			setComponentPage("all");
		else
		{
			if (m_forcedVisibleControls != null)
			{
				// An empty list is left in place rather than reset to null.
				if (!m_forcedVisibleControls.isEmpty())
				{
					for (Iterator<Control> it = m_forcedVisibleControls.iterator(); it.hasNext();)
					{
						Control c = it.next();
						c.setVisible(false);
					}
					m_forcedVisibleControls.clear();
					m_forcedVisibleControls = null;
				}
			}
			setComponentPage("start");
		}
	}

	public void onShowHideMoreClicked(Link cmpt, ArgumentList args)
	{
		Panel panel = (Panel)getControl("moreAttributesPanel");
		// Toggles the panel and sets the link's label and tooltip to describe the next click.
		if (panel.isVisible())
		{
			panel.setVisible(false);
			cmpt.setLabel(getString("MSG_SHOW_MORE"));
			cmpt.setToolTip(getString("MSG_SHOW_MORE_TIP"));		
		}
		else
		{
			panel.setVisible(true);
			cmpt.setLabel(getString("MSG_HIDE_MORE"));
			cmpt.setToolTip(getString("MSG_HIDE_MORE_TIP"));		
		}
	}
 
	protected boolean getIsDocbaseObjectInitialized()
	{
		return m_bIsDocbaseObjectInitialized;
	}
 
	private void initReadOnly(ArgumentList args)
	{
		boolean bReadOnly = false;
 
		// Read-only is on when either the configuration value or the readOnly argument equal to
		// "true" (ignoring case) asks for it. Neither source can turn off the other.
		Boolean viewMode = lookupBoolean("readOnly");
		if (viewMode != null && viewMode.booleanValue())
		bReadOnly = true;
 
		String paramViewMode = args.get("readOnly");
		if (paramViewMode != null && paramViewMode.equalsIgnoreCase("true"))
			bReadOnly = true;
 
		if (bReadOnly)
		{
			class ReadOnlyListener implements IControlListener
			{
 				public void onControlInitialized(Form form, Control ctrl)
				{
					// Only DocbaseAttributeValue controls are made read-only. Other controls keep
					// their state.
					if(ctrl instanceof DocbaseAttributeValue)
						((DocbaseAttributeValue)ctrl).setReadonly(true);
				}
 
			}
			addControlListener(new ReadOnlyListener());
		}
	}//end:initReadOnly
 
	/**
	 * Initializes the checkbox which allows the user
	 * to see all attributes.
	 */
	private void initShowAllControl(ArgumentList args)
	{
                
		boolean bAllowShowAll = false;
              
		// Same either-source rule as read-only: the enableShowAll configuration or an argument of
		// "true" shows the checkbox.
		Boolean enableShowAll = lookupBoolean("enableShowAll");
		if (enableShowAll != null && enableShowAll.booleanValue())
			bAllowShowAll = true;
                
		String paramEnableShowAll = args.get("enableShowAll");
		if (paramEnableShowAll != null && paramEnableShowAll.equalsIgnoreCase("true"))
			bAllowShowAll = true;

		Checkbox control = (Checkbox)getControl("show_all", Checkbox.class);
		control.setVisible(bAllowShowAll);
		// The checkbox always starts unchecked, whether or not it is visible.
		control.setValue(false);
	}
	/**
	* Binds the docbase object control to the object id and fills the all-properties grid.
	*/
	private void initDocbaseControls(ArgumentList args)
	{
		String objectId = args.get("objectId");
 
		DocbaseObject docbaseObject = (DocbaseObject)getControl("obj", DocbaseObject.class);
		docbaseObject.setObjectId(objectId);
		// From here on, the page methods may use the attribute list's category info.
		m_bIsDocbaseObjectInitialized = true;
	       
		Datagrid grid = (Datagrid)getControl("allPropertiesGrid", Datagrid.class);
		// The grid's rows depend on the bound object's type, so this step must follow setObjectId.
		grid.getDataProvider().setScrollableResultSet(getAllPropertiesResultSet (docbaseObject.getType()));      	        
	}//end: initDocbaseControls
 
	private TableResultSet getAllPropertiesResultSet(String szObjectType)
	{
		TableResultSet attrNameResultSet = null;
 
		try
        	{
			// When compareDocbaseVersion(4,2) is true, labels come from the data-dictionary query
			// in the current locale's language. Otherwise attribute names are read by type and
			// used as their own labels.
			if (ServerUtil.compareDocbaseVersion(4,2))
			{
		 		Locale loc = LocaleService.getLocale();
				attrNameResultSet = getDataDictionaryAttrInfo(szObjectType, loc.getLanguage());
				// For example, if language "fr" returns 0 rows, the query is repeated with "en".
				// An "en" result that is still empty is returned as is.
				if (attrNameResultSet.getResultsCount() == 0)
					attrNameResultSet = getDataDictionaryAttrInfo(szObjectType, "en");
			}
			else
				attrNameResultSet = getPre4_2DocbaseAttrInfo(szObjectType);
		}
        	catch (DfException e)
		{
			throw new WrapperRuntimeException("Failed to get attribute names", e);      
		}
 
		return attrNameResultSet;
	}
  
	private TableResultSet getDataDictionaryAttrInfo(String szObjectType, String szNlsKey) throws DfException
	{
		Collator coll = Collator.getInstance();
		// PRIMARY strength ignores case and accent differences, so labels such as "Title" and
		// "title" are equal keys, and the later put replaces the earlier pair.
		coll.setStrength(Collator.PRIMARY);
 
		SortedMap smapAttributes = new TreeMap(coll);
		TableResultSet dataTableResultSet = new TableResultSet(new String[] { "label_text", "attr_name" } );
 
		IDfQuery query = (IDfQuery)DfcUtils.getClientX().getQuery();
		StringBuffer qualification = new StringBuffer(145);
		// The object type and language key are inserted between quotes in the query text. Ordering
		// by the third column, the lowercased label, sorts the rows ignoring case.
		qualification.append("SELECT DISTINCT label_text,attr_name,LOWER(label_text) FROM dmi_dd_attr_info WHERE type_name = '")
			.append(szObjectType).append("' AND nls_key = '")
			.append(szNlsKey).append("' ORDER BY 3");
 
		query.setDQL(qualification.toString());
 
		IDfCollection coll_objects = null;
		try
		{
			coll_objects = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
 
			String szAttrName = null;
			String szAttrLabel = null;
 
			while (coll_objects.next())
       			{
				szAttrLabel = coll_objects.getString("label_text");
				szAttrName = coll_objects.getString("attr_name");
              
				String[] stringPair = new String[] { szAttrLabel, szAttrName};
				smapAttributes.put(szAttrLabel, stringPair);
			}
 
			// Pseudo-attributes are added only when the query returned rows. An empty query gives
			// an empty result set, which the caller takes as the signal to retry with "en".
			if (!smapAttributes.isEmpty())
			{
				SortedMap smapPseudoAttributes = getPseudoAttributes();
				// Pseudo-attributes are added last, so one whose label collides with a queried
				// label replaces the queried pair.
				smapAttributes.putAll(smapPseudoAttributes);
 
				// Removing the first key until the map is empty adds the rows in collator order of
				// their labels.
				while (!smapAttributes.isEmpty())
				{
					String szFirstKey = (String)smapAttributes.firstKey();     			
					String[] stringPair = (String[])smapAttributes.remove(szFirstKey);
 
					dataTableResultSet.add(stringPair);
				}
			}
		}
		finally
		{
			// The collection is closed even when reading it throws.
			if ((coll_objects != null))
				coll_objects.close();
		}
 
		return dataTableResultSet;  
	}
  
	private TableResultSet getPre4_2DocbaseAttrInfo(String szObjectType) throws DfException
	{
		// Here the pseudo-attributes go in first, so a queried attribute name that collides with a
		// pseudo-attribute label replaces it. This is the opposite precedence of the
		// data-dictionary path.
		SortedMap smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive = getPseudoAttributes();
 
		TableResultSet dataTableResultSet = new TableResultSet(new String[] { "label_text", "attr_name" } );
 
		StringBuffer qualification = new StringBuffer(100);
 
		qualification.append("SELECT DISTINCT attr_name, LOWER(attr_name) FROM dm_type WHERE name = '")
			.append(szObjectType).append("' ORDER BY 2"); 
       
		IDfQuery query = (IDfQuery)DfcUtils.getClientX().getQuery();
 
		IDfCollection coll = null;
      
		try
		{
			query.setDQL(qualification.toString());
			coll = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
          
			String szAttr = null;
			while (coll.next())
			{
 				szAttr = coll.getString("attr_name");
 				// Without dictionary labels, the attribute name serves as both label and name.
 				String[] attrNamePair = new String[] {szAttr, szAttr};
				smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive.put(szAttr, attrNamePair);
 			}
 
			while (!smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive.isEmpty())
			{
				String szFirstKey = (String)smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive.firstKey();    
				String[] stringPair = (String[])smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive.remove(szFirstKey);
 				dataTableResultSet.add(stringPair);
 			}
		}
       	finally
       	{
			if (coll != null)
               		coll.close();
		}
 
		return dataTableResultSet;
	}
 
	private SortedMap getPseudoAttributes()
	{
		Collator coll = Collator.getInstance();
		coll.setStrength(Collator.PRIMARY);
 
		SortedMap smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive = new TreeMap(coll);
 
  		String szPseudoAttrName = null;
		String szPseudoAttrLabel = null;
		String[] stringPair = null;
 
		DocbaseAttributeList da = (DocbaseAttributeList)getControl("attrlist", DocbaseAttributeList.class);
		da.setObject("obj");
 
		String szAttrConfig = da.getAttrConfigId();
 
    		// Falls back to the "attributes" config only when none is set, so an existing config
    		// id is kept.
    		if ((szAttrConfig == null) || (szAttrConfig.length() == 0))
      			da.setAttrConfigId("attributes");
 
		// Each pseudo-attribute is keyed by its label. Labels equal under the collator keep only
		// the last pair.
		List pseudoAttrs = da.createPseudoAttributesList();      
      
		for (Iterator iter = pseudoAttrs.iterator() ; iter.hasNext() ; )
	  	{
       			DocbaseAttributeList.PseudoAttribute pseudoAttribute = (DocbaseAttributeList.PseudoAttribute)iter.next();
       				
			szPseudoAttrName = pseudoAttribute.getName();
	 		szPseudoAttrLabel = pseudoAttribute.getLabel();
	 		stringPair = new String[] {szPseudoAttrLabel, szPseudoAttrName};
	 
	 		smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive.put(szPseudoAttrLabel, stringPair);
	 	}
 
		return smapOfPseudoAttributesSortedUsingLabelAsKeyLocaleSensitive;
  	}
 
	public void forceVisible(Control ctrl)
	{
		// The list is created on first use. The same control can be added more than once.
		if (m_forcedVisibleControls == null)
			m_forcedVisibleControls = new ArrayList<Control>();
		m_forcedVisibleControls.add(ctrl);
	}

}//end:Attributes
