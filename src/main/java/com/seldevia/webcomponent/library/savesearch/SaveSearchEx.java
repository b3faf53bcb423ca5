/*
 * Saves the search named by the queryId argument as a saved search object in a repository the user
 * picks. onInit finds the SearchInfo, fills the repository drop-down, the folder label, the text
 * boxes and the checkboxes. A commit on the "start" page either saves at once or moves to the
 * "confirm" page (overwrite a search the user already owns) or the "confirmsamename" page (name
 * already used in the folder). The container relabels the buttons for those two pages. save() uses
 * the repository's search store service when it supports results storage, and otherwise writes a
 * plain dm_smart_list. The methods share the selected repository, the form values captured by
 * updateField and two flags: one set from configuration and one from the selected repository.
 */
package com.seldevia.webcomponent.library.savesearch;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchStoreService;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens for action completion so that onComplete can finish the work when the login action
 * started by checkAuthenticate returns.
 */
public class SaveSearchEx extends Component implements IActionCompleteListener
{
    public static final String CONTROL_DESCRIPTION = "object_description";
    public static final String CONTROL_NAME        = "object_name";
    public static final String CONTROL_FOLDER      = "folder_save_search";
    public static final String CONTROL_REPOSITORIES="repositories";
    public static final String CONTROL_REPOSITORY  = "repository";
    public static final String CONTROL_SAVED_QUERY = "saved_query";
    /**
     * Used only for the folder label, appended to the user's default folder. The actual save
     * location comes from SaveSearchUtil.locateSavedSearchFolder.
     */
    public static final String SAVED_SEARCHES_FOLDER_NAME = "Saved Searches";

    public static final String LAST_SAVED_SEARCH_REPOSITORY = "lastsavedsearchrep";
    /**
     * User-scope preference key for the last include-results choice. It is read by initChkBoxes
     * and written only after a successful save through the search store service.
     */
    public static final String LAST_INCLUDE_RESULTS = "lastincluderesults";
    
   
    /**
     * Component configuration tag read by readSavingSearchResultsConfig. When the tag is absent,
     * the results-saving feature counts as activated.
     */
    public static final String SAVING_SEARCH_ENABLE_TAG     = "enablesavingsearchresults";
    /**
     * Configuration fallback for the include-results checkbox, used only when the user has no
     * stored preference.
     */
    public static final String INCLUDE_RESULTS_TAG          = "includeresults";
    /**
     * Id for panel and checkbox
     */
    public static final String CONTROL_SAVE_RESULTS_PANEL   = "searchresultpanel";
    public static final String CONTROL_INCLUDE_RESULTS_CHKBOX   = "include_results";
    public static final String CONTROL_MAKE_PUBLIC_CHKBOX   = "make_public";
    public static final String CONTROL_LOCATION             = "location";
    
    /**
     * Page names compared against getComponentPage() by the commit and cancel handlers and by the
     * two isConfirm*Page checks the container uses.
     */
    private static final String START_COMPONENT = "start";
    private static final String CONFIRM_COMPONENT = "confirm";
    private static final String CONFIRM_SAME_NAME_COMPONENT = "confirmsamename";
    
    /**
     * Kept as a plain string so that onRecover can look up the transient SearchInfo again after
     * the component is restored.
     */
    private String m_searchInfoQueryId;
    
    // no need to serialize
    private transient SearchInfo m_searchInfo;
    
    /**
     * Repository name taken from the drop-down. Every session from getSelectedRepositorySession
     * and every store service lookup in save() uses it.
     */
    private String m_selected_repository;
    // Whether the saving is activated
    private boolean m_savingSearchResultsActivated; 
    // Whether the saving is enabled for the selected repository
    // Those 2 states are to address the fact that whenever the user changes the current repository
    // we need to update the enablement of the savings on the new repo
    private boolean m_savingSearchResultsEnabled;
    
    /**
     * Name, description, checkbox values and folder id are captured by updateField just before a
     * save. doSave and updateSearch read these fields, not the controls.
     */
    private String m_strObjectName;
    private String m_strObjectDescription;
    private boolean m_bIncludeResult;
    private boolean m_bMakePublic;
    private String m_strLocationId;
    
