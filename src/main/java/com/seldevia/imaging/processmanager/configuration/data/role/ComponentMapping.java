package com.seldevia.imaging.processmanager.configuration.data.role;

import org.w3c.dom.Element;

/**
 * This class represents the mapping of components to an application role
 *
 */

public class ComponentMapping
{
    /**
     * One row per mapping entry; the column count depends on the subclass, 2 for document, process
     * instance list and work queue mappings and 3 for folder mappings.
     */
    protected String[][] m_mappingData;
    protected int m_cols;

    public static final String TAG_DOCTYPE_FORM_MAPPING = "documenttype-form-mapping";
    public static final String TAG_PILTYPE_FORM_MAPPING = "processinstancelisttype-form-mapping";
    public static final String TAG_FOLDERTYPE_FORM_MAPPING = "foldertype-form-mapping";
    public static final String TAG_WORKQUEUE_FORM_MAPPING = "workqueuetasklists";

    public static final String OBJECT_TYPE_FOLDER = "folder";
    public static final String OBJECT_TYPE_DOCUMENT = "document";
    public static final String OBJECT_TYPE_WORKQUEUE = "workqueue";
    public static final String OBJECT_TYPE_PROCESSINSTANCELIST = "processinstancelist";

    public static final int DOCTYPE_MAPPING_COLS = 2;
    public static final int PILTYPE_MAPPING_COLS = 2;
    public static final int FOLDERTYPE_MAPPING_COLS = 3;
    public static final int WORKQUEUE_MAPPING_COLS = 2;

    /**
     * FORM_NONE is used in the mapping to indicate no role mapping is to be
     * used.
     */
    public static final String FORM_NONE             = "NONE";
    /**
     * FORM_USE_ANCESTOR is used in the mapping to indicate the ancestor role
     * mapping should be used.
     */
    public static final String FORM_USE_ANCESTOR     = "DEFAULT";

    /**
     * Chooses the subclass by exact, case-sensitive tag name. Any other tag yields a plain
     * ComponentMapping whose mapping data is null, so callers must check for null before using it.
     */
    public static ComponentMapping newInstance(Element element){
    	if (element.getTagName().equals(ComponentMapping.TAG_DOCTYPE_FORM_MAPPING)){
    		return new DocViewFormMapping(element);
    	}
    	else if (element.getTagName().equals(ComponentMapping.TAG_FOLDERTYPE_FORM_MAPPING)){
    		return new FolderFormMapping(element);
    	}
    	else if (element.getTagName().equals(ComponentMapping.TAG_PILTYPE_FORM_MAPPING)){
    		return new ProcessInstanceListFormMapping(element);
    	}
    	else if (element.getTagName().equals(ComponentMapping.TAG_WORKQUEUE_FORM_MAPPING)){
    		return new WorkQueueFormMapping(element);
    	}

    	return new ComponentMapping();
    }

	/**
	 * @return the mappingData
	 */
	public String[][] getMappingData() {
		return m_mappingData;
	}

	/**
	 * @param mappingData the mappingData to set
	 */
	public void setMappingData(String[][] mappingData) {
		// The array is stored by reference, not copied, and m_cols is not updated to match it.
		m_mappingData = mappingData;
	}

}
