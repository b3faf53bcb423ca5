/*
 * Lists the user's format preferences in a datagrid, with one row per object type and primary
 * format pair. Rows are loaded lazily from PreferredRenditionsService into a cached map whose keys
 * come from getKey. Add opens the attribute selector in a nested container, and onReturn merges
 * its result into the map. Delete removes a row from the map only. Nothing reaches the service
 * until onCommitChanges flattens every entry into view and edit rendition settings, clears the
 * service and stores them again.
 */
package com.seldevia.webcomponent.environment.preferences.format;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormatPreferencesSummary extends Component implements IReturnListener 
{
  //static strings
  public static final String CTRL_DATAGRID_FORMAT_PREF_SUMMARY = "formatPrefSummaryDatagridCtrl";
  public static final String CTRL_ARG_NAME_TYPE                = "type";
  public static final String CTRL_ARG_NAME_PRIMARYFORMAT       = "primaryFormat";
  public static final String CTRL_ARG_NAME_PREF_RENDITION_FORMAT = "preferredRenditionFormat";
  public static final String CTRL_ARG_NAME_VIEWAPP             = "viewApp";
  public static final String CTRL_ARG_NAME_EDITAPP             = "editApp";
  public static final String CTRL_ADD_LINK                     = "addLinkCtrl";
    
  /**
   * Column names of the datagrid result set, in the same order as the row arrays built in
   * updateFormatPrefSummaryDatagrid.
   */
  public static final String[] ATTRIBUTE_NAMES = {"object_type", 
	  											   "primary_format", 
												   "preferred_rendition_format", 
	  											   "view_app", 
												   "edit_app"};
  
  /**
   * Null until the first getFormatPreferences call; after that it holds every add, edit and delete
   * until onCommitChanges writes them to the service.
   */
  private HashMap m_cachedFormatPrefs = null;
    
  // constructor
  public FormatPreferencesSummary()
  { 
  }

  // initialization
  public void onInit(ArgumentList args) 
  {
    super.onInit(args);
    updateFormatPrefSummaryDatagrid();

    ContentTransferConfig config = ContentTransferConfig.getConfig();
    String mechanism = config.getContentTransferMechanism();
    // The add link is enabled only when the content transfer mechanism is exactly "ucf"; the
    // comparison is case-sensitive.
    if (mechanism.equals("ucf"))
    	getControl(CTRL_ADD_LINK, Link.class).setEnabled(true);
    else
		getControl(CTRL_ADD_LINK, Link.class).setEnabled(false);
  }

  public void onClickAdd(Control c, ArgumentList args)
  {
  	// The container uses the "component" argument to pick its component, and passing this as
  	// listener routes the dialog's result to onReturn.
  	args.add("component", "format_pref_attr_selector");
    setComponentNested("formatpreferencescontainer", args, getContext(), this);
  }
  
  public void onClickDelete(ArgumentList args)
  {
    String type = args.get("type");
    String primaryFormat = args.get("primaryFormat");
    
    HashMap formatPrefs = getFormatPreferences();
    // Removing a key that is not present leaves the map unchanged; the service is not touched
    // until onCommitChanges.
    formatPrefs.remove(getKey(type, primaryFormat));

    updateFormatPrefSummaryDatagrid();
  }

  // the callback from the dialog box
  public void onReturn(Form form, Map args)
  {
    // Only a "success" value of "true", ignoring case, applies the result; a cancelled or failed
    // dialog changes nothing.
    if ((args.get("success") != null) && 
    	(((String) args.get("success")).equalsIgnoreCase("true")))
    {
      HashMap formatPrefs = getFormatPreferences();
      // get objectType and primaryFormat
      String strObjectType = (String) args.get(FormatPrefAttributesSelector.TYPE_RET_VALUE_ARG_NAME);
      String strPrimaryFormat = (String) args.get(FormatPrefAttributesSelector.PRIMARY_FORMAT_RET_VALUE_ARG_NAME);
      String strPreferredRenditionFormat = (String)args.get(FormatPrefAttributesSelector.PREFERRED_RENDITION_FORMAT_RET_VALUE_ARG_NAME);
      String strViewApp = (String)args.get(FormatPrefAttributesSelector.VIEW_APP_RET_VALUE_ARG_NAME);
      String strEditApp = (String)args.get(FormatPrefAttributesSelector.EDIT_APP_RET_VALUE_ARG_NAME);
      
      // setPrefRenditionFormat and setViewApp create the view rendition setting, and setEditApp
      // creates the edit one, so a setting built here always has both, even when the rendition
      // format came back null.
      FormatPreferenceSetting setting = new FormatPreferenceSetting(strObjectType, strPrimaryFormat);
      setting.setPrefRenditionFormat(strPreferredRenditionFormat);
      AuthoringApplication app = AuthoringApplication.decode(strViewApp);
      setting.setViewApp(app);
      app = AuthoringApplication.decode(strEditApp);
      setting.setEditApp(app);
      
      String strKeyToRemove = (String)args.get(FormatPrefAttributesSelector.FORMAT_PREF_KEY_TO_EDIT_RET_VALUE_ARG_NAME);
      // The key is present only in editing mode; removing it first means a change of type or
      // format replaces the old row instead of leaving a duplicate.
      if (strKeyToRemove != null)
          formatPrefs.remove(strKeyToRemove);
      
      // put into the hashmap using unique id
      formatPrefs.put(getKey(strObjectType, strPrimaryFormat), setting);
      // The grid is rebuilt from the cached map so the new or changed row shows at once.
      updateFormatPrefSummaryDatagrid();
    }
  }

  public boolean onCommitChanges()
  {
	  PreferredRenditionsService service = PreferredRenditionsService.getInstance();
	  HashMap formatPrefs = getFormatPreferences();
	  Iterator it = formatPrefs.values().iterator();
	  // Settings are gathered under the service's own keys, so entries that map to the same
	  // service key collapse to the last one seen.
	  HashMap tempHash = new HashMap();
	  
	  while (it.hasNext())
	  {
		  FormatPreferenceSetting fps = (FormatPreferenceSetting)it.next();

		  PreferredRenditionsService.ViewRenditionSetting vrs = fps.getViewRenditionSetting();
		  PreferredRenditionsService.EditRenditionSetting ers = fps.getEditRenditionSetting();
		  
		  if (vrs != null)
		  {
			  String key = PreferredRenditionsService.getKey(vrs);
			  tempHash.put(key, vrs);
		  }
		  
		  if (ers != null)
		  {
			  String key = PreferredRenditionsService.getKey(ers);
			  tempHash.put(key, ers);
		  }
	  }
	  
	  // The service is cleared before the gathered settings are written, so the stored set becomes
	  // exactly the current map, and rows deleted in this session disappear.
	  service.clearPreferredRenditionSettings();
	  
	  it = tempHash.values().iterator();
	  service.setPreferredRenditionSetting(it);
	  
	  return true;
  }
  
  // implementation
  private void updateFormatPrefSummaryDatagrid()
  {
    // The result set is built from scratch on each call and replaces the datagrid's previous data.
    Datagrid dg = (Datagrid) getControl(CTRL_DATAGRID_FORMAT_PREF_SUMMARY, Datagrid.class);

    TableResultSet rset = new TableResultSet(ATTRIBUTE_NAMES);
    for (Iterator it = getFormatPreferences().entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry) it.next();
      String key = (String) entry.getKey();
      Object valObj = entry.getValue();
      
      // Every map value must be a FormatPreferenceSetting; any other value aborts the refresh with
      // IllegalArgumentException.
      if (valObj instanceof FormatPreferenceSetting == false)
    	  throw new IllegalArgumentException("Map argument to " + 
    			  							 "updateFormatPrefSummaryDatagrid() " + 
    			  							 "must contain FormatPreferenceSetting " + 
    			  							 "objects");
      
      FormatPreferenceSetting setting = (FormatPreferenceSetting)valObj;
      
      // Type and format are taken from the map key, which is split at the separator.
      String objectType = getObjectTypeFromKey(key);
      String format = getPrimaryFormatFromKey(key);
      String renditionFormat = setting.getPrefRenditionFormat();
      
      // A setting with no edit or view rendition shows null in that column instead of failing.
      String viewApp = setting.getViewApp() == null ? null : 
    	  										      setting.getViewApp().toString();
      
      String editApp = setting.getEditApp() == null ? null : 
  											          setting.getEditApp().toString();
      
      rset.add(new String[] {objectType, format, renditionFormat, viewApp, editApp});
    }
    dg.getDataProvider().setScrollableResultSet(rset);
  }

  private HashMap getFormatPreferences()
  {
	  // The service is read only once per component instance; later calls return the cached map,
	  // including unsaved changes.
	  if (m_cachedFormatPrefs == null)
	  {
		  // The field is assigned before the loop, so when addRenditionSetting calls
		  // getFormatPreferences again it gets this same map instead of starting a second load.
		  m_cachedFormatPrefs = new HashMap();

		  PreferredRenditionsService service = PreferredRenditionsService.getInstance();
		  Iterator prefSettingsIt = service.getPreferredRenditionSettings();

		  while (prefSettingsIt.hasNext())
			  addRenditionSetting((PreferredRenditionsService.RenditionSetting)prefSettingsIt.next());
	  }

	  return m_cachedFormatPrefs;
  }
  
  private void addRenditionSetting(PreferredRenditionsService.RenditionSetting psrs)
  {
	  if (psrs != null)
	  {
		  HashMap formatPrefs = getFormatPreferences();
		  String key = getKey(psrs);
		  
		  // A view setting fills the view slot of the entry for its key; any other setting is cast
		  // to an edit setting, so a view setting and an edit setting with the same type and
		  // format merge into one row.
		  if (psrs instanceof PreferredRenditionsService.ViewRenditionSetting)
		  {
			  PreferredRenditionsService.ViewRenditionSetting vrs;
			  vrs = (PreferredRenditionsService.ViewRenditionSetting)psrs;

			  // Merging goes through setViewRenditionSetting, which throws if the type or primary
			  // format differs from the existing entry.
			  if (formatPrefs.containsKey(key) == true)
			  {
				  FormatPreferenceSetting fps;
				  fps = (FormatPreferenceSetting)formatPrefs.get(key);
				  fps.setViewRenditionSetting(vrs);
			  }  
			  else
				  formatPrefs.put(key, new FormatPreferenceSetting(vrs));
		  }
		  else
		  {
			  // Presume an EditRenditionSetting object
			  PreferredRenditionsService.EditRenditionSetting ers;
			  ers = (PreferredRenditionsService.EditRenditionSetting)psrs;
			  
			  if (formatPrefs.containsKey(key))
			  {
				  FormatPreferenceSetting fps;
				  fps = (FormatPreferenceSetting)formatPrefs.get(key);
				  fps.setEditRenditionSetting(ers);
			  }
			  else
				  formatPrefs.put(key, new FormatPreferenceSetting(ers));
		  }
		  m_cachedFormatPrefs = formatPrefs;
	  }
  }

  public static String getKey(PreferredRenditionsService.RenditionSetting psrs)
  {
	  return getKey(psrs.getObjectType(), psrs.getPrimaryFormat());
  }

  /**
   * Joins the two parts with the separator; for example, "dm_document" and "pdf" give
   * "dm_document#~£pdf".
   */
  public static String getKey(String strObjectType, String strPrimaryFormat)
  {
      return strObjectType+"#~£"+strPrimaryFormat;
  }

  private static final String HASHMAP_SEPARATOR = "#~£";
  private String getObjectTypeFromKey(String key)
  {
      // Cuts at the first separator, so "dm_document#~£pdf" gives "dm_document".
      return key.substring(0, key.indexOf(HASHMAP_SEPARATOR));
  }
  
  private String getPrimaryFormatFromKey(String key)
  {
      // Takes everything after the first separator: "dm_document#~£pdf" gives "pdf".
      return key.substring(key.indexOf(HASHMAP_SEPARATOR) + HASHMAP_SEPARATOR.length(), key.length());
  }
  
  /**
   * Pairs the view and edit rendition settings for one object type and primary format; the view
   * setting also carries the preferred rendition format.
   */
  private static class FormatPreferenceSetting
  {
	  private String m_strObjectType = null;
	  private String m_strPrimaryFormat = null;

	  private PreferredRenditionsService.ViewRenditionSetting m_viewRenditionSetting = null;
	  private PreferredRenditionsService.EditRenditionSetting m_editRenditionSetting = null;

	  public FormatPreferenceSetting(PreferredRenditionsService.ViewRenditionSetting vrs)
	  {
		  m_strObjectType = vrs.getObjectType();
		  m_strPrimaryFormat = vrs.getPrimaryFormat();
		  m_viewRenditionSetting = vrs;
	  }
	  
	  public FormatPreferenceSetting(PreferredRenditionsService.EditRenditionSetting ers)
	  {
		  m_strObjectType = ers.getObjectType();
		  m_strPrimaryFormat = ers.getPrimaryFormat();
		  m_editRenditionSetting = ers;
	  }
	  
	  /**
	   * Starts with neither rendition setting; the view and edit setters create them on demand
	   * from the stored type and format.
	   */
	  public FormatPreferenceSetting(String strObjectType, String strPrimaryFormat)
	  {
		  m_strObjectType = strObjectType;
		  m_strPrimaryFormat = strPrimaryFormat;
	  }

	  public String getObjectType()
	  { return m_strObjectType; }
	  
	  public void setObjectType(String strObjectType)
	  { m_strObjectType = strObjectType; }
	  
	  public String getPrimaryFormat()
	  { return m_strPrimaryFormat; }
	  
	  public void setPrimaryFormat(String strPrimaryFormat)
	  { m_strPrimaryFormat = strPrimaryFormat; }

	  /**
	   * Null when no view rendition setting exists yet.
	   */
	  public String getPrefRenditionFormat()
	  {
		  String retVal = null;
		  
		  if (m_viewRenditionSetting != null)
			  retVal = m_viewRenditionSetting.getRenditionFormat();
		  
		  return retVal;
	  }
	  
	  public void setPrefRenditionFormat(String strRendFormat)
	  {
		  // The view setting is created lazily from this entry's type and primary format, so
		  // setting a rendition format or a view app always leaves one in place.
		  if (m_viewRenditionSetting == null)
			  m_viewRenditionSetting = new PreferredRenditionsService.ViewRenditionSetting(m_strObjectType, m_strPrimaryFormat);

		  m_viewRenditionSetting.setRenditionFormat(strRendFormat);
	  }

	  public AuthoringApplication getEditApp()
	  {
		  AuthoringApplication retVal = null;
		  
		  if (m_editRenditionSetting != null)
			  retVal = m_editRenditionSetting.getAuthoringApplication();
		  
		  return retVal;
	  }

	  public void setEditApp(AuthoringApplication app)
	  {
		  // The edit setting is created lazily, like the view setting in setPrefRenditionFormat.
		  if (m_editRenditionSetting == null)
			  m_editRenditionSetting = new PreferredRenditionsService.EditRenditionSetting(m_strObjectType, m_strPrimaryFormat);

		  m_editRenditionSetting.setAuthoringApplication(app);
	  }

	  public AuthoringApplication getViewApp()
	  {
		  AuthoringApplication retVal = null;
		  
		  if (m_viewRenditionSetting != null)
			  retVal = m_viewRenditionSetting.getAuthoringApplication();
		  
		  return retVal;
	  }

	  public void setViewApp(AuthoringApplication app)
	  {
		  if (m_viewRenditionSetting == null)
			  m_viewRenditionSetting = new PreferredRenditionsService.ViewRenditionSetting(m_strObjectType, m_strPrimaryFormat);

		  m_viewRenditionSetting.setAuthoringApplication(app);
	  }
	  
	  public PreferredRenditionsService.ViewRenditionSetting getViewRenditionSetting()
	  {
		  return m_viewRenditionSetting;
	  }
	  
	  /**
	   * Accepts the setting only when its object type and primary format equal this entry's, which
	   * keeps each map key consistent with the settings stored under it.
	   */
	  public void setViewRenditionSetting(PreferredRenditionsService.ViewRenditionSetting vrs)
	  {
		  // ensure that object type and primary format are set the same and
		  // throw an exception if not.
		  
		  if ((m_strObjectType.equals(vrs.getObjectType()) == true)  &&
				  (m_strPrimaryFormat.equals(vrs.getPrimaryFormat()) == true))
		  {
			  m_viewRenditionSetting = vrs;
		  }
		  else
			  throw new IllegalArgumentException("Supplied view rendition setting " +
					  							 "object must have the same object type " +
					  							 "and primary format as this format " +
					  							 "preference setting object");
	  }
	  
	  public PreferredRenditionsService.EditRenditionSetting getEditRenditionSetting()
	  {
		  return m_editRenditionSetting;
	  }
	  
	  /**
	   * Applies the same type and format match rule as setViewRenditionSetting, here to the edit
	   * setting.
	   */
	  public void setEditRenditionSetting(PreferredRenditionsService.EditRenditionSetting ers)
	  {
		  // ensure that object type and primary format are set the same and
		  // throw an exception if not.

		  if ((m_strObjectType.equals(ers.getObjectType()) == true)  &&
				  (m_strPrimaryFormat.equals(ers.getPrimaryFormat()) == true))
		  {
			  m_editRenditionSetting = ers;		  
		  }
		  else
			  throw new IllegalArgumentException("Supplied edit rendition setting " +
		  								         "object must have the same object type " +
		  								         "and primary format as this format " +
		  								         "preference setting object");
	  }
  }
}