    /**
     * Fired by the framework at component initialization.
     */
    public void onInit(ArgumentList args)
    { 
        super.onInit(args); 
        // SearchInfo is looked up by this id, so an empty id is rejected with a runtime exception
        // before anything else runs.
        m_searchInfoQueryId = args.get("queryId");
        if (m_searchInfoQueryId.length() == 0)
        {
            throw new WrapperRuntimeException("Component savesearch should not be called with an empty queryId");
        }
        // Must run before initTextBoxes, which reads the search info; if the lookup fails, the
        // component returns with the error instead.
        initSearchInfo();
        // When initSearchInfo fails, it has already set the return error, so the component returns
        // at once and skips all control setup.
        if (m_searchInfo == null)
        {
            ((Component)getTopForm()).setComponentReturn();
            return;
        }
        
        // init the repositories
        initRepository();
        
        // The configuration must be read before initChkBoxes, because that method fills the
        // checkboxes only when the activated flag is set. initRepository set the enabled flag
        // earlier from the repository's store service alone, without looking at activation.
        initTextBoxes();
        // check whether the saving search results is configurable
        readSavingSearchResultsConfig();
        // get the user preference
        initChkBoxes();
    }
    
    /**
     * Fired by the framework when the component is recovered. The transient
     * search info is looked up again here.
     */
    @Override
    public void onRecover()
    {
        super.onRecover();
        // The search info field is transient, so after recovery it is fetched again by the stored
        // queryId.
        m_searchInfo = SearchInfo.getInstance(m_searchInfoQueryId);        
    }    
    
    public void onRender()
    {
        super.onRender();
        // The panel is visible only when the feature is activated in configuration. Its controls
        // are enabled only when the selected repository has the store service. With the feature
        // activated but a repository lacking the service, the panel shows greyed out.
        Panel panel = (Panel)this.getControl(CONTROL_SAVE_RESULTS_PANEL,Panel.class);
        panel.setVisible(isSavingSearchResultsActivated());
        // This case can happen when switching from one repository to another.
        Checkbox savePublic = (Checkbox)this.getControl(CONTROL_MAKE_PUBLIC_CHKBOX, Checkbox.class); 
        Checkbox includeResults = (Checkbox)this.getControl(CONTROL_INCLUDE_RESULTS_CHKBOX, Checkbox.class); 
        panel.setEnabled(isSavingSearchResultsEnabled());
        savePublic.setEnabled(isSavingSearchResultsEnabled());
        includeResults.setEnabled(isSavingSearchResultsEnabled());
    }
    
    /**
     * Returns the confirmation title instead of the regular title on the
     * confirmation pages.
     * 
     * @param key label string ID
     */
    public String getString(String key)
    {   
        // On either confirmation page, MSG_TITLE is swapped for MSG_CONFIRMATION. Every other key,
        // and every key on the start page, passes through unchanged.
        if((CONFIRM_COMPONENT.equals(getComponentPage())) && ("MSG_TITLE".equals(key)))
        {
            return super.getString("MSG_CONFIRMATION");
        }
        else if((CONFIRM_SAME_NAME_COMPONENT.equals(getComponentPage())) && ("MSG_TITLE".equals(key)))
        {
            return super.getString("MSG_CONFIRMATION");
        }
        return super.getString(key);
    }
    
    /**
     * Tell the container whether this is the ConfirmPage
     * @return true if this is the confirm page
     */
    public boolean isConfirmPage()
    {
        return (CONFIRM_COMPONENT.equals(getComponentPage()));
    }
    
    public boolean isConfirmSameNamePage()
    {
        return (CONFIRM_SAME_NAME_COMPONENT.equals(getComponentPage()));
    }
    
    public boolean onCancelChanges()
    {
        // Flow by page. On "confirm", cancel (shown as No) saves a new search and still checks the
        // name. On "confirmsamename", it returns to the start page and reports false. On "start",
        // it returns true without saving.
        boolean bRet = true;
        String strComponentPage = getComponentPage();
        // On the confirm page, cancel means saving as a new search
        if(strComponentPage.equals(CONFIRM_COMPONENT))
        {
            bRet = save(true, true);
        }
        else if(strComponentPage.equals(CONFIRM_SAME_NAME_COMPONENT))
        {
            setComponentPage(START_COMPONENT);
            bRet = false;
        }
        return bRet;
    }
    
    public boolean onCommitChanges()
    {
        // Flow by page. On a valid "start" page, a search the user already owns moves to "confirm"
        // and returns false; otherwise a new search is saved with the name check. "confirm"
        // overwrites the existing object (save(false, false)). "confirmsamename" saves a new
        // object without repeating the name check (save(true, false)).
        boolean bRet = false;
        String strComponentPage = getComponentPage();
        
        if(strComponentPage.equals(START_COMPONENT) && getIsValid())
        {
            // isAlreadySaved opens a session on the selected repository. It is true only for a
            // linked object in that repository whose owner is the login user.
            if(isAlreadySaved())
            {
                setComponentPage(CONFIRM_COMPONENT);
            }
            else
            {
                bRet = save(true, true);
            }            
        }
        else if(strComponentPage.equals(CONFIRM_COMPONENT))
        {
            bRet = save(false, false);
        }
        else if(strComponentPage.equals(CONFIRM_SAME_NAME_COMPONENT))
        {
            // save as new search despite the existing name
        	bRet = save(true, false);            
        }

        return bRet;
    }  
    
