/*
 * Lets a user build, for one role, a set of mappings from an object type to a content template.
 * The mappings are shown as "type->template" entries in selected_listbox and mirrored in two
 * in-memory lists, which saveMapping writes back through the TaskSpaceApplicationManager of the
 * session's application. populateLists fills the object type dropdown with processinstancelist, a
 * "---" separator and the application's work queues, then calls onChangeObjectType to fill the
 * template dropdown. Listbox option values for work queues carry the "WQ:" prefix, while their
 * labels and m_workQueueMappingList entries do not. getObjectType, replaceMapping and
 * onRemoveMapping strip or match that prefix to keep the listbox and the lists in step.
 * populateExistingMappingsForRole loads stored mappings into the same listbox and lists.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class WorkflowComponentMapping extends AssignComponentMapping
{
	/**
	 * Mappings whose object type is processinstancelist, stored exactly as their listbox option
	 * value, e.g. "processinstancelist->FormA"; saveMapping splits each entry on "->".
	 */
	private ArrayList m_pilMappingList = new ArrayList();
	/**
	 * Work queue mappings stored without the WQ: prefix, e.g. "Claims->ClaimForm" for the option
	 * value "WQ:Claims->ClaimForm"; onAddMapping, replaceMapping, onRemoveMapping and
	 * populateExistingMappingsForRole keep this list in step with the listbox.
	 */
	private ArrayList m_workQueueMappingList = new ArrayList();
    public static final String WORK_QUEUES = "work_queues";
    public static final String WORKQUEUE_TASKLIST = "workqueue_tasklists";
    /**
     * Marks listbox option values that belong to work queues, so getObjectType and onRemoveMapping
     * can tell them apart from other object types; the prefix never appears in labels or in
     * m_workQueueMappingList.
     */
    private static final String WQ_PREFIX = "WQ:";

 
    
    /**
     * Populates the object types dropdown with the process instance list and the work queues
     * @throws ConfigServiceException
     */
	 protected void populateLists() throws ConfigServiceException 
	 {
	        // The application name comes from the session attribute "app". The manager is fetched
	        // outside the try below, so a ConfigServiceException from it propagates to the caller,
	        // while one from getWorkQueues is only logged.
	        String appName = (String) SessionState.getAttribute("app");
	        TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
	        DataDropDownList contentTypes = (DataDropDownList)this.getControl("object_types", DataDropDownList.class);  
	        // Both columns carry the same name, so each row uses its name as both value and label.
	        TableResultSet contentTypesList = new TableResultSet(new String[]{"object_name", "object_name"});
	        contentTypesList.add(new String[]{"processinstancelist", "processinstancelist"});
	        // The "---" row is a visual separator; onChangeObjectType ignores it when it is
	        // selected.
	        contentTypesList.add(new String[]{"---", "---"});

	        try
	        {
	            Collection appWorkQueueList = appManager.getWorkQueues();

	            ApplicationComponent appComponent;
	            // The update clause runs after the body, so each iteration first reads the next
	            // component and then adds its name as a row; an empty collection adds nothing.
	            for (Iterator componentIterator = appWorkQueueList.iterator(); componentIterator.hasNext(); contentTypesList.add(new String[]{appComponent.getName(), appComponent.getName()})){
	                
	                appComponent = (ApplicationComponent)componentIterator.next();
	            }
	        }
	        catch (ConfigServiceException ex){
	            
	            // On failure the dropdown still gets the processinstancelist and separator rows.
	            Trace.error(this, "Failed to retrive work queues from application.", ex);
	        }
	        
	        contentTypes.getDataProvider().setScrollableResultSet(contentTypesList);
	        contentTypes.getDataProvider().setDfSession(getDfSession());
	        // Preselecting processinstancelist gives onChangeObjectType a value to fill the
	        // templates from.
	        contentTypes.setValue("processinstancelist");
	        
	        // populate the content templates
	        onChangeObjectType(null, null);
	 }
	 
	 
	 /**
	  * Adds the object type to the current selected mapping list box
	 * @param control
	 * @param args
		*/
	        public void onAddMapping(Control control, ArgumentList args)
	        {
	            DataDropDownList contentTypes = (DataDropDownList)this.getControl("object_types", DataDropDownList.class);  
	            DataDropDownList contentTemplates = (DataDropDownList)this.getControl("content_templates", DataDropDownList.class);                   
	            ListBox mappingListBox = (ListBox)this.getControl("selected_listbox", ListBox.class);
	            List options = mappingListBox.getOptions();
	            mappingListBox.setMutable(true);
	            
	            // processinstancelist mappings go only to m_pilMappingList, with the raw value as
	            // label. Any other type is checked against the application's work queues; if it is
	            // one, the WQ: prefix is added to the option value only.
	            String objType = contentTypes.getValue();
	            if (objType.equals("processinstancelist"))
	            {
	                String mapping = objType + "->" + 
	                contentTemplates.getValue();
	                // When checkForDuplicates reports a match for a processinstancelist mapping,
	                // nothing changes; the other branch hands such a match to replaceMapping
	                // instead.
	                if (!checkForDuplicates(options, mapping))
	                {
	                    m_pilMappingList.add(mapping);
	                    Option option = new Option();           
	                    option.setValue(mapping);
	                    option.setLabel(mapping);
	                    mappingListBox.setForceSelection(true);
	                    mappingListBox.addOption(option);  
	                    mappingListBox.setMutable(false);
	                }                       
	            }
	            else
	            {
	                String mapping = objType + "->" + 
	                    contentTemplates.getValue();
	                // Example: type Claims, which is a work queue, with template ClaimForm gives
	                // the value "WQ:Claims->ClaimForm" and the label and list entry
	                // "Claims->ClaimForm".
	                boolean isWorkQueue = isWorkQueue(objType);
	                if (isWorkQueue)
	                    mapping = WQ_PREFIX + mapping;

	                // A duplicate here leads to replaceMapping, which points the existing option
	                // of the same object type at the new template.
	                if (!checkForDuplicates(options, mapping))
	                {
	                    // Only work queue mappings are recorded in a list here; other non-process
	                    // types live only in the listbox, and saveMapping does not send them.
	                    if (isWorkQueue)
	                        m_workQueueMappingList.add(getWorkQueueMapping(mapping));                   
	                    
	                    Option option = new Option();           
	                    option.setValue(mapping);
	                    if (isWorkQueue)
	                        option.setLabel(getWorkQueueMapping(mapping));
	                    else                    
	                        option.setLabel(mapping);   
	                    mappingListBox.setForceSelection(true);
	                    mappingListBox.addOption(option);  
	                    mappingListBox.setMutable(false);
	                }
	                else
	                    replaceMapping(mappingListBox, mapping);
	            }
	        }

		 /**
		 * Overrides replaceMapping of the parent class
		 * Replaces the option of the same object type and the corresponding entry in the mapping lists
		 * @param mappingListBox
		 * @param mapping
		 */
	        protected void replaceMapping(ListBox mappingListBox, String mapping)
	        {
	            List options = mappingListBox.getOptions();
	            mappingListBox.setMutable(true);
	            Option currentOption = null;
	            // The object type has the WQ: prefix stripped, so "WQ:Claims->X" and a plain
	            // "Claims->Y" count as the same type.
	            String objectType = getObjectType(mapping);

	            Iterator iterator = options.iterator();
	            // Linear scan that stops at the first option with the same object type; if none
	            // matches, currentOption stays null and nothing changes.
	            do
	            {
	                if (!iterator.hasNext())
	                    break;
	                Option optValue = (Option)iterator.next();
	                if (getObjectType(optValue.getValue()).equals(objectType))
	                {
	                    currentOption = optValue;
	                    break;
	                }
	            } while (true);
	            if (currentOption != null)
	            {
	                // The old value is kept so the matching list entry can be found, since each
	                // list entry mirrors its option value (minus the prefix for work queues) as
	                // added by onAddMapping and populateExistingMappingsForRole.
	                String currentMapping = currentOption.getValue();
	                currentOption.setValue(mapping);
	                if (mapping.startsWith(WQ_PREFIX))
	                    currentOption.setLabel(getWorkQueueMapping(mapping));
	                else
	                    currentOption.setLabel(mapping);
	                
	                // Only processinstancelist and WQ: mappings have list entries to update; any
	                // other type changes only in the listbox.
	                if (objectType.equals("processinstancelist"))
	                {
	                    int index = m_pilMappingList.indexOf(currentMapping);
	                    m_pilMappingList.set(index, mapping);
	                }
	                else if (mapping.startsWith(WQ_PREFIX))
	                {
	                    int index = m_workQueueMappingList.indexOf(
	                        getWorkQueueMapping(currentMapping));
	                    m_workQueueMappingList.set(index, getWorkQueueMapping(mapping));                    
	                }
	                
	            }
	            
	        }

	        
	        /**
	         * Removes the mapping from the two mapping lists (if it exists) and from the selected listbox
	         * @param control
	         * @param arguments
	         */
	        public void onRemoveMapping(Control control, ArgumentList arguments)
	        {
	            ListBox mappingListBox = (ListBox)getControl("selected_listbox", ListBox.class);
	            List options = mappingListBox.getOptions();

	            Hidden selectedValues = (Hidden)getControl("selected_listbox_values", Hidden.class);
	            // The hidden field holds the selected option values separated by ";"; an empty
	            // value yields no tokens and removes nothing.
	            StringTokenizer tokenizer = new StringTokenizer(selectedValues.getValue(), ";");

	            while (tokenizer.hasMoreTokens()) 
	            {
	                String removedMapping = tokenizer.nextToken();
	                // List removal goes by prefix: WQ: values are stripped to match
	                // m_workQueueMappingList, and values starting with "process" are removed from
	                // m_pilMappingList as they are.
	                if (removedMapping.startsWith(WQ_PREFIX))
	                    m_workQueueMappingList.remove(getWorkQueueMapping(removedMapping));
	                else if (removedMapping.startsWith("process"))
	                    m_pilMappingList.remove(removedMapping);

	                // removedOption starts as a new placeholder Option, so remove receives a
	                // non-null argument when no option value matches.
	                Option tempOption = new Option();
	                Option removedOption = tempOption;

	                // The scan does not stop at a match, so if several options share the value,
	                // the last one is removed.
	                Iterator iterator = options.iterator();
	                do
	                {
	                    if (!iterator.hasNext())
	                        break;
	                    Option optValue = (Option)iterator.next();
	                    if (optValue.getValue().equals(removedMapping))
	                    {
	                        removedOption = optValue;
	                    }
	                } while (true);

	                options.remove(removedOption);

	            } 
	        }

            
        /**
         * Overrides the getObjectType of the parent class. 
         * If the object type is a work queue then it starts with WQ: prefix
         * @param mapping
         * @return the object type without the work queue prefix
         */
	    protected String getObjectType(String mapping)
	    {
	        // Example: "WQ:Claims->ClaimForm" splits to "WQ:Claims", which then loses the prefix
	        // to give "Claims"; a value without "->" is returned whole.
	        String objectType = mapping.split("->")[0];
	        if (objectType.startsWith(WQ_PREFIX))
	            objectType = getWorkQueueMapping(objectType);
			return objectType;
	    }
	    
	    private String getWorkQueueMapping(String mapping)
	    {
	        // Removes as many leading characters as WQ_PREFIX has, without checking that they are
	        // the prefix.
	        return mapping.substring(WQ_PREFIX.length());
	    }
	    
	    /**
		 * Checks if the object type is a work queue or not
		 * @param objectType
		 * @return true if the object type is a work queue of the application
		 */
		private boolean isWorkQueue(String objectType) 
		{
			boolean isWorkQueue = false;
	        try
	        {
	            String appName = (String) SessionState.getAttribute("app");
	            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
	            // Membership is decided by the collection's contains, comparing each work queue
	            // with a probe ApplicationComponent that carries only the name. A
	            // ConfigServiceException makes the type count as not a work queue, so it is
	            // handled as an ordinary object type.
	            isWorkQueue = appManager.getWorkQueues().contains(
	                new ApplicationComponent(objectType, "", false, false, 0, null, null));

	        }
	        catch (ConfigServiceException e) 
	        {
	            isWorkQueue = false;
	        }
			return isWorkQueue;
	    }


		/**
		 * Overrides onChangeObjectType of the parent class
		 * If the object type is selected to be a work queue then it sets the content
		 * templates accordingly
		 * @param control
		 * @param arguments
		 */
		public void onChangeObjectType(Control control, ArgumentList arguments) 
		{
	        DataDropDownList objectTypes = (DataDropDownList)this.getControl("object_types", DataDropDownList.class);  
	        String objectType = objectTypes.getValue();
	        // When nothing is selected or the "---" separator is selected, the template dropdown
	        // is left as it was.
	        if (objectType == null)
	            return;
	        if (objectType.equals("---"))
	            return;

	        // Work queues take their templates from the application's work queue task lists; other
	        // types use the parent's per-type templates.
	        boolean bshowWorkQueue = isWorkQueue(objectType);
	        if (bshowWorkQueue)
	            setContentTemplatesForWorkQueue();
	        else
	            setContentTemplatesForObjectType(objectType);
	        
		}


		/**
	     * 
	     * Override Selected Listbox with exisiting object formats assigned to the role.
	     * 
		 * @param roleName
		 */
        protected void populateExistingMappingsForRole(String roleName) 
        {
            // Any exception, including one part way through, is reported as a non-fatal error
            // naming the role; entries added before the failure stay in the listbox and the lists.
            try
            {
                String docbase = this.getCurrentDocbase();
                String appName = (String) SessionState.getAttribute("app");
                TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, docbase);
                // Each row is read as [object type, template]; rows with a null or empty object
                // type are skipped below.
                String[][] workQueueMapping = appManager.getWorkQueueFormMapping(roleName);
                String[][] pilMapping = appManager.getPILTypeFormMapping(roleName);

                String mapping;
                Option option;
                
                ListBox mappingListBox = (ListBox)getControl("selected_listbox", ListBox.class);
                // Entries are appended to whatever the listbox and the two lists already hold;
                // nothing is cleared first.
                mappingListBox.setMutable(true);

                if (pilMapping != null)
                {
                    
                    for(int i = 0; i < pilMapping.length; i++){
                        if (pilMapping[i][0] != null && pilMapping[i][0].length() > 0)
                        {
                        //add only if a mapping exists
                            mapping = pilMapping[i][0] + "->" + pilMapping[i][1];
                            //keep a reference to the current mapping
                            m_pilMappingList.add(mapping);

                            option = new Option();
                            option.setValue(mapping);
                            option.setLabel(mapping);
                            mappingListBox.setForceSelection(true);
                            mappingListBox.addOption(option);
                            
                        }
                    }
                }
                if (workQueueMapping != null)
                {
                    for(int i = 0; i < workQueueMapping.length; i++){
                        if (workQueueMapping[i][0] != null && workQueueMapping[i][0].length() > 0)
                        {
                            mapping = workQueueMapping[i][0] + "->"
                                + workQueueMapping[i][1];
                            m_workQueueMappingList.add(mapping);

                            option = new Option();
                            // Work queue options get the WQ: prefix on the value only, matching
                            // what onAddMapping produces, so later replace and remove calls find
                            // them.
                            option.setValue(WQ_PREFIX + mapping);
                            option.setLabel(mapping);
                            mappingListBox.setForceSelection(true);
                            mappingListBox.addOption(option);
                            
                        }
                    }
                }
            }
            catch (Exception e)
            {
                WebComponentErrorService.getService().setNonFatalError(this,
                        "MSG_POPULATE_EXISTING_MAPPING_ERROR", new Object[] { roleName }, e);
            }           
        }
        
        /**
         * Populates the content templates dropdown if the currently selected object type is a work queue
         */
        private void setContentTemplatesForWorkQueue()
        {
            try
            {
                DataDropDownList contentTemplates = (DataDropDownList)getControl("content_templates", DataDropDownList.class);
                TableResultSet resultSet = new TableResultSet(
                    new String[] { "object_name",
                        "object_name" });

               String appName = (String) SessionState.getAttribute("app");
               TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
               // Only task lists fetched with kind "WORK_QUEUE" are offered as templates for a
               // work queue.
               Collection appWorkQueueTaskLists = appManager.getTaskLists("WORK_QUEUE");
               TaskSpaceComponent taskListComponent;
               // Same loop shape as in populateLists: the row is added in the update clause after
               // the body has read the next component.
               for(Iterator componentIterator = appWorkQueueTaskLists.iterator(); componentIterator.hasNext(); 
                      resultSet.add(new String[]{taskListComponent.getName(), taskListComponent.getName()}))
                  taskListComponent = (TaskSpaceComponent)componentIterator.next();
               
               contentTemplates.getDataProvider().setScrollableResultSet(resultSet);
               contentTemplates.getDataProvider().setDfSession(this.getDfSession());   
            }
            catch(ConfigServiceException cse)
            {
               // On failure this method leaves the template dropdown's data untouched, and the
               // error is shown as non-fatal.
               WebComponentErrorService.getService().setNonFatalError(this, "MSG_POPULATE_CONTENT_TEMPLATES_ERROR", null, cse);
            }
        }

        /**
         * Writes both lists for the role, process instance list first and then work queues. Each
         * entry is split on "->", so "Claims->ClaimForm" becomes {"Claims","ClaimForm"}, and an
         * empty list is sent as null. An exception from the first call prevents the second.
         */
        public void saveMapping(String role) throws ConfigServiceException
        {
            String appName = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
            
            if (m_pilMappingList.size() > 0)
            {
                String[][] pilTypeFormTemplateMapping = new String[m_pilMappingList.size()][2];
                
                int count = 0;
                for (Iterator iterator = m_pilMappingList.iterator(); iterator.hasNext(); count++)
                {
                    String mapping = (String)iterator.next();
                    // Each preallocated row is replaced by the split result, so a template name
                    // that itself contains "->" produces a row longer than two.
                    pilTypeFormTemplateMapping[count] = mapping.split("->");
                }
                appManager.addPILViewTemplateMapping(role, pilTypeFormTemplateMapping);
            }
            else
                appManager.addPILViewTemplateMapping(role, (String[][])null);
            
            if (m_workQueueMappingList.size() > 0)
            {
                String[][] workQueueFormTemplateMapping = new String[m_workQueueMappingList.size()][2];
                
                int count = 0;
                for (Iterator iterator = m_workQueueMappingList.iterator(); iterator.hasNext(); count++)
                {
                    String mapping = (String)iterator.next();
                    workQueueFormTemplateMapping[count] = mapping.split("->");
                }
                appManager.addWorkQueueTemplateMapping(role, workQueueFormTemplateMapping);
            }
            else
                appManager.addWorkQueueTemplateMapping(role, (String[][])null);
        }
    
}
