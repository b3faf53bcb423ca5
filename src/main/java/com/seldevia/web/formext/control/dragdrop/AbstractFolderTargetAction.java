package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.dragdrop.IDragDropData;

/**
 * Base class for folder drop target actions. Derived classes will generally provide implementations
 * for getName(), getLabel(), execute() and getDropOptionsForItem(). Other IDropTargetAction for which
 * AbstractFolderTargetAction provide convenience implementations are getSourceFormats() and 
 * getTargetFormats().
 */
public abstract class AbstractFolderTargetAction extends AbstractTargetAction
{
	protected static final String ARG_OBJECT_ID = "objectId";
	
	/**
	 * ObjectIdData is the only format used for both the drag source and the drop target.
	 */
	private static final Class[] m_supportedFormats = { ObjectIdData.class };
	
	/**
	 * Returns the drag source formats supported by this target action. 
	 * @return An array containing ObjectIdData.
	 */
	public Class[] getSourceFormats()
	{
    	// A copy is returned so callers cannot alter the shared static array.
    	return (Class[]) m_supportedFormats.clone();	}
	
	
	/**
	 * Returns the target source formats supported by this target action. 
	 * @return An array containing ObjectIdData.
	 */
	public Class[] getTargetFormats()
	{
    	return (Class[]) m_supportedFormats.clone();
	}

    
    /**
     * Returns the Id of the item represented by dragData, or null if dragData is not an ObjectIdData.
     * (ObjectIdData is the only format supported by folder target actions)
     * @param dragData
     * @return Id of the drag source item or null if dragData is not ObjectIdData
     */
    protected String getObjectIdFromData(IDragDropData dragData)
    {
    	String objectId = null;
    	
    	// A null argument also fails instanceof, so null drag data yields null.
    	if (dragData instanceof ObjectIdData)
    	{
    		objectId = ((ObjectIdData) dragData).getObjectId();
    	}
    	return objectId;
    }
}