    public void updateRepository(DataDropDownList control,ArgumentList eventArgs)
    {
    	// Drop-down change handler. When the repository is not yet connected, checkAuthenticate
    	// launches a login and returns false, so the folder label is updated later in onComplete.
    	m_selected_repository = control.getValue();
        if(checkAuthenticate(m_selected_repository))
        {
        	updateFolderName();
        }
        // update the enablement of the saving
        if (isSavingSearchResultsActivated())
        {
            // Unlike initRepository, this also requires the feature to be activated. A repository
            // change with the feature off therefore always leaves the results controls disabled.
            setSavingSearchResultsEnabled(SearchUtil.isSearchStoreServiceEnabled(m_selected_repository));
        }
        else
        {
            setSavingSearchResultsEnabled(false);
        }
    }    
    
    private void initSearchInfo()
    {
        m_searchInfo = SearchInfo.getInstance(m_searchInfoQueryId);
        if (m_searchInfo == null)
        {
            // The same key goes both to the return error and to the non-fatal error service, so
            // onInit can return the component with this message.
            String args = "MSG_CANNOT_GET_SEARCH_SERVICE";
            this.setReturnError(args, null, null);
            WebComponentErrorService.getService().setNonFatalError(this, args, null);            
        }
    }
    
    private void initRepository()
    {
    	// get default repository & init the repositories list
    	m_selected_repository = initRepositoriesList();
        // When the login action is launched instead, the drop-down value and folder label are set
        // later by onComplete.
        if(checkAuthenticate(m_selected_repository))
        {
        	DataDropDownList drop =  (DataDropDownList)this.getControl(CONTROL_REPOSITORIES, DataDropDownList.class);
        	drop.setValue(m_selected_repository);
        	// set initial folder
           	updateFolderName();
        }
        // enabled when the repository provides the search store service
        setSavingSearchResultsEnabled(SearchUtil.isSearchStoreServiceEnabled(m_selected_repository));
    }
    
    private void initTextBoxes()
    {
        // default description
        Text textCtrl =  (Text)this.getControl(CONTROL_DESCRIPTION, Text.class);
        // The description defaults to the query's own description. A linked saved search below
        // overrides it with its stored title.
        textCtrl.setValue(m_searchInfo.getQueryDescription());
        // default name
        if (isSavedSearch())
        {
            // read saved search values from database
            IDfSmartList search = null;
            IDfSearchStoreService searchStoreService = null;
            String docbaseName = null;
            String searchName = null;
            String searchDescription = null;
            // The repository is derived from the saved object's id, not from the drop-down. The
            // values are therefore read from wherever the search was saved.
            DfId searchId = new DfId(m_searchInfo.getObjectId());
            try
            {
                docbaseName = DocbaseUtils.getDocbaseNameFromId(searchId);
                searchStoreService = SearchUtil.getSearchStoreService(docbaseName);
                // Without a store service for that repository, the default description stays and
                // the name box is left as it was.
                if (searchStoreService == null)
                {
                    return;
                }
                search = searchStoreService.loadSearch(m_searchInfo.getObjectId());
                searchName = getSearchName(search);
                // getSearchName returns null on a read failure, and the default value then stays
                // in place.
                if (searchName != null)
                {
                  textCtrl = (Text)this.getControl(CONTROL_NAME,Text.class);
                  textCtrl.setValue(searchName);
                }
                searchDescription = getSearchDescription(search);
                if (searchDescription != null)
                {
                    textCtrl = (Text)this.getControl(CONTROL_DESCRIPTION,  Text.class);
                    textCtrl.setValue(searchDescription);
                }
            } 
            catch (DfException e) {
                // The failure is only logged, so the dialog still opens with whatever values were
                // already set.
                Trace.error(this, "SearchStoreService not available",e);
            }  
        }        
    }

