/*
 * Lets an administrator set a role's global search: whether it is shown, which search tab and
 * search template it uses, which search term from the template's DQL it fills, and the mask and
 * button texts. onInit and onRender call initControls. initControls loads the saved
 * GlobalSearchData, which is null for a new role or when loading fails. It then fills the tab
 * list, the template list and the search-term list in that order, because each step reads the
 * selection made by the step before it. DQL strings are cached per template in m_DqlMap. Saving
 * writes the two texts into the application NLS bundle under role-prefixed keys and stores those
 * keys, not the texts, in GlobalSearchData.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.tab.SearchTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.form.control.validator.UTF8StringLengthValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class GlobalSearchConfigComponent extends Component
{
   // Controls of this component.
   public static final String CONTROL_LIST_SEARCH_TABS = "searchtabs";
   public static final String CONTROL_LIST_SEARCH_TEMPLATES = "searchtemplates";
   public static final String CONTROL_TEXTAREA_SEARCH_TERMS = "searchterms";
   public static final String CONTROL_SEARCH_BUTTON_TEXT = "searchbuttontext";
   public static final String CONTROL_LIST_SEARCH_TERM = "searchtermlist";
   public static final String CONTROL_SEARCH_TERM_TEXT = "searchtermtext";
   public static final String CONTROL_SEARCH_TERM_VALIDATOR = "searchtermValidator";
   public static final String CONTROL_MASK_TEXT = "masktext";
   public static final String MSG_SEARCH_BUTTON_TEXT_REQUIRED = "MSG_SEARCH_BUTTON_TEXT_REQUIRED";
   public static final String CONTROL_CHECK_SHOW_SEARCH = "showsearch";
   public static final String CONTROL_SAVE_BUTTON = "savebtn";
   
   /**
    * initControls and onClickShowSearch enable or disable these two validators together through
    * enableValidators.
    */
   public static final String CONTROL_SEARCH_BUTTON_REQUIRED_VALIDATOR = "srcnbtn_reqfldvalidator";
   public static final String CONTROL_SEARCH_BUTTON_LEN_VALIDATOR = "srcnbtn_strlenvalidator";

   /**
    * Maps a template name to its DQL string, shared by initSearchTermsList and
    * onSelectSearchTemplate; a null or empty cached value counts as missing and is fetched again.
    */
   private HashMap<String, String> m_DqlMap = new HashMap<String, String>();
   
   // The role name on which this role config form is working.
   public static final String ROLE_NAME = "rolename";
   
   /**
    * Suffixes appended to the role name to build the NLS keys; for role "clerk" the mask key is
    * "clerk.global_search_mask_text.label".
    */
   private static final String MASKTEXT_LABEL = ".global_search_mask_text.label";
   private static final String BTNTEXT_LABEL = ".global_search_searchbuttontext.label";

   private static final String MSG_DEFAULT_SEARCH_BUTTON_TEXT = "MSG_DEFAULT_SEARCH_BUTTON_TEXT";

   /**
    * Set to true at the end of the first onRender, so the re-initialisation in onRender's
    * RoleConfigComponent branch is skipped on the render that follows onInit.
    */
   private boolean m_initialized = false;

   /**
    * Any failure during initialisation is only logged, so the form still renders with whatever
    * controls were already set.
    */
   public void onInit( ArgumentList args )
   {
      try
      {
         super.onInit(args);
         // A missing role name argument means a new role is being added.
         String roleName = args.get(ROLE_NAME);
         initControls(roleName);
      }
      catch (Exception e)
      {
         Trace.error("Failed to initialize the global search controls", e);
      }
   }
   
   /**
    * Failures of getGlobalSearch are logged and treated as "no saved data", but
    * ConfigServiceException from the tab and template lookups reaches the caller.
    */
   public void initControls(String roleName) throws ConfigServiceException 
   {
       String appName = (String)SessionState.getAttribute("app");
       TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());

       GlobalSearchData globalSearchData = null;
       
       // If we are adding the new role, then we should not retrieve the global search data.
       if ( roleName != null )
       {
           try
           {
               globalSearchData = appManager.getGlobalSearch(roleName);
           }
           catch ( ConfigServiceException cse )
           {
               Trace.error("Failed to retrieve global search data for role:" + roleName + ". " + cse.getMessage(), cse);
           }
       }
       else
       {
           // With no role yet, the component's own save panel is hidden.
           Panel savePanel = (Panel)getControl("savePanel", Panel.class);
           savePanel.setVisible(false);
       }
       
       boolean tabsExistence = initSearchTabs(appManager, globalSearchData, roleName);
       
       initSearchTemplates(appManager, globalSearchData);

       Checkbox showSearchChkbox = (Checkbox)getControl(CONTROL_CHECK_SHOW_SEARCH, Checkbox.class);
       Text maskText = (Text)getControl(CONTROL_MASK_TEXT, Text.class);
       Text buttonText = (Text)getControl(CONTROL_SEARCH_BUTTON_TEXT, Text.class);
       // We should put a default search value in the search text box.
       buttonText.setValue(getString(MSG_DEFAULT_SEARCH_BUTTON_TEXT));

       if ( globalSearchData != null )
       {
           showSearchChkbox.setValue(globalSearchData.isShowGlobalSearchTemplate());
           
           TaskSpaceConfigureableNlsResources nlsResourceBundle = 
               TaskSpaceConfigureableNlsResources.getInstance(TaskSpaceUtil.getLocaleString(), appName, getCurrentDocbase());
           
           // The saved tooltip and button text are NLS keys written by onCommitChanges; they are
           // resolved here against the application bundle, with an English fallback.
           maskText.setValue(nlsResourceBundle.getProperty(globalSearchData.getGlobalSearchTooltip(), LocaleService.fallbackToEnglishLocale(), 
                   EnumNlsBundleCategory.APP_BUNDLE));
           buttonText.setValue(nlsResourceBundle.getProperty(globalSearchData.getGlobalSearchButtonText(), LocaleService.fallbackToEnglishLocale(), 
                   EnumNlsBundleCategory.APP_BUNDLE));
       }
       
       // After we have tried our best to determine the globalSearch config data info,
       // initialize the search term list.
       initSearchTermsList(globalSearchData, tabsExistence);
       
       // We should grey out some controls if no search tabs specified.
       
       showSearchChkbox.setEnabled(tabsExistence);
       // With no search tab available, the mask and button texts cannot be edited.
       maskText.setEnabled(tabsExistence);
       buttonText.setEnabled(tabsExistence);

       // Enable or disable the required and string length validators accordingly.
       boolean isShowSearchChecked = showSearchChkbox.getValue();

       // The button-text validators follow the checkbox, so the text is required only when the
       // global search is shown.
       enableValidators(isShowSearchChecked);
   }

   /**
    * Show search check box event handler.
    */
   public void onClickShowSearch(Control control, ArgumentList args)
   {
       Checkbox showSearchChkbox = (Checkbox)getControl(CONTROL_CHECK_SHOW_SEARCH, Checkbox.class);
       boolean isShowSearchChecked = showSearchChkbox.getValue();

       enableValidators(isShowSearchChecked);
       
       // If we check the show search button checkbox and there is no value in the button text control, 
       // we should generate a default value.
       Text buttonText = (Text)getControl(CONTROL_SEARCH_BUTTON_TEXT, Text.class);
       // An empty or null button text is replaced by the default, so the required validator that
       // was just enabled has something to accept.
       if(isShowSearchChecked && ((buttonText.getValue() == null) || (buttonText.getValue().length() == 0)))
       {
           buttonText.setValue(getString(MSG_DEFAULT_SEARCH_BUTTON_TEXT));
       }
   }
   
   /**
    * Both validators are looked up on every call, so they must exist as controls on the form.
    */
   private void enableValidators(boolean isShowSearchChecked) {
       // If the show is checked, then enable the following 2 validators:
       RequiredFieldValidator btnRequiredFieldValidator = (RequiredFieldValidator)
       getControl(CONTROL_SEARCH_BUTTON_REQUIRED_VALIDATOR, RequiredFieldValidator.class);
       
       UTF8StringLengthValidator btnLengthValidator = (UTF8StringLengthValidator)
       getControl(CONTROL_SEARCH_BUTTON_LEN_VALIDATOR, UTF8StringLengthValidator.class);
       
       btnRequiredFieldValidator.setEnabled(isShowSearchChecked);
       btnLengthValidator.setEnabled(isShowSearchChecked);
   }

   /**
    * Each selected item is a String[] whose first element is a tab id. A ConfigServiceException
    * stops the loop, and the tabs collected up to that point are returned.
    */
   private List<TaskSpaceTab> getTaskSpaceTabList(TaskSpaceApplicationManager appManager, List selectedTabIds)
   {
       List<TaskSpaceTab> list = new ArrayList<TaskSpaceTab>();
       try 
       {
        for(String[] st: (List<String[]>)selectedTabIds)
        {
               TaskSpaceTab selectTab = appManager.getTabById(st[0]);
               list.add(selectTab);
        }
    } 
       catch (ConfigServiceException e) 
       {
           Trace.error("Failed to get tab.", e);
    }
       return list;
   }
   
   /**
    * Returns true only when at least one tab of type "search" ends up in the list. For a new role,
    * the name is read from the add-role container's "roleinfo" tab.
    */
   private boolean initSearchTabs(TaskSpaceApplicationManager appManager, GlobalSearchData data, String roleName) throws ConfigServiceException
   {
       DataDropDownList control = (DataDropDownList)getControl(CONTROL_LIST_SEARCH_TABS, DataDropDownList.class);
       TableResultSet tableResultSet = new TableResultSet(new String[]{"object_name", "objectId"});
       
       List<TaskSpaceTab> assignedTabList = null;
       
       //if roleName == null, it means we are creating the new role
       if (roleName == null)
       {
           Container container = (Container)getContainer();
           if ( container != null && container instanceof AddRoleContainer )
           {
               Component comp = ((AddRoleContainer)container).getComponentByTabName("roleinfo");
               Text roleNameText = (Text)comp.getControl("roleName", Text.class);
               roleName = roleNameText.getValue();
          }
          
       }
       
       if (roleName != null)
       {
           // If no assigned tabs come back for the role, the selection in the container's
           // "assigntab" tab selector is used instead.
           assignedTabList = appManager.getAssignedTabsforRole(roleName);
       }
       
       if (assignedTabList == null)
       {
           Container container = (Container)getContainer();
           if ( container != null && container instanceof AddRoleContainer )
           {
               Component comp = ((AddRoleContainer)container).getComponentByTabName("assigntab");
               
               if (comp != null)
               {
                   MultiSelector msctrl = (MultiSelector)comp.getControl("tabsselector", MultiSelector.class);
                   assignedTabList = getTaskSpaceTabList( appManager, (List)msctrl.getSelectedItems());
               }
           }
       }
       
       String searchTabName = null;
       String dataSearchTabName = null;
       
       if (data != null && data.getTab() != null)
       {
           dataSearchTabName = data.getTab();
       }
       if (assignedTabList != null)
       {
           Iterator it = assignedTabList.iterator();

           while(it.hasNext())
           {
               TaskSpaceTab tab = (TaskSpaceTab)it.next();
               if (tab.getType().equals("search"))
               {
                   tableResultSet.add(new String[] {tab.getName(), tab.getName()});
                   // The first search tab is chosen unless the saved tab name matches a later one.
                   // For tabs A(search), B(other), C(search) with saved "C", the list holds A and
                   // C and the selection moves from A to C; with saved "X" it stays A.
                   if (searchTabName == null || (dataSearchTabName != null && dataSearchTabName.equals(tab.getName())))
                   {
                       searchTabName = tab.getName();
                   }
               }
           }   
       }
       
       // Old results are cleared so that re-initialising after the assigned tabs change does not
       // keep stale entries.
       control.getDataProvider().clearResults();
       control.getDataProvider().setScrollableResultSet(tableResultSet);
       
       
       // This label is shown only when no search tab is available.
       Label l = (Label)getControl("messagelabel_gs", Label.class);
       if(searchTabName != null)
       {
           control.setValue(searchTabName);
           l.setVisible(false);
       } 
       else
       {
           l.setVisible(true);
       }
       
       return ( searchTabName != null ) ; 
   }
    
   
   /**
    * The value of the tab list, which initSearchTabs fills with tab names, is passed to
    * getTabById. If no tab is selected, the method returns and the template list is left as it is.
    */
   private void initSearchTemplates(TaskSpaceApplicationManager appManager, GlobalSearchData data) throws ConfigServiceException
   {
       
       DataDropDownList searchTabControl = (DataDropDownList)getControl(CONTROL_LIST_SEARCH_TABS, DataDropDownList.class);
       
       String tab = searchTabControl.getValue();
       
       if (tab == null)
       {
           return;
       }

       TaskSpaceTab taskTab = appManager.getTabById(tab);
       
       // The cast relies on the tab being of search type, which initSearchTabs ensures by
       // filtering on getType().
       SearchTab searchTab = (SearchTab)taskTab;
       
       String[][] searchTemplates = searchTab
        .getSearchForms();
       
       DataDropDownList templateControl = (DataDropDownList)getControl(CONTROL_LIST_SEARCH_TEMPLATES, DataDropDownList.class);
       
       TableResultSet tableResultSet = new TableResultSet(new String[]{"object_name", "object_name"});
       
       String searchTemplateName = null;
       
       if (data != null )
       {
           searchTemplateName = data.getGlobalSearchTemplateName();
       }
       
       String firstVal = null;
       // The first template is the default and is replaced by the saved name if that name is in
       // the list. For templates [T1, T2] with saved "T2" the result is T2; with a saved name that
       // is not listed it is T1. With no templates, nothing is selected.
       if (searchTemplates.length > 0)
       {
           firstVal = searchTemplates[0][0];
       }
       
       for(int i=0; i<searchTemplates.length; i++)
       {
           tableResultSet.add(new String[] {searchTemplates[i][0], searchTemplates[i][0]});
           if ( searchTemplateName != null && searchTemplateName.equals(searchTemplates[i][0]) )
           {
               firstVal = searchTemplateName;
           }
       }
       
       templateControl.getDataProvider().setScrollableResultSet(tableResultSet);
       if ( firstVal != null )
       {
           templateControl.setValue(firstVal);
           // Fills the DQL text area and refreshes the term list for the chosen template.
           // initControls later repeats the term refresh with the saved data, so the saved term
           // gets selected.
           onSelectSearchTemplate(null, null);
       }
   }
   
   /**
    * Fills the search term list with the terms found between delimiters in the
    * selected template's DQL.
    */
   private void initSearchTermsList(GlobalSearchData data, boolean enabled)
   {
       // Any failure is logged, and the term list keeps its previous contents.
       try
       {
           DataDropDownList templateControl = (DataDropDownList)getControl(CONTROL_LIST_SEARCH_TEMPLATES, DataDropDownList.class);
           
           String seachTemplate = templateControl.getValue();
           
           // The local variable holds the DQL text despite its name; a null template skips the
           // fetch below.
           String m_DqlMap = (String) this.m_DqlMap.get(seachTemplate);
           
           if ( seachTemplate != null && ( m_DqlMap == null || m_DqlMap.length() == 0) )
           {
               m_DqlMap = TaskSpaceUtil.getDqlString(seachTemplate);
               this.m_DqlMap.put(seachTemplate, m_DqlMap );
           }
           String[] searchTerms = null;
           
           if (m_DqlMap != null && m_DqlMap.length() > 0)
           {
               // Each '%' and each '$' is a delimiter, and runs of delimiters yield no empty
               // tokens. The odd-position rule therefore assumes the DQL text begins with a
               // non-delimited token.
               StringTokenizer tokenizer = new StringTokenizer(m_DqlMap, "%$");
               // The DQL is split on '%' and '$', so terms sit at odd token positions. For "a %x%
               // b %y% c" the tokens are a,x,b,y,c: count 5 gives 5/2 = 2 terms, x and y.
               searchTerms = new String[tokenizer.countTokens()
               / 2];

               int i = 0;
               
               String searchTerm = "";
               
               
               while ( tokenizer.hasMoreTokens() )
               {
                   String token = tokenizer.nextToken();
                   
                   // Odd indexes map to slots 0, 1, 2 and so on. With 4 tokens the array has 2
                   // slots, and indexes 1 and 3 fill them.
                   if (i % 2 != 0)
                   {
                       searchTerms[(i - 1) / 2] = token;
                   }
                   
                   i++;
               }
           }
           
           DataDropDownList searchTermList = (DataDropDownList)getControl(CONTROL_LIST_SEARCH_TERM, DataDropDownList.class);

           // When no terms are found, the list keeps the result set it already had.
           if (searchTerms != null && searchTerms.length > 0)
           {
               TableResultSet tableResultSet = new TableResultSet(new String[]{"object_name", "object_name"});
               
               for (int i = 0; i < searchTerms.length; i++)
               {
                   tableResultSet.add(new String[] {searchTerms[i], searchTerms[i]});
               }
               searchTermList.getDataProvider().setScrollableResultSet(tableResultSet);
           }
           
           // After we initialized the search terms, we initialize its value.
           if ( data != null )
           {
               // The saved term is selected only after the list has been filled, so it can match
               // an entry.
               searchTermList.setValue(data.getGlobalSearchField());
           }
           
           searchTermList.setEnabled(enabled);
       }
       catch (Exception e)
       {
           Trace.error("Failed to initialize the search terms drop down list.", e);
       }
   }

   /**
    * Search tab drop down list event handler.
    */   
   public void onSelectSearchTab(Control control, ArgumentList args)
   {
       try
       {
           String appName = (String)SessionState.getAttribute("app");
           TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
           
           // Passing null data selects the new tab's first template instead of a saved one.
           initSearchTemplates(appManager, null);          
       }
       catch (Exception e)
       {
           Trace.error("Failed to initialize the search templates drop down list.", e);
       }
   }
   
   /**
    * Search template drop down list event handler.
    */   
   public void onSelectSearchTemplate(Control control, ArgumentList args)
   {
       try
       {
           DataDropDownList ddl = (DataDropDownList)getControl(CONTROL_LIST_SEARCH_TEMPLATES, DataDropDownList.class);
           String templateSel = ddl.getValue();
           

           String m_DqlMap = (String) this.m_DqlMap.get(templateSel);
           
           // A missing or empty cached DQL is fetched through TaskSpaceUtil and stored for later
           // lookups.
           if ( m_DqlMap == null || m_DqlMap.length() == 0 )
           {
               m_DqlMap = TaskSpaceUtil.getDqlString(templateSel);
               this.m_DqlMap.put(templateSel, m_DqlMap);
           }
           
           TextArea ddlSearchTerms = (TextArea)getControl(CONTROL_TEXTAREA_SEARCH_TERMS, TextArea.class);
           // The full DQL is shown, and initSearchTermsList then derives the term list from the
           // same cached string.
           ddlSearchTerms.setValue(m_DqlMap);
           
           // Refresh the search term list for the selected template.
           initSearchTermsList(null, true);
       }
       catch (Exception e)
       {
           Trace.error("Failed to initialize the global search controls", e);
       }
   }

   /**
    * Save button event handler.
    */   
   public void onSave(Control control, ArgumentList args)
   {
       // Commits only if validation of this component's controls passes.
       validate();
       if ( getIsValid() )
       {
           onCommitChanges();
       }
   }
   
   /**
    * Signifies if this component can cancel changes.
    *
    * @return true if this component is in a state that allows cancelling, false
    *         otherwise
    */   
   public boolean canCancelChanges()
   {
       // Returns false when hosted in RoleConfigComponent; in any other container, cancelling is
       // allowed.
       Container container = (Container)getContainer();
       
       if ( container != null && container instanceof RoleConfigComponent )
       {
           return false;
       }
       else
       {
           return true;
       }
   }

   /**
    * Signifies if this component can commit changes.
    *
    * @return true if this component is in a state that allows committing, false
    *         otherwise
    */   
   public boolean canCommitChanges()
   {
       Container container = (Container)getContainer();

       // Inside RoleConfigComponent, commit is refused without running validation; elsewhere the
       // result of a fresh validation is returned.
       if ( container != null && container instanceof RoleConfigComponent )
       {
           return false;
       }
       
       validate();
       return getIsValid();
   }

   /**
    * Saves the global search configuration of the role.
    */   
   public boolean onCommitChanges()
   {
       boolean saved = false;
       
       // Relies on the validation state left by an earlier validate() call, as made in onSave and
       // canCommitChanges.
       if( getIsValid() == true )
       {
           try
           {
               String roleName = (String)getInitArgs().get(ROLE_NAME);
               boolean showsearch = ((Checkbox)getControl(CONTROL_CHECK_SHOW_SEARCH, Checkbox.class)).getValue();
               String tabsel = (String)((DataDropDownList)getControl(CONTROL_LIST_SEARCH_TABS, DataDropDownList.class)).getValue();
               if ( tabsel != null )
               {
                   String searchtemplateselect = (String)((DataDropDownList)getControl(CONTROL_LIST_SEARCH_TEMPLATES, DataDropDownList.class)).getValue();
                   String masktext = (String)((Text)getControl(CONTROL_MASK_TEXT, Text.class)).getValue();
                   String searchbtntext = (String)((Text)getControl(CONTROL_SEARCH_BUTTON_TEXT, Text.class)).getValue();
                   String searchterm = (String)((DataDropDownList)getControl(CONTROL_LIST_SEARCH_TERM, DataDropDownList.class)).getValue();
                   
                   // The NLS texts are written before the configuration, so they stay saved even
                   // if setGlobalSearch fails.
                   saveNlsStrings(roleName, masktext, searchbtntext);

                   GlobalSearchData globalSearchData = new GlobalSearchData();

                   globalSearchData.setIsShowGlobalSearchTemplate(showsearch);

                   globalSearchData.setTab(tabsel);

                   globalSearchData.setGlobalSearchTemplateName(searchtemplateselect);

                   // Only the keys are stored; initControls turns them back into text through the
                   // NLS bundle.
                   globalSearchData.setGlobalSearchTooltip(roleName + MASKTEXT_LABEL);

                   globalSearchData.setGlobalSearchButtonText(roleName + BTNTEXT_LABEL);

                   globalSearchData.setGlobalSearchField(searchterm);


                   String appName = (String)SessionState.getAttribute("app");
                   TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());

                   appManager.setGlobalSearch(roleName, globalSearchData);

                   saved = true;
                   
                   Container container = (Container)getContainer();
                   if ( container != null && container instanceof RoleConfigComponent )
                   {
                       ((RoleConfigComponent)container).displayError(getString("MSG_SUCCESS_SAVING_GLOBAL_SEARCH"), true);
                   }
               }
               else
               {
                   // Nothing to save when no search tab is selected.
                   return true;
               }
           }
           catch ( ConfigServiceException cse )
           {
               // Inside RoleConfigComponent the error is shown on the form; otherwise it is
               // rethrown wrapped in a runtime exception.
               Container container = (Container)getContainer();
               if ( container != null && container instanceof RoleConfigComponent )
               {
                   ((RoleConfigComponent)container).displayError(cse.getLocalizedMessage(), true);
               }
               else
               {
                   throw new WrapperRuntimeException("Failed to save the global search configuration", cse);
               }
           }
       }
       
       // Stays false when the component is not valid.
       return saved;
   }
   
   /**
    * Inside AddRoleContainer, the controls are rebuilt while the assign-tab page is not the
    * current page and has flagged an update. The flag is reset only once this component's
    * "isGlobalsearchCurrent" hidden value is "true", so the rebuild repeats on each render until
    * then.
    */
   public void onRender()
   {
       try
       { 
           Container containerComp = (Container)getContainer();
           
           // In the context of the Add Role form, reinitialize when the assigned tabs were updated.
           
           if ( containerComp != null && containerComp instanceof AddRoleContainer )
           {
               Component comp = ((AddRoleContainer)containerComp).getComponentByTabName("assigntab");

               if (comp != null)
               {
                   Hidden hiddenCtrl = (Hidden)comp.getControl("isAssigntabCurrent", Hidden.class);
                   String isAssigntabCurrent = hiddenCtrl.getValue();
                   
                   Hidden hiddenIsAssignTabUpdatedCtrl = (Hidden)comp.getControl("isAssigntabUpdated", Hidden.class);
                   String isAssignTabUpdated = hiddenIsAssignTabUpdatedCtrl.getValue();
                   
                   if (isAssigntabCurrent != null && isAssigntabCurrent.equalsIgnoreCase("false"))
                   {
                       if (isAssignTabUpdated != null && isAssignTabUpdated.equalsIgnoreCase("true"))
                       {
                           String roleName = (String)getInitArgs().get(ROLE_NAME);
                           initControls(roleName);
                           Hidden isGlobalSearchCurrentHidden = (Hidden)getControl("isGlobalsearchCurrent", Hidden.class);
                           String isGlobalSearchCurrentHiddenValue = isGlobalSearchCurrentHidden.getValue();
                           if (isGlobalSearchCurrentHiddenValue != null && isGlobalSearchCurrentHiddenValue.equalsIgnoreCase("true"))
                           {
                               hiddenIsAssignTabUpdatedCtrl.setValue("false");
                           }
                       }
                   }

               }
           }
           else if (containerComp != null && containerComp instanceof RoleConfigComponent)
           {
        	   Tabbar tabsbar = (Tabbar)containerComp.getControl("roleconfigtabs");
        	   String preAction = tabsbar.getOldValue();
        	   String nextAction = containerComp.getContainedComponentId();
        	   // Inside RoleConfigComponent, the controls are rebuilt when the tab bar moves from
        	   // "roletabsconfig" to "globalsearch", because tab assignments may have changed
        	   // there.
        	   if ((preAction != null) && (preAction.equals("roletabsconfig")))
        	   {
        		   if ((nextAction.equals("globalsearch")) && m_initialized)
        		   {
        			   String roleName = (String)getInitArgs().get(ROLE_NAME);
        			   initControls(roleName);
        		   }
        	   }
           }
       }
       catch (ConfigServiceException cse)
       {
           Trace.error("Failed to update the global search configuration", cse);
           throw new WrapperRuntimeException("Failed to update the global search configuration", cse);
       }
       super.onRender();
       // Marks that a render has completed, enabling the RoleConfigComponent re-initialisation on
       // later renders.
       m_initialized = true;
   }

   /**
    * Loads the whole application bundle for the current locale as Properties, overwrites the two
    * role keys and writes it back. For role "clerk" it sets "clerk.global_search_mask_text.label"
    * and "clerk.global_search_searchbuttontext.label".
    */
   private void saveNlsStrings(String roleName, String maskText, String searchbtntext)
   {
       String appName = (String)SessionState.getAttribute("app");
       IDfSession session = getDfSession();
       String localeString = TaskSpaceUtil.getLocaleString();
       
       TaskSpaceConfigureableNlsResources nlsResourceBundle = 
           TaskSpaceConfigureableNlsResources.getInstance(localeString, appName, getCurrentDocbase());
       
       Properties properties = nlsResourceBundle.getNlsResourcesAsProperties(session, appName, localeString, EnumNlsBundleCategory.APP_BUNDLE);
       
       properties.setProperty(roleName + MASKTEXT_LABEL, maskText);
       properties.setProperty(roleName + BTNTEXT_LABEL, searchbtntext);
       
       nlsResourceBundle.savePropertiesToNlsResources(session, properties, appName, localeString, EnumNlsBundleCategory.APP_BUNDLE);
   }
   
}
