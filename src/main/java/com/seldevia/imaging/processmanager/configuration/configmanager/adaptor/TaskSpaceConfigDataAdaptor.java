/*
 * Serves lists of TaskSpace application configuration items as XML, for use as a data source. The
 * host calls setSessionManager and setDocbaseName before execute. execute reads the named
 * parameters and asks the application manager for the one kind of item chosen by config_item_type.
 * It drops excluded entries through getIncludedItems and renders the result with getDocument as
 * rows of id and label. A docbase session is taken during the call and handed back in the finally
 * block, and an item type matching no branch yields a null document rather than an error.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.adaptor;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationProcessor;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.tools.adaptor.AdaptorException;
import com.seldevia.tools.adaptor.IAdaptorParameter;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;
import com.seldevia.tools.util.XMLUtility;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.xforms.engine.adaptor.IDocbaseAdaptor;
import com.seldevia.xforms.engine.adaptor.datasource.IDataSourceAdaptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This adaptor provides various data sources for the TaskSpace Configuration
 * Data Elements so as to be used in the WDK component declarations
 */
public class TaskSpaceConfigDataAdaptor implements
        IDataSourceAdaptor, IDocbaseAdaptor
{
    /**
     * Tag name of the outer element built by getDocument.
     */
    protected String                root            = "config_info";               //$NON-NLS-1$

    /**
     * Tag name of the element created once per data item under the root element.
     */
    protected String                row             = "item";                      //$NON-NLS-1$

    /**
     * Set by setDocbaseName; used both to look up the application manager and to obtain the
     * session in execute.
     */
    protected String                docbaseName     = null;
    
    /**
     * Supplied by setSessionManager and needed before execute, which gets and releases a session
     * through it.
     */
    protected IDfSessionManager     sessionManager  = null;
    
    // parameters
    private String                  config_item_type= null;
    
    /**
     * Set from the "appname" parameter; selects the TaskSpace application whose manager is loaded.
     */
    private String                  appname         = null;
    
    private String                  rolename        = null;    

    /**
     * Lifecycle for adaptor.
     * 
     * @param config
     *            configuration information for this adaptor
     * @throws AdaptorException
     */
    public void init(IAdaptorConfiguration config) throws AdaptorException
    {
    }

    /**
     * Execute adaptor - XML data.
     * 
     * @param params
     *            adaptor parameters
     * @return Document XML document
     * @throws AdaptorException
     */
    public Document execute(IAdaptorParameter[] params)
            throws AdaptorException
    {
        // call helper method to init parameters
        initParameters(params);
        List dataList = null;
        Document document = null;
        // Declared outside the try so the finally block can release it.
        IDfSession session = null;
        try
        {
            TaskSpaceApplicationManager appManager = null;
            // The manager is looked up before the session is taken, so a failure here leaves
            // session null when the finally block runs.
            appManager = TaskSpaceUtil.getApplicationManager(this.appname, this.docbaseName);
            session = sessionManager.getSession(docbaseName);
            
            // Branches fill dataList with String items or TaskSpaceConfigData items; getDocument
            // renders both, and any other element becomes an empty row.
            if (config_item_type.equals("applist"))
            {
                dataList = appManager.getAllApplicationNames();
            }
            else if (config_item_type.equals("roles"))
            {
                List allTSRoles = appManager.getRoles();
                // Only non-excluded config data survives; plain names or other objects in the list
                // are dropped too.
                dataList = getIncludedItems(allTSRoles);
            }
            else if (config_item_type.equals("componenttypes"))
            {
                dataList = appManager.getTabTypes();
            }
            else if (config_item_type.equals("components"))
            {
                List allTSComponents = appManager.getTaskSpaceComponentsFromApplication();
                dataList = getIncludedItems(allTSComponents);
            }
            else if (config_item_type.equals("tabs"))
            {
                List allTabs = appManager.getTabs();
                dataList = getIncludedItems(allTabs);
            }
            else if (config_item_type.equals("actions"))
            {
            	List allActions = appManager.getActions();
            	dataList = getIncludedItems(allActions);
            }
            else if (config_item_type.equals("searchforms"))
            {
                List allSearchForms = appManager.getSearchForms();
                dataList = getIncludedItems(allSearchForms);
            }
            else if (config_item_type.equals("processinstancesearchforms"))
            {
                List psfs = appManager.getProcessInstanceSearchForms();
                dataList = getIncludedItems(psfs);
            }            
            else if (config_item_type.equals("usertasklists"))
            {
                // User task lists come first, then the general ones are appended; an entry present
                // in both lists appears twice.
                List userTasklists = appManager.getTaskLists("USER");
                userTasklists = getIncludedItems(userTasklists);
                // also add all the general task lists
                List generalTasklits = appManager.getTaskLists("GENERAL");
                generalTasklits = getIncludedItems(generalTasklits);
                userTasklists.addAll(generalTasklits);
                dataList = userTasklists;
            }
            else if (config_item_type.equals("workqueues"))
            {
                List allWorkQueues = appManager.getWorkQueues();
                dataList = getIncludedItems(allWorkQueues);
            }
            else if (config_item_type.equals("workqueuetasklists"))
            {
                List allWQTasklists = appManager.getTaskLists("WORK_QUEUE");
                dataList = getIncludedItems(allWQTasklists);
            }           
            else if (config_item_type.equals("foldercontenttemplate"))
            {
            	List allFCTemplates = appManager.getFolderContentForms();
            	allFCTemplates = getIncludedItems(allFCTemplates);
            	dataList = allFCTemplates;
            }
            else if (config_item_type.equals("foldermetadatatemplate"))
            {
                List allFolderMetadataTemplates = appManager.getFolderDataForms();
                allFolderMetadataTemplates = getIncludedItems(allFolderMetadataTemplates);
                dataList = allFolderMetadataTemplates;
            }            
            else if (config_item_type.equals("dashboardcomponents"))
            {
                // Dashboard objects are passed through without exclusion filtering, unlike most
                // other branches.
                List dashboardComponents = appManager.getTSDataObjects("dmc_dashboard");
                dataList = dashboardComponents;
            }
            else if (config_item_type.equals("eforms"))
            {
            	String[] components = appManager.getTaskSpaceComponents(
            			TaskSpaceUtil.Forms_ProfileNames.general_profile.toString(), null);
            	List allComponents = new ArrayList();
            	for (String compName : components)
            	{
            		// Skips names that appear among the values of the processor's s_configForms
            		// map; each remaining name becomes a component whose name and label are both
            		// that name.
            		if (!TaskSpaceApplicationProcessor.s_configForms.containsValue(compName))
            		{
            			allComponents.add(new TaskSpaceComponent(compName, compName, 
            					false, // isAjaxEnabled
            					false, // isFullPage
            					TaskSpaceUtil.Forms_ProfileNames.general_profile.toString(), 
            					null, 
            					""));        			
            		}
            	}
            	dataList = allComponents;
            }
            // When config_item_type matches no branch, dataList stays null and execute returns
            // null.
            if (dataList != null)
                document = getDocument(dataList);
        }
        catch (DfException e)
        {
            // Repository, parser and configuration failures are all rewrapped as AdaptorException
            // for the adaptor caller.
            throw new AdaptorException(e);
        }
        catch (ParserConfigurationException e)
        {
            throw new AdaptorException(e);
        }
        catch (ConfigServiceException e)
        {
        	throw new AdaptorException(e);
        }
        finally
        {
            sessionManager.release(session);
        }
        return document;
    }

    /**
     * Destructor for adaptor.
     * 
     * @throws AdaptorException
     */
    public void destroy() throws AdaptorException
    {
    }

    /**
     * Returns a new list holding, in the original order, only elements that are
     * TaskSpaceConfigData and not excluded. For example, [A (excluded), B, "x"] gives [B], so a
     * list of plain names comes back empty.
     */
    private List getIncludedItems(List allItems)
    {
        List includedItems = new ArrayList();
        for ( Object obj : allItems)
        {
            if (obj instanceof TaskSpaceConfigData)
            {
                TaskSpaceConfigData td = (TaskSpaceConfigData)obj;
                if (!td.isExcluded())
                {
                    includedItems.add(td);
                }
            }
        }
        return includedItems;
    }
    
    /**
     * Returns the value when it holds at least one non-whitespace character; a missing key, "" or
     * "   " all throw an AdaptorException naming the property. The returned value is not trimmed.
     */
    static String getRequiredProperty(Properties props,
            String name) throws AdaptorException
    {
        String value = props.getProperty(name);
        if (value == null || value.trim().length() <= 0)
            throw new AdaptorException("Required property: " + name
                    + " not found.");
        else
            return value;
    }

    // Adaptor interface methods
    /**
     * Builds the XML document: the root tag holds one row tag per data item,
     * each with an "id" and a "label" CDATA element.
     */
    protected Document getDocument(List dataList) throws DfException, ParserConfigurationException 
    {
    	// A new builder and document are created on every call, so documents returned by separate
    	// calls share nothing.
    	DocumentBuilderFactory dbbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder parser = dbbf.newDocumentBuilder();
        Document doc = parser.newDocument();
        Element rootElem = XMLUtility.createElement(doc, root);
    	// Rows follow dataList order; a String "Finance" gives id and label both "Finance", while
    	// config data uses getName for id and getLabel for label.
    	for (int i=0;i<dataList.size();i++)
    	{
        	Element rowElem = XMLUtility.createElement(rootElem, row);
        	Object item = dataList.get(i);
        	if (item instanceof String)
        	{
            	XMLUtility.createCDATAElement(rowElem, "id", (String)item); //$NON-NLS-1$ //$NON-NLS-2$
        		
        		XMLUtility.createCDATAElement(rowElem, "label", //$NON-NLS-1$
                        (String)item);
        	}
        	// Items of neither type still get a row element, but one with no id or label.
        	if (item instanceof TaskSpaceConfigData)
        	{
            	XMLUtility.createCDATAElement(rowElem, "id", ((TaskSpaceConfigData)item).getName()); //$NON-NLS-1$ //$NON-NLS-2$
        		
        		XMLUtility.createCDATAElement(rowElem, "label", //$NON-NLS-1$
                        ((TaskSpaceConfigData)item).getLabel());
        	}

    	}
        return doc;
    }
    
    /**
     * Matches parameters by name and casts their values to String. Unrecognised names are ignored,
     * and a repeated name keeps its last value. Fields are not reset, so a parameter omitted on a
     * later call keeps the value from an earlier call.
     */
    protected void initParameters(IAdaptorParameter[] params)
    {
        for (int i = 0; i < params.length; i++)
        {
            if ("config_item_type".equals(params[i].getParameterInfo() //$NON-NLS-1$
                    .getName()))
            {
                config_item_type = (String)params[i].getObject();
            }
    		else if ("appname".equals(params[i].getParameterInfo() //$NON-NLS-1$
    				.getName()))
    		{
    			appname = (String)params[i].getObject();
    		}
    		else if ("rolename".equals(params[i].getParameterInfo() //$NON-NLS-1$
    				.getName()))
    		{
    			rolename = (String)params[i].getObject();
    		}            
        }
    }

    /**
     * Needed to implement IDocbaseAdaptor. Sets the session manager used to
     * obtain docbase sessions.
     */
    public void setSessionManager(IDfSessionManager m)
    {
        sessionManager = m;
    }

    /**
     * Needed to implement IDocbaseAdaptor. Sets the name of the docbase to
     * work against.
     */
    public void setDocbaseName(String d)
    {
        docbaseName = d;
    }

}