    /**
     * Sets the initial values of the include results and make public checkboxes.
     */
    private void initChkBoxes()
    {
        if (isSavingSearchResultsActivated())
        {
            // init the checkbox
            Checkbox includeResults = (Checkbox)this.getControl(CONTROL_INCLUDE_RESULTS_CHKBOX, Checkbox.class);
            Checkbox savePublic = (Checkbox)this.getControl(CONTROL_MAKE_PUBLIC_CHKBOX, Checkbox.class);
                
            // Order of precedence: the user preference, then the includeresults configuration tag,
            // then true. For example, with no stored preference and no tag, the box starts
            // checked.
            Boolean bValue = getIncludeResultsPreference();
            // fall back to the component configuration
            if (bValue == null)
            {
                bValue = lookupBoolean(INCLUDE_RESULTS_TAG);
                if (bValue == null)
                {
                    bValue = true;
                }
            }
            includeResults.setValue(bValue);
            // default is always false
            savePublic.setValue(false);
        }
    }

    
    private void updateFolderName()
    {
    	String folderName = null;
    	
    	IDfSession session = null;
    	try
    	{
    		// The folder shown is the login user's default folder in the selected repository,
    		// followed by "/Saved Searches".
    		session = getSelectedRepositorySession();
    		IDfUser user = session.getUser(session.getLoginUserName());
    		folderName= user.getDefaultFolder();
    		
    	}
    	catch (DfException e) 
    	{
    		throw new WrapperRuntimeException(e);        
    	}finally{
    		// The session is released in finally, so it is returned whether or not the user lookup
    		// fails.
    		if(session != null)
    			SessionManagerHttpBinding.getSessionManager().release(session);   			
    	}

		Label controlFolder = (Label)this.getControl(CONTROL_FOLDER, Label.class);				
		controlFolder.setLabel(folderName +"/" +SAVED_SEARCHES_FOLDER_NAME);
    	
    }
    
    private boolean save(boolean start, boolean checkSameName)
    {
        boolean result = false;
        IDfSession session = null;
        IDfSearchStoreService searchStoreService = null;
        IDfSmartList search = null;
        // An invalid form returns false without saving or changing the page.
        if(getIsValid())
        {
            // updateField must run first, because existsSearch, isSavePermit and doSave all read
            // the captured fields and the folder id it computes.
            updateField();
            try 
            {
                // search store service with results storage
                searchStoreService = SearchUtil.getSearchStoreService(m_selected_repository);
                // This path is taken only when the service exists and supports results storage.
                // Otherwise doSave_5_3 runs, which reads the controls itself and checks rights on
                // its own.
                if (searchStoreService != null && searchStoreService.supportsResultsStorage())
                {
                    // Ask for confirmation when a search with the same name already exists.
                    if (checkSameName &&
                     searchStoreService.existsSearch(m_strObjectName, false, m_strLocationId))
                    {
                                                                   
                         // The method returns before any session is opened, so the finally block
                         // finds a null session and releases nothing. The user sees the same-name
                         // confirmation page next.
                         setComponentPage(CONFIRM_SAME_NAME_COMPONENT);
                         return false;
                    }
                    
                    session = getSelectedRepositorySession();
                    // Write rights are checked on the saved-searches folder found by getLocation,
                    // not on the saved object itself.
                    if(isSavePermit(m_strLocationId,session))
                    {
                        if (doSave(start, searchStoreService))
                        {
                            result = true; 
                            updateSaveData();
                            // The success message, the description update and the preference write
                            // happen only when doSave reports success.
                            MessageService.addMessage(this, "MSG_SUCCESS", new Object[]{m_strObjectName, m_selected_repository}); 
                        } 
                    }
                    else
                    {
                        String args = "MSG_NOT_ENOUGHT_RIGHTS";
                        this.setReturnError(args, null, null);
                        WebComponentErrorService.getService().setNonFatalError(this, args, null);
                    }
                }
                else
                {
                    // plain smart list save without results storage
                    result = doSave_5_3(start);
                }
            }
            catch(DfException e) 
            {
                // Unlike doSave_5_3, repository errors here are rethrown as a runtime exception
                // rather than shown as a non-fatal error.
                throw new WrapperRuntimeException("Impossible to save the search.", e);
            }finally
            {
                if(session != null)
                    SessionManagerHttpBinding.getSessionManager().release(session);
            }    
        }       
        return result;
    }

    private void updateSaveData()
    {
        // Update descript for save action.
        m_searchInfo.setQueryDescription(m_strObjectDescription);
        //Save include saved results.
        setIncludeResultsPreference(m_bIncludeResult);
    }
    
    /**
     * @param start true to create a new saved search, false to update the existing one
     */
    private boolean doSave(boolean start, IDfSearchStoreService searchStoreService) throws DfException
    {
        int saveResult = 0;
        boolean doSaveResult = false;
        // save scenario.
        IDfSmartListDefinition def = m_searchInfo.getSmartListDefinition();
        IDfResultsSet resultsSet = m_searchInfo.getResultsSet();
        IDfQueryStatus status_thread = m_searchInfo.getQueryStatus();
        // first save action
        if(start)
        {
            IDfSmartList object_list = searchStoreService.createSearch(m_strObjectName, m_strObjectDescription, 
                    def, resultsSet, status_thread);
            boolean prl = !m_bMakePublic;
            String returnId=object_list.save(m_strLocationId, m_bIncludeResult, prl);
            // The new id links the SearchInfo to the saved object, so a later commit finds it
            // through isSavedSearch and isAlreadySaved.
            m_searchInfo.setObjectId(returnId);
            doSaveResult = true;
        }
        else
        {
            // The existing object is loaded by the stored id and overwritten. A null id from the
            // save is stored as well, which makes isSavedSearch false afterwards, and the method
            // reports failure.
            IDfSmartList savedSearch = searchStoreService.loadSearch(m_searchInfo.getObjectId());
            String ret =updateSearch(savedSearch,
                    status_thread, 
                    resultsSet,
                    def,
                    m_bIncludeResult, 
                    m_bMakePublic,
                    m_strLocationId);
            m_searchInfo.setObjectId(ret);
            doSaveResult = (ret != null);
        }
        return doSaveResult;
    }
    
