package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;
import com.seldevia.web.preset.TypeSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class SearchObjectTypeDropDownList extends SearchDropDownList
{
  /**
   * Null until the first visible update decides it: true when the tag gave no options, false
   * otherwise; setAutoPopulateTypes overrides it.
   */
  private Boolean m_bAutoPopulate = null;
  /**
   * A comma separated list of SysObject types that should be included
   * in the drop down.  For example "dm_document,myDocType".
   */
  private String m_strIncludeTypes = "dm_sysobject";
  /**
   * Should descendent types (if any) of the included types be shown
   */
  private boolean m_isIncludeTypesDescend = true;
  private boolean m_fBound = false;
  
  private boolean m_usePresets = false;
  
  private static final String PRESET_CONFIG_BASE_PATH = "component[id=newdocument]";
  private static final String DEFAULT_TYPE = "dm_sysobject";  

  public SearchObjectTypeDropDownList()
  {
    setEventHandler("onselect", "onSelect", this);
  }

  public void setIncludeTypes(String strIncludeTypes)
  {
    m_strIncludeTypes = strIncludeTypes;
  }

  public void setIncludeTypesDescend(boolean fInclude)
  {
    m_isIncludeTypesDescend = fInclude;
  }

  public void onSelect(Control control, ArgumentList arguments)
  {
    // not needed
  }

  public void clear()
  {
    // not required
  }

  public boolean updateSearchScopes()
  {
    // Read before setObjectType, which may change what the list reports.
    String strValue = getValue(); // store string as it may change in updateSearchScopes
    if ((strValue != null) && isEnabled() && SearchControl.isParentControlEnabled(this))
    {
      if ((strValue != null) && (strValue.length() > 0))
      {
        getRepositorySearch().setObjectType(strValue);
      }
    }
    if (isEnabled() && isVisible() && SearchControl.isParentControlEnabled(this))
    {
      List listValues = getOptions();

      // Decided once, so options populated later do not switch auto-population off.
      if (m_bAutoPopulate == null)
      {
        if ((listValues == null) || (listValues.size() < 1))
        {
          // if no predefined entries
          m_bAutoPopulate = Boolean.TRUE;
        }
        else
        {
          m_bAutoPopulate = Boolean.FALSE;
        }
      }
      if (m_bAutoPopulate.booleanValue())
      {
        RepositorySearch search = getRepositorySearch();
        // Repopulates when the scopes changed, since types come from the lookup docbase, or when
        // the list is still empty.
        if (search.hasSearchScopesChanged() || (listValues == null) || (listValues.size() < 1))
        {
          // old docbase no longer valid - repopulate
          populateDropDown();
        }
      }
      String strObjectType = getRepositorySearch().getObjectType();
      setValue(strObjectType);
      // With presets the current type may be filtered out, so it is added to keep it selectable.
      if(m_usePresets && !containsOption(strObjectType))
      {
        addNewType(strObjectType);
      }
      // If the value is not among the options it is replaced, and the search is told the new type.
      String strNewObjectType = ensureValidValue();
      if ((strNewObjectType != null) && !strNewObjectType.equals(strObjectType))
      {
        // value was changed due to expanding list
        getRepositorySearch().setObjectType(strNewObjectType);
      }
    }
    // Always delegates the return value to the superclass.
    return super.updateSearchScopes();
  }

  /**
   * Populates the drop down with the types returned by {@link #getTypes} or by the presets
   */
  protected void populateDropDown()
  {
    try
    {
      setMutable(true);
      // Old options are removed so a docbase change leaves no stale types.
      clearOptions();      

      List typesList;
      
      if(m_usePresets) {
        typesList = getTypesListFromPresets();
      } else {
        typesList = getTypes();
      }        
            
      // An empty list still yields one option, the current object type, when it can be resolved.
      if(typesList.size() == 0)
      {
        // no types found - fall back to the current object type
        addNewType(getRepositorySearch().getObjectType());
      }
      
      for (Entry type : (List<Entry>)typesList)
      {        
        addTypeOption(type.getName(), type.getDescription());
      }
      
      // need to sort
      sortAsStrings();
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Creates a list of valid types calculated from {@link #m_strIncludeTypes} and
   * {@link #m_isIncludeTypesDescend}.
   *
   * @return a List of Entries holding the type name and type label
   */
  private List<Entry> getTypes() throws DfException
  {
    IDfSearchMetadataManager metaMgr = getRepositorySearch().getSearchMetadataMgr();

    List listInclude = parseIncludeTypes();
    List result = new ArrayList();
    for (int i = 0; i < listInclude.size(); i++)
    {
      String strType = (String) listInclude.get(i);
      if (m_isIncludeTypesDescend)
      {
        // With descent on, the named type itself is added only if getAvailableTypes includes it.
        addDescendingTypes(metaMgr, strType, result);
      }
      else
      {
        IDfSearchTypeAssistant typeAssistant = metaMgr.getTypeAssistant(strType);
        if(typeAssistant != null)
        {
          result.add(new Entry(typeAssistant.getTypeName(), typeAssistant.getTypeLabel()));
        }
        else
        {          
          // now just drop it - assume that data dictionary
          // has not been published or type doesn't exist      
          Trace.error(this,
                          "Failed to load type [" + strType + "] from docbase [" +
                              metaMgr.getMetadataDocbase() + "]", null);
        }
      }
    }
    return result;
  }

  /**
   * Adds the given type to the list of options.
   * <p>
   * Test for containment in the drop down before call this method.
   *
   * @param strType type name to add to the list of options
   */
  private void addNewType(String strType)
  {
    RepositorySearch search = getRepositorySearch();

    IDfSearchMetadataManager metaMgr = search.getSearchMetadataMgr();
    try
    {
      IDfSearchTypeAssistant typeAssistant = metaMgr.getTypeAssistant(strType);
      if(typeAssistant != null)
      {
        addTypeOption(typeAssistant.getTypeName(), typeAssistant.getTypeLabel());
      }
      else
      {
        // now just drop it - assume that data dictionary
        // has not been published or type doesn't exist
        Trace.println("Failed to load type [" + strType + "] from docbase [" + metaMgr.getMetadataDocbase() + "]");
      }
    }
    catch (DfException e)
    {
      // now just drop it - assume that data dictionary
      // has not been published
      Trace.error(this,
                      "Failed to load type [" + strType + "] from docbase [" +
                          search.getLookupDocbase() + "]", e);
    }
  }
  
  /**
   * Loads the types according to the presets
   */
  private List<Entry> getTypesListFromPresets() throws DfException 
  {
    IDfSearchMetadataManager metaMgr = getRepositorySearch().getSearchMetadataMgr();
    
    List<Entry> descendantsList = new ArrayList<Entry>();
    
    // Presets filter from all dm_sysobject descendants, ignoring the include-types setting.
    addDescendingTypes(metaMgr, DEFAULT_TYPE, descendantsList);
    
    Selector selector = getTypeSelector();
    
    selector.setDefaultList(descendantsList);
    
    List<Entry> entriesList = selector.getSelection();
    
    return entriesList;
  }
  
  
  private Selector getTypeSelector() 
  {
     return new TypeSelector(PRESET_CONFIG_BASE_PATH, "document_filter", "type_filter", getSearchContext());
  }
  
  private Context getSearchContext() 
  {
    Context ctx = new Context();
    ctx.set("docbase", getRepositorySearch().getLookupDocbase());
    // Location is blank and type removed so the preset selection depends only on the docbase.
    ctx.set("location", "");
    ctx.remove("type");
    
    return ctx;
    
  }

  private void addDescendingTypes(IDfSearchMetadataManager metaMgr, String strType,
                                  List<Entry> list) throws DfException
  {
    IDfEnumeration enumTypes = metaMgr.getAvailableTypes(strType);
    // Null or empty both mean no types, which is logged and leaves the list unchanged.
    if (enumTypes != null && enumTypes.hasMoreElements())
    {
      while (enumTypes.hasMoreElements())
      {
        IDfSearchTypeAssistant typeAssistant = (IDfSearchTypeAssistant) enumTypes.nextElement();
        list.add(new Entry(typeAssistant.getTypeName(), typeAssistant.getTypeLabel()));        
      }
    }
    else
    {
      Trace.error(this, "Failed to load descendant types from [" + strType + "] from docbase [" +
                            metaMgr.getMetadataDocbase() + "]", null);
    }
  }

  /**
   * Checks for whether an {@link #m_strIncludeTypes} is provided.
   *
   * @return the first type in {@link #m_strIncludeTypes} if it is one of the options,
   * otherwise the default value of the superclass.
   */
  protected String getDefaultValue()
  {
    String strDefault;
    List list = parseIncludeTypes();
    // Only the first included type is a candidate default, and only when it is already an option.
    if (list != null && list.size() > 0)
    {
      strDefault = (String) list.get(0);
      if(containsOption(strDefault))
      {
        return strDefault;
      }
      else
      {
        return super.getDefaultValue();
      }
    }
    else
    {
      return super.getDefaultValue();
    }
  }

  /**
   * Splits the comma separated list, {@link #m_strIncludeTypes}, where each
   * item in the comma separated list is a type name.
   *
   * @return a List of Strings, which are type names
   * @see #m_strIncludeTypes
   */
  private List parseIncludeTypes()
  {
    List results = new ArrayList();
    // Separators are commas and whitespace, so "a, b" and "a b" both give two types.
    StringTokenizer sep = new StringTokenizer(m_strIncludeTypes, ", \t\n\r", false);
    while (sep.hasMoreTokens())
    {
      String strObjectType = sep.nextToken();
      results.add(strObjectType);
    }
    return results;
  }

  /**
   * On the first call, sets the selection of the drop down list to the object
   * type of the repository search.
   */
  public boolean bindSearchScopes(IDfQueryBuilder queryBuilder,
                                  IDfQueryScope aQueryScope, int nBindingOccurances,
                                  int nBindingLevel, Set setBoundScopes) throws Exception
  {
    // Runs only once; later calls do nothing and always return false.
    if (!m_fBound)
    {
      m_fBound = true;
      String strValue = getValue(); // store string as it will change in updateSearchScopes

      if (isEnabled())
      {
        // the actual value of the object type may be different if the obj type is not in the list
        String strObjectType = getRepositorySearch().getObjectType();
        // A hidden list cannot show the user that its preset value was replaced, so binding fails
        // instead.
        if ((!isVisible()) && (strValue != null) && (strValue.length() > 0) &&
            (!strValue.equals(strObjectType)))
        {
          // object type drop down is hidden but we could not bind
          throw new WrapperRuntimeException(SearchControl.getString("MSG_BINDERR_HIDDEN_OBJECTTYPE", this));
        }
        setValue(strObjectType);
      }
    }
    return false;
  }

  public void addTypeOption(String strType)
  {
    IDfSearchMetadataManager metaMgr = getRepositorySearch().getSearchMetadataMgr();

    try
    {
      IDfSearchTypeAssistant typeAssistant = metaMgr.getTypeAssistant(strType);
      if (typeAssistant != null)
      {
        addTypeOption(typeAssistant.getTypeName(), typeAssistant.getTypeLabel());
      }
    }
    catch (DfException e)
    {
      Trace.error(this,
                      "Failed to load type [" + strType + "] from docbase [" +
                          getRepositorySearch().getLookupDocbase() + "]", e);
      super.ensureValidValue();
    }
  }

  private void addTypeOption(String strType, String strLabel)
  {
    setMutable(true);
    Option option = new Option();
    option.setValue(strType);
    // Labels read like "Document (dm_document)", so types with equal labels stay distinct.
    option.setLabel(strLabel + " (" + strType + ")");

    addOption(option);
  }

  public void setAutoPopulateTypes(boolean fPopulate)
  {
    if(fPopulate)
    {
      m_bAutoPopulate = Boolean.TRUE;
    }
    else
    {
      m_bAutoPopulate = Boolean.FALSE;
    }
  }

  public void setUsePresets(boolean usePresets)
  {
    m_usePresets = usePresets;
  }
}