    /**
     * Saves the search as a plain smart list object.
     * @param start true to create a new smart list, false to update the existing one
     */
    private boolean doSave_5_3(boolean start)
    {
        boolean ret = false;
        // Validity is checked again here, and name and description are read straight from the
        // controls, because this path does not depend on updateField's fields.
        if (getIsValid())
        {
            String objectName = ((Text)this.getControl(CONTROL_NAME,Text.class)).getValue();
            String objectDescription = ((Text)this.getControl(CONTROL_DESCRIPTION, Text.class)).getValue();
            DataDropDownList selectRepDdl = (DataDropDownList)getControl(CONTROL_REPOSITORIES,  DataDropDownList.class);
            if (selectRepDdl != null && selectRepDdl.getValue() != null)
                m_selected_repository = selectRepDdl.getValue();
            
            IDfSession session = null;
            try
            {
                session = getSelectedRepositorySession();
                // Creating can fail on rights and return false. Updating always reports true
                // unless it throws.
                if (start)
                {
                    ret=createSmartList_5_3(objectDescription, objectName, session);
                }
                else
                { 
                    updateSmartList_5_3 ( objectDescription, objectName, session );
                    ret = true;
                }

                if (ret)
                {
                    m_searchInfo.setQueryDescription(objectDescription);
                    MessageService.addMessage(this, "MSG_SUCCESS", new Object[] {objectName, m_selected_repository});
                }
                else
                {
                    String args = "MSG_NOT_ENOUGHT_RIGHTS";
                    this.setReturnError(args, null, null);
                    WebComponentErrorService.getService().setNonFatalError(this, args, null);
                }
            } 
            catch (DfException dfe)
            {
                // Repository errors are turned into a non-fatal MSG_ERROR_SAVE and a false result,
                // so the dialog stays open.
                ret = false; 
                String args = "MSG_ERROR_SAVE";
                this.setReturnError(args, null, dfe);
                WebComponentErrorService.getService().setNonFatalError(this, args, dfe);
            }
            finally
            {
                if (session != null)
                    SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
        return ret;
    }
    
    /**
     * Creates a new smart list in the saved searches folder.
     * @param objectDescription
     * @param objectName
     * @param session
     * @return true if the user may write to the folder and the smart list was saved
     * @throws DfException
     */
    private boolean createSmartList_5_3(String objectDescription, String objectName,
            IDfSession session) throws DfException
    {
        // first save case
        String searchLocation = SaveSearchUtil.locateSavedSearchFolder(session);
        // Test permit
        if (isSavePermit(searchLocation,session))
        {
            IDfSmartList smartList = (IDfSmartList)session.newObject("dm_smart_list");
            smartList.setContentType("dm_internal");
            smartList.setSmartListDefinition(m_searchInfo.getSmartListDefinition());
            smartList.setTitle(objectDescription);
            smartList.setObjectName(objectName);
            // The object is linked into the saved-searches folder before the first save, so it is
            // created inside that folder.
            smartList.link(searchLocation);
            smartList.save();
            // The new id links the search info to the object, as doSave does for the store-service
            // path.
            m_searchInfo.setObjectId(smartList.getObjectId().getId());
            return true;
        }
        return false;
    }

    /**
     * Updates the smart list the search was loaded from.
     * @param objectDescription
     * @param objectName
     * @param session
     * @throws DfException
     */
    private void updateSmartList_5_3(String objectDescription, String objectName,
            IDfSession session) throws DfException
    {
        String id = m_searchInfo.getObjectId();
        // The object is fetched through the selected repository's session by the stored id. No
        // rights check is made before overwriting it.
        IDfSmartList savedSearch = (IDfSmartList) session.getObject(new DfId(id));
        savedSearch.setSmartListDefinition(m_searchInfo.getSmartListDefinition());
        savedSearch.setTitle(objectDescription);
        savedSearch.setObjectName(objectName);
        savedSearch.save();
        m_searchInfo.setObjectId(savedSearch.getObjectId().getId());
    }
    
    /**
     * @param savedSearch : the smartlist
     * @param status : the search`s query status
     * @param resultSet : the search`s resultset
     * @param def : the search`s smartListdefinition
     * @param includeResult : whether the saved must include result
     * @param makePublic : whether the saved search is public
     * @param location : the location for saving
     */
    private String updateSearch(IDfSmartList savedSearch, IDfQueryStatus status , 
            IDfResultsSet resultSet, IDfSmartListDefinition def, 
            boolean includeResult, boolean makePublic, String location)
    {
        try
        {
            savedSearch.setQueryStatus(status);
            savedSearch.setResultsSet(resultSet);
            savedSearch.setSmartListDefinition(def);
            savedSearch.setObjectName(m_strObjectName);
            savedSearch.setTitle(m_strObjectDescription);
            // Returns the id produced by the save. The third argument is the private flag, so
            // makePublic=true saves with false.
            return savedSearch.save(location, includeResult, !makePublic);
        }
        catch(DfException e)
        {
            // Repository errors are wrapped into a runtime exception, which propagates out of
            // doSave and save.
            throw new WrapperRuntimeException(e);            
        }        
    }
    
    /**
     * Reads the values entered by the user into the member fields.
     */
    private void updateField()
    {
        m_strObjectName = ((Text) this.getControl(CONTROL_NAME, Text.class)).getValue();
        m_strObjectDescription = ((Text)this.getControl(CONTROL_DESCRIPTION, Text.class)).getValue();
        
        DataDropDownList selectRepDdl = (DataDropDownList)this.getControl(CONTROL_REPOSITORIES,  DataDropDownList.class);
        if (selectRepDdl != null && selectRepDdl.getValue() != null)
            m_selected_repository = selectRepDdl.getValue();
        
        // Both flags are reset first, so they stay false when the feature is not activated or a
        // checkbox control is missing.
        m_bIncludeResult = false;
        m_bMakePublic = false;
        if (isSavingSearchResultsActivated())
        {
            Checkbox include_results_chkbox = (Checkbox)getControl(CONTROL_INCLUDE_RESULTS_CHKBOX, Checkbox.class);
            if (include_results_chkbox != null)
                m_bIncludeResult = include_results_chkbox.getValue();
            
            Checkbox make_public_chkbox = (Checkbox)getControl(CONTROL_MAKE_PUBLIC_CHKBOX, Checkbox.class);
            if (make_public_chkbox != null)
                m_bMakePublic = make_public_chkbox.getValue();
        }
        
        // getLocation opens and releases its own session on the selected repository, so the
        // repository must be updated above before this call.
        m_strLocationId = getLocation();
    }
    
    /**
     * @param object_list IDfSmartList object.
     * @return the object name, or null if it cannot be read
     */
    private String getSearchName(IDfSmartList object_list)
    {
        String object_name = null;
        try{
            // A read failure is only logged and yields null, which initTextBoxes treats as "keep
            // the default".
            object_name = object_list.getObjectName();
        }catch(DfException e)
        {
            Trace.error(this, "search.getSmartList().getObjectName() error",e);
        }
        return object_name;
    }
    
    /**
     * @param object_list IDfSmartList object.
     */
    private String getSearchDescription(IDfSmartList object_list)
    {
        String description = null;
        
        try
        {
          // The title holds the description, matching the setTitle calls made when saving.
          description = object_list.getTitle();
        }
        catch(DfException e)
        {
            Trace.error(this, "search.getSmartList().getObjectName() error",e);
        }
        return description;
    }
    
    /**
     * Whether the search is already linked to a saved search object.
     */
    private boolean isSavedSearch()
    {
        String objId = m_searchInfo.getObjectId();
        // A search counts as saved only when its object id is non-null and non-empty.
        return (objId!= null)&& (objId.length()>0); 
    }
    
    private String[] getVisibleRepositories()
    {
        String[] arrays;
        List list = VisibleRepositoryService.getInstance().getVisibleRepositories(false);
        // Each visible repository's name is copied into the array in list order. The drop-down
        // sorts them later.
        arrays= new String[list.size()];
        
        if(list.size() != 0)
        {
         
            Iterator itr = list.iterator();
            int i=0;
            while(i < list.size())
            {
                Object repository = itr.next();
                arrays[i] =((Repository)repository).getRepositoryName();
                i++;
            }
        }
        else
        {
        	// With no visible repositories, the list falls back to the current session's
        	// repository. If that lookup fails, the list is empty.
        	arrays = new String[1];       	
            try
			{
        		arrays[0] = getDfSession().getDocbaseName();
			}
			catch (DfException e)
			{
	          arrays=new String[]{};
			}
                
        }
        return arrays;
    }
    
    private String initRepositoriesList()
    {
    	String selectedRepositoryDefault = null;
    	
        try
        {
        	// The default selection is the current session's repository. If that lookup throws,
        	// the method returns null and the error is reported as non-fatal.
        	selectedRepositoryDefault=  getDfSession().getDocbaseName();
           
        	DataDropDownList dataControl = (DataDropDownList)this.getControl(CONTROL_REPOSITORIES, DataDropDownList.class); 
            String attrs[] = getVisibleRepositories();
            ArrayResultSet set = new ArrayResultSet(attrs, CONTROL_REPOSITORY);         
            // ascending, case-insensitive
            set.sort(CONTROL_REPOSITORY, 0, 1);
            // The drop-down's data is replaced on each call, which lets onComplete rebuild the
            // list after a failed login.
            dataControl.getDataProvider().setScrollableResultSet(set);            
            dataControl.setValue(selectedRepositoryDefault);             
        }
        catch(DfException e)
        {
            String args = "MSG_ERROR_INIT_REPOSITORIES";
            this.setReturnError(args, null, e);
            WebComponentErrorService.getService().setNonFatalError(this, args, e);
        }
        return selectedRepositoryDefault;
    }    
    
    private boolean checkAuthenticate(String docbase)
    {
        boolean ret = true;
        // When there is no connection, this component is passed as the completion listener, and
        // false is returned at once, before the login has finished.
        if(!SessionManagerHttpBinding.isConnectedToDocbase(docbase))
        {
        	ret = false;
            ArgumentList args = new ArgumentList();
            args.add("docbase", docbase);
            args.add("suppressLoginEvent", "1");
            ActionService.execute("launchauthenticate", args, new Context(Context.getSessionContext()), this, this);
        }
        return ret;
    }
    
    /**
     * Returns the id of the saved searches folder on the selected repository.
     */
    private String getLocation()
    {
        String locationId = null;
        IDfSession session = null;
        try
        {
            session = getSelectedRepositorySession();
            // Failure to find the folder ends the save with a runtime exception, because no
            // location id exists to save into.
            locationId = SaveSearchUtil.locateSavedSearchFolder(session);
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Error when saving a search: impossible to retrieve the folder containing the saved searches.", e);
        }
        finally
        {
            if(null != session)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
        return locationId;
    }

    private Boolean getIncludeResultsPreference()
    {
        IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
        Boolean bt;
        try
        {
            // A null result is treated by initChkBoxes as "no preference stored".
            bt = pref.lookupBoolean(LAST_INCLUDE_RESULTS, EnvironmentConfigScope.USER);
        }
        catch (EnvironmentPreferenceException tpe)
        {
            throw new WrapperRuntimeException(tpe);
        }
        return bt;
    }
    
    private void setIncludeResultsPreference(Boolean isInclude)
    {
        // A null value is skipped. The only caller passes an autoboxed primitive, so the write
        // always happens there.
        if (isInclude != null)
        {
            IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
            try
            {
                pref.writeBoolean(LAST_INCLUDE_RESULTS, isInclude, EnvironmentConfigScope.USER);
            }
            catch (EnvironmentPreferenceException tpe)
            {
                throw new WrapperRuntimeException(tpe);
            }
        }
    }
    

     
    /**
     * Check whether the current user holds the required permit to save the search informations
     */
    private boolean isSavePermit(final String location,final IDfSession session)
    {
        // 6 is the write permit
    	boolean bPassed = false;
    	// A permit of 1 is the default and also the value after any lookup failure. Because it is
    	// below the threshold of 6, a folder that cannot be read counts as refused. For example, a
    	// permit of 7 passes and a permit of 3 fails.
    	int permit = 1; 
    	try
        {
    		IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(location));
    		permit = sysObject.getPermit();    		
        }
        catch(DfException e)
        {
    		permit = 1;   		
        }
        if (permit >=6 )
        {
    		bPassed = true;
    	}
    	return bPassed;
    }
    
    /**
     * If a saved_query object is associated to the search, then get the repository it belongs to.
     * Establish a session with this repository and check whether this session`s user is the owner or not 
     * of the query object.
     */
    private boolean isAlreadySaved()
    {
        // The owner check runs only for a search already linked to an object. Otherwise the method
        // returns false without opening a session.
        boolean bOwner = isSavedSearch();
        if(bOwner)
        {
            IDfSession session = null;
            try
            {
                session = getSelectedRepositorySession();
                IDfSmartList search = null;
                String strDocbase = null;
                String objId = m_searchInfo.getObjectId();
                DfId searchId = new DfId(objId);
                
                strDocbase = DocbaseUtils.getDocbaseNameFromId(searchId);
                // An id that cannot be mapped to a repository name is treated as not already
                // saved.
                if(strDocbase == null)
                {
                    bOwner = false;
                }
                else
                {
                    // The object must belong to the currently selected repository. A search saved
                    // elsewhere is saved anew instead of being overwritten.
                    bOwner = strDocbase.equals(session.getDocbaseName());
                    if(bOwner)
                    {
                        try
                        {
                            session.getObject(new DfId(objId));
                        }
                        catch(DfException dfe)
                        {
                            // An object that cannot be fetched (for example, deleted) is treated
                            // as not saved, so the next commit creates a new one.
                            bOwner = false;
                        }
                    }
                }
                if(bOwner)
                {
                    IDfSearchStoreService searchStoreService = SearchUtil.getSearchStoreService(strDocbase);
                    // The object is loaded through the store service when that repository has one,
                    // and otherwise read directly as a smart list.
                    search = (searchStoreService != null) ? searchStoreService.loadSearch(objId)
                            : (IDfSmartList)session.getObject(new DfId(objId));
                    String owner_name = search.getOwnerName();
                    String strUserName = session.getLoginUserName();
                    // Only the login user's own searches lead to the overwrite confirmation.
                    // Anyone else's search is saved as a new object.
                    bOwner = strUserName.equals(owner_name);
                }
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }            
            finally
            {
                if (session != null)
                {
                    SessionManagerHttpBinding.getSessionManager().release(session);
                }
            }
        }
        return bOwner;
    }
    
    public void onComplete(String action, boolean success, Map results)
    {
        if ("launchauthenticate".equals(action))
        {
            // After the login action, a connected repository is shown as selected and confirmed
            // with a success message.
            if(SessionManagerHttpBinding.isConnectedToDocbase(m_selected_repository))
            {
            	DataDropDownList drop =  (DataDropDownList)this.getControl(CONTROL_REPOSITORIES, DataDropDownList.class);
            	drop.setValue(m_selected_repository);
                MessageService.addMessage(this, "MSG_SUCCESS_PREFERRED_REPOSITORY");
            }
            else
            {
                MessageService.addMessage(this, "MSG_ERROR_PREFERRED_REPOSITORY");
                try {
                	 // If the login failed, the selection reverts to the current session's
                	 // repository and the drop-down is rebuilt. The enabled flag set by
                	 // updateRepository is not recomputed here.
                	 m_selected_repository=  getDfSession().getDocbaseName();
                } catch (DfException e) {
                    throw new WrapperRuntimeException(e);
                }
               initRepositoriesList();                 
            }
            // The folder label is refreshed in both cases, for whichever repository ended up
            // selected.
            updateFolderName();
        }
    }
    
    /**
     * Returns a session on the selected repository; the caller releases it.
     * @return the session
     */
    private IDfSession getSelectedRepositorySession()
    {
    	IDfSession session = null;
    	try
    	{		
    		// Each call opens a new session on the selected repository, and the caller must
    		// release it. A failure to obtain a session is rethrown as a runtime exception.
    		session = SessionManagerHttpBinding.getSessionManager().getSession(m_selected_repository);
    	}
    	catch (DfException dfe)
    	{	
    		throw new WrapperRuntimeException(dfe);        
    	}
    	return session;
    }
    
    /**
     * Read configuration entry to check whether the saving search results is enabled or not.
     */
    private void readSavingSearchResultsConfig()
    {
        // first check whether the saving is enabled or not
        Boolean bValue = lookupBoolean(SAVING_SEARCH_ENABLE_TAG);
        // Only an explicit false from the enablesavingsearchresults tag turns the feature off. A
        // missing tag leaves it activated.
        if (bValue != null)
        {
            setSavingSearchResultsActivated(bValue);
        }
        else // default is true
        {
            setSavingSearchResultsActivated(true);
        }
    }    
   
    /**
     * Getter for including feature activation
     */
    public boolean isSavingSearchResultsActivated()
    {
        // Read by onRender to decide whether the results panel is shown, and by updateField and
        // initChkBoxes to decide whether the checkboxes are used.
        return m_savingSearchResultsActivated;
    }

    /**
     * Getter for including feature enablement
     */
	public boolean isSavingSearchResultsEnabled()
	{
		// Read by onRender to enable or disable the panel and both checkboxes for the selected
		// repository.
		return m_savingSearchResultsEnabled;
	}

    /**
     * @param savingSearchResultsActivated the savingSearchResultsActivated to set
     */
    public void setSavingSearchResultsActivated(boolean savingSearchResultsActivated)
    {
        this.m_savingSearchResultsActivated = savingSearchResultsActivated;
    }

    /**
     * @param savingSearchResultsEnabled the savingSearchResultsEnabled to set
     */
    public void setSavingSearchResultsEnabled(boolean savingSearchResultsEnabled)
    {
        this.m_savingSearchResultsEnabled = savingSearchResultsEnabled;
    }
}
